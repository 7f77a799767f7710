/*
 * Static helpers for crash-report files kept under the app's private files directory: copying
 * assets or files, listing, writing, reading and deleting reports, and loading a properties-style
 * key/value file. Report locations are built from the files directory, a "nmscrash" folder, a type
 * string and a report name. Most helpers turn failure into a return value: false, an empty array,
 * null or a logged warning. The two write methods instead let IOException reach the caller.
 * readProperties sniffs the first bytes with isEbcdic, rewinds the stream, then hands a reader to
 * parseProperties, a state machine that splits each logical line into a key and a value.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

class CrashFileUtils {
    /**
     * Short-circuit order matters here. Delete is tried only on a non-null file that exists and is
     * readable; otherwise the result is false before delete runs.
     */
    static boolean deleteIfReadable(File file) {
        return file != null && file.exists() && file.canRead() && file.delete();
    }

    /**
     * Copies an asset into the files directory in 1 KB chunks. Parent directories are created only
     * when the destination is absent, and an existing destination is truncated and rewritten. Any
     * exception, including a missing asset, yields false.
     */
    static boolean copyAsset(Context context, String srcPath, String destPath) {
        byte[] buffer = new byte[1024];
        try {
            InputStream is = context.getAssets().open(srcPath);
            File dstFile = new File(context.getFilesDir(), destPath);
            if (!dstFile.exists()) {
                dstFile.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(dstFile);
            int readCnt;
            // read returns -1 only at end of stream, which ends the loop. A 3000-byte source takes
            // reads of 1024, 1024 and 952 bytes.
            while ((readCnt = is.read(buffer)) >= 0) {
                fos.write(buffer, 0, readCnt);
            }
            fos.close();
            is.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same chunked copy as copyAsset, but from a plain file. Any exception, such as a missing
     * source, returns false.
     */
    static boolean copyFile(File srcFile, File destFile) {
        byte[] buffer = new byte[1024];
        try {
            InputStream is = new FileInputStream(srcFile);
            if (!destFile.exists()) {
                destFile.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(destFile);
            int readCnt;
            while ((readCnt = is.read(buffer)) >= 0) {
                fos.write(buffer, 0, readCnt);
            }
            fos.close();
            is.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the current time in milliseconds as a string of decimal digits, read through
     * android.text.format.Time.
     */
    static String currentTimeMillisString() {
        Time now = new Time();
        now.setToNow();
        return now.toMillis(false) + "";
    }

    /**
     * Returns bare file names, not paths, of the ".stacktrace" files in the type's report
     * directory. A missing directory, which is logged as a warning, and a null result from
     * File.list both give an empty array, so callers can loop without a null check.
     */
    static String[] listReportNames(Context context, String type) {
        File crashFileDir = new File(context.getFilesDir(), "/nmscrash" + type);
        if (!crashFileDir.exists()) {
            CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
            return new String[0];
        }
        CrashLog.debug("Looking for files in " + crashFileDir.getAbsolutePath());
        String[] result = crashFileDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace");
            }
        });
        if (result == null) {
            return new String[0];
        }
        return result;
    }

    /**
     * A failed delete, including one on a file that does not exist, is only logged and never
     * thrown.
     */
    static void deleteReport(Context context, String type, String reportName) {
        String fullname = "/nmscrash/" + type + "/" + reportName;
        File file = new File(context.getFilesDir(), fullname);

        if (!file.delete()) {
            CrashLog.warn("Could not delete error report : " + reportName);
        }
    }

    /**
     * Creates or truncates the report file and writes the data in one call. Parent directories are
     * not created here, so a missing type directory makes FileOutputStream throw, and that
     * IOException goes to the caller.
     */
    static void writeReport(Context context, byte[] data, String type, String reportName) throws IOException {
        CrashLog.debug("Writting crash report file " + reportName + ".");
        String fullname = "/nmscrash/" + type + "/" + reportName;
        File file = new File(context.getFilesDir(), fullname);
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(data);
        fos.close();
    }

    /**
     * The debug line is written before the null check, so a null reportFile logs "null" and then
     * returns without writing.
     */
    static void writeReportFile(byte[] data, File reportFile) throws IOException {
        CrashLog.debug("Writting crash report file " + reportFile + ".");
        if (reportFile == null) {
            return;
        }
        FileOutputStream fos = new FileOutputStream(reportFile);
        fos.write(data);
        fos.close();
    }

    /**
     * Delegates to readFileBytes, so a missing or unreadable report yields an empty array rather
     * than null.
     */
    static byte[] readReport(Context context, String type, String reportFile) {
        String file = context.getFilesDir() + "/nmscrash/" + type;
        return readFileBytes(new File(file + "/" + reportFile));
    }

    /**
     * Allocates one array of the file's length and fills it with a single read. An absent or
     * unreadable file, or any exception, yields a zero-length array.
     */
    static byte[] readFileBytes(File file) {
        if (file.exists() && file.canRead()) {
            byte[] binFile = new byte[(int) file.length()];
            try {
                FileInputStream ins = new FileInputStream(file);
                ins.read(binFile);
                ins.close();
                return binFile;
            } catch (Exception e) {
                return new byte[0];
            }
        }
        return new byte[0];
    }

    /**
     * Loads a properties-style report into a map whose values are Strings typed as Object. An
     * IOException, such as a missing file, returns null. An IllegalArgumentException from a
     * malformed backslash-u escape in parseProperties is not caught and reaches the caller.
     */
    static Map<String, Object> readProperties(Context context, String type, String reportFile) {
        String file = context.getFilesDir() + "/nmscrash" + type;
        Map<String, Object> output;
        InputStream inStream = null;
        try {
            File propertiesFile = new File(file + "/" + reportFile);
            inStream = new FileInputStream(propertiesFile);
            BufferedInputStream ins = new BufferedInputStream(inStream, 8192);
            // The mark limit of Integer.MAX_VALUE lets reset return to the first byte however far
            // isEbcdic reads before it stops.
            ins.mark(Integer.MAX_VALUE);
            boolean isEbcdic = isEbcdic(ins);
            ins.reset();
            // When isEbcdic returns true the reader uses the platform default charset;
            // otherwise UTF-8 is forced.
            if (isEbcdic) {
                output = parseProperties(new InputStreamReader(ins));
            } else {
                output = parseProperties(new InputStreamReader(ins, "UTF-8"));
            }
        } catch (IOException e) {
            output = null;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return output;
    }

    // True if byte 0x15 appears before any '#', '\n' or '='.
    private static boolean isEbcdic(BufferedInputStream bi) throws IOException {
        while (true) {
            byte b = (byte) bi.read();
            // Reaching end of stream before any marker byte answers false.
            if (b == (byte) -1) {
                return false;
            }
            if (b == (byte) 35 || b == (byte) 10 || b == (byte) 61) {
                return false;
            }
            if (b == (byte) 21) {
                return true;
            }
        }
    }

    // Parser modes: 0 plain, 1 after backslash, 2 inside \\u escape,
    // 3 after escaped '\r', 4 whitespace after key, 5 skipping leading whitespace of a continued line.
    private static synchronized Map<String, Object> parseProperties(Reader inReader) throws IOException {
        // The buffer starts at 40 chars. limit counts the chars stored for the current line, and
        // keyLoc stays -1 until the key/value split point is known.
        char[] out = new char[40];
        Map<String, Object> properties = new HashMap<>();
        BufferedReader reader = new BufferedReader(inReader, 8192);
        int limit = 0;
        int mode = 0;
        int count = 0;
        int keyLoc = -1;
        int unicode = 0;
        while (true) {
            // firstChar is reset for each logical line and cleared only when a char is stored.
            // Leading whitespace therefore does not stop a later '#' or '!' from starting a
            // comment, as in "  # note".
            boolean firstChar = true;
            while (true) {
                int curChar = reader.read();
                if (curChar == -1) {
                    // Input that ends inside a backslash-u escape throws IllegalArgumentException.
                    if (mode == 2 && count <= 4) {
                        throw new IllegalArgumentException("luni.08");
                    }
                    // A last line with no separator becomes a key with an empty value, so "flag"
                    // gives key "flag" and value "". A lone trailing backslash leaves mode 1 and
                    // appends a NUL char to the value.
                    if (keyLoc == -1 && limit > 0) {
                        keyLoc = limit;
                    }
                    if (keyLoc >= 0) {
                        String tempStr = new String(out, 0, limit);
                        String key = tempStr.substring(0, keyLoc);
                        String temp = tempStr.substring(keyLoc);
                        properties.put(key, mode == 1 ? temp + "\0" : temp);
                    }
                    return properties;
                }
                char c = (char) curChar;
                // The buffer grows before every char, stored or not, so the write that follows
                // always has room. A char arriving with 40 already stored doubles the buffer to
                // 80.
                if (limit == out.length) {
                    char[] newOut = new char[out.length * 2];
                    System.arraycopy(out, 0, newOut, 0, limit);
                    out = newOut;
                }
                charDone: {
                    if (mode == 2) {
                        // Each hex digit shifts the running value left four bits: "0041" gives
                        // ((0*16+0)*16+4)*16+1 = 65, the char 'A'. A non-hex char before the
                        // fourth digit throws.
                        int digit = Character.digit(c, 16);
                        if (digit >= 0) {
                            unicode = (unicode << 4) + digit;
                            if (++count < 4) {
                                continue;
                            }
                        } else if (count <= 4) {
                            throw new IllegalArgumentException("luni.09");
                        }
                        out[limit++] = (char) unicode;
                        if (c != '\n' && c != '\u0085') {
                            break charDone;
                        }
                        mode = 0;
                    }
                    storeChar: {
                        escapeDone: {
                            if (mode != 1) {
                                lineEnd: {
                                    if (c != '\n') {
                                        if (c != '\r') {
                                            if (c != '!' && c != '#') {
                                                if (c != ':' && c != '=') {
                                                    // A backslash starts an escape. If it follows
                                                    // whitespace after the key (mode 4), that whitespace
                                                    // becomes the separator first, so "key \=x" gives
                                                    // key "key" and value "=x".
                                                    if (c == '\\') {
                                                        if (mode == 4) {
                                                            keyLoc = limit;
                                                        }
                                                        mode = 1;
                                                        continue;
                                                    }
                                                    if (c == '\u0085') {
                                                        break lineEnd;
                                                    }
                                                } else if (keyLoc == -1) {
                                                    // The first unescaped separator marks where the
                                                    // value begins and is not stored. Once keyLoc is
                                                    // set, later separators fall through and are stored
                                                    // as value chars.
                                                    keyLoc = limit;
                                                    break charDone;
                                                }
                                            } else if (firstChar) {
                                                // Comment line: skip to the end of the line.
                                                char skipped;
                                                // The continue below leaves firstChar set, so the
                                                // line after the comment is read as the start of a
                                                // new line.
                                                do {
                                                    int next = reader.read();
                                                    if (next == -1) {
                                                        break;
                                                    }
                                                    skipped = (char) next;
                                                } while (skipped != '\r' && skipped != '\n' && skipped != '\u0085');
                                                continue;
                                            }
                                            // Whitespace is dropped at line start, right after the
                                            // separator (limit == keyLoc) and at the start of a
                                            // continued line (mode 5). Whitespace ending a key
                                            // that has no separator yet sets mode 4. Whitespace
                                            // inside a value is stored.
                                            if (Character.isWhitespace(c)) {
                                                if (mode == 3) {
                                                    mode = 5;
                                                }
                                                if (limit == 0 || limit == keyLoc || mode == 5) {
                                                    continue;
                                                }
                                                if (keyLoc == -1) {
                                                    mode = 4;
                                                    continue;
                                                }
                                            }
                                            // The first visible char after a continuation (mode 3
                                            // or 5) exits through escapeDone so mode is reset to 0
                                            // before the char is stored. In other modes the char
                                            // goes straight to storage.
                                            if (mode != 5 && mode != 3) {
                                                break storeChar;
                                            }
                                            break escapeDone;
                                        }
                                    } else if (mode == 3) {
                                        // A line feed right after an escaped carriage return
                                        // completes a CR LF continuation, so it is skipped instead
                                        // of ending the line.
                                        mode = 5;
                                        continue;
                                    }
                                }
                                // Ends a logical line. A non-empty buffer is stored, and so is an
                                // empty one whose separator came first, so a line "=" gives key ""
                                // and value "". A buffer with no separator becomes a key with an
                                // empty value. Blank lines store nothing.
                                if (limit > 0 || limit == 0 && keyLoc == 0) {
                                    if (keyLoc == -1) {
                                        keyLoc = limit;
                                    }
                                    String tempStr = new String(out, 0, limit);
                                    properties.put(tempStr.substring(0, keyLoc), tempStr.substring(keyLoc));
                                }
                                limit = 0;
                                mode = 0;
                                keyLoc = -1;
                                break;
                            }
                            // The char after a backslash is handled here. A backslash before a
                            // line break continues the logical line; an escaped carriage return
                            // waits in mode 3 for a possible line feed.
                            if (c == '\n') {
                                mode = 5;
                                continue;
                            }
                            if (c == '\r') {
                                mode = 3;
                                continue;
                            }
                            // Known escape letters become control chars, and 'u' starts a
                            // four-digit hex escape. Any other escaped char is stored literally,
                            // which is how separators enter keys: "a\=b=c" gives key "a=b" and
                            // value "c".
                            switch (c) {
                                case 'b':
                                    c = '\b';
                                    break;
                                case 'f':
                                    c = '\f';
                                    break;
                                case 'n':
                                    c = '\n';
                                    break;
                                case 'r':
                                    c = '\r';
                                    break;
                                case '\u0085':
                                    mode = 5;
                                    continue;
                                case 't':
                                    c = '\t';
                                    break;
                                case 'u':
                                    mode = 2;
                                    count = 0;
                                    unicode = 0;
                                    continue;
                                default:
                                    break;
                            }
                        }
                        mode = 0;
                    }
                    // A visible char after key whitespace, with no separator seen, starts the
                    // value here, so "key value" splits at the 'v'.
                    if (mode == 4) {
                        keyLoc = limit;
                        mode = 0;
                    }
                    out[limit++] = c;
                    firstChar = false;
                    continue;
                }
                mode = 0;
            }
        }
    }
}
