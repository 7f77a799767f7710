package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ConsoleWatchDog extends Thread {
    private static final int bufferSize = CrashUtils.getBlockSizeBytes();
    private String logName;
    private Context context;
    private volatile ConsoleMode mode;
    private String host;
    private int port;
    private CrashReportComponent config;

    private File logFile;
    private FileWriter fileWriter;
    private BufferedWriter bufferedWriter;

    enum ConsoleMode {
        REALTIME, FILE, DISABLE
    }

    ConsoleWatchDog(Context context, CrashReportComponent config, String sessionID, ConsoleMode mode, String udpTarget) {
        this.context = context;
        this.logName = sessionID;
        this.config = config;

        // 모드에 따라서 적절히 초기화 진행하고 문제가 있으면 혼자 끈다.
        if (mode == ConsoleMode.REALTIME) {
            try {
                // An empty target returns before mode is set, leaving mode null; run then neither
                // stops early nor handles any line, and ends after one read.
                if (TextUtils.isEmpty(udpTarget)) return;
                parseTarget(udpTarget);
                this.mode = ConsoleMode.REALTIME;
            } catch (IOException e) {
                this.mode = ConsoleMode.DISABLE;
            }
        } else if (mode == ConsoleMode.FILE) {
            try {
                openLogFile();
                this.mode = ConsoleMode.FILE;
            } catch (IOException e) {
                this.mode = ConsoleMode.DISABLE;
            }
        } else {
            this.mode = ConsoleMode.DISABLE;
        }

        // If this feature is enable, should enable the Zalvovan logging
        if (this.mode != ConsoleMode.DISABLE) {
            enableZalvovanLogging();
        }
    }

    @Override
    public void run() {
        setName("|Console-Tracker|");
        if (mode == ConsoleMode.DISABLE) return;

        String[] logcatCommand = new String[]{"logcat", "-v", "time"};

        try {
            // stderr is merged into stdout so one reader sees all of logcat's output.
            Process logcat = new ProcessBuilder(logcatCommand).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()), bufferSize);

            String line;
            while (!isInterrupted() && null != (line = reader.readLine())) {
                // Mode is read per line; the loop ends when the thread is interrupted, logcat closes
                // its stream or an IO error occurs.
                if (mode == ConsoleMode.REALTIME) {
                    CrashReportSender.sendUdpDatagram(host, port, line, config.getClientId(), config.getUserName());
                } else if (mode == ConsoleMode.FILE) {
                    // flushAndClose holds the lock while it reopens the writer, so no line is written to the closed writer.
                    writeLine(line);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            CrashLog.error("IO Exception during logcat log reading. Error message : " + e.getMessage());
        }
    }

    private void parseTarget(String udpTarget) throws IOException {
        // The target must be "host:port" with exactly one colon; anything else turns REALTIME off.
        // A non-numeric port throws NumberFormatException, which is not caught here.
        String[] token = null != udpTarget ? udpTarget.split(":") : new String[0];
        if (2 != token.length) {
            throw new IOException();
        } else {
            this.host = token[0];
            this.port = Integer.parseInt(token[1]);
        }
    }

    private void openLogFile() throws IOException {
        String logFilePath = logFilePath();
        this.logFile = new File(context.getFilesDir(), logFilePath);
        // The log file is opened for append, so a reused session id adds to the existing file.
        this.fileWriter = new FileWriter(this.logFile, true);
        this.bufferedWriter = new BufferedWriter(this.fileWriter, bufferSize);
    }

    private String logFilePath() {
        return ("/nmscrash/console_current/" + this.logName + ".console");
    }

    private synchronized void writeLine(String line) {
        if (TextUtils.isEmpty(line)) return;

        try {
            this.bufferedWriter.write(line);
            this.bufferedWriter.newLine();
        } catch (IOException e) {
            CrashLog.error("IOException occurred during saveDataToFile of ConsoleWatchDog. Error Message : " + e.getMessage());
        }
    }

    public synchronized void flushAndClose() {
        // only the file mode opens a writer
        if (this.bufferedWriter == null) return;

        try {
            this.bufferedWriter.flush();
            this.bufferedWriter.close();
            // Reopened for append, so console capture goes on after a pause.
            openLogFile();
        } catch (IOException e) {
            // A failed write is logged, and logcat would hand that line back: stop reading first.
            this.mode = ConsoleMode.DISABLE;
            CrashLog.error("IOException occurred during flushWritterBuffer of ConsoleWatchDog. Error Message : " + e.getMessage());
        }
    }

    private void enableZalvovanLogging() {
        // Enable the crash report logging.
        CrashLog.setEnabled(true);

        // Enable the Zalvovan logging
        boolean ret = false;

        try {
            Class clzz;
            try {
                clzz = Class.forName("net.zalvovan.Configuration");
            } catch (ClassNotFoundException e1) {
                // The configuration class is looked up under two package names; if neither exists
                // the failure is only logged.
                clzz = Class.forName("com.zalvovan.Configuration");
            }
            Method method = clzz.getDeclaredMethod("setUseLog", boolean.class);
            if (method != null) {
                method.setAccessible(true);
                // The method is invoked as static; the class object passed as receiver is ignored.
                method.invoke(clzz, true);
            }
        } catch (NoSuchMethodException e) {
            ret = true;
        } catch (IllegalAccessException e) {
            ret = true;
        } catch (IllegalArgumentException e) {
            ret = true;
        } catch (InvocationTargetException e) {
            ret = true;
        } catch (ClassNotFoundException e) {
            ret = true;
        }

        if (ret) {
            CrashLog.error("ZalvovanS Log Enable Failed");
        }
    }
}
