/*
 * Captures Java uncaught exceptions, handled Java and Unity exceptions, custom and platform
 * errors, native crashes and ANRs, and turns each into report bytes via
 * LogHandlerComponent.buildCrashLog. Handled, custom, platform and ANR reports are sent at once
 * through CrashReportSender. Fatal Java and native crashes are instead written under /dump_current
 * and /dump_last, to be uploaded by a later enable(). enable() installs this object as the JVM
 * default uncaught handler and as the NDK listener, then sends what earlier sessions stored. Every
 * handler first checks the enabled flag from ComponentBase, and the handled, custom and platform
 * paths share one small hash-keyed map that drops repeats.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashExceptionHandler extends ComponentBase implements Thread.UncaughtExceptionHandler {
    /**
     * Upper bound, in characters, for the stack trace given to handleCustomException; a longer
     * trace is cut to its first 65535 characters.
     */
    private final int maxMessageLength = 65535;
    /**
     * Captured when the object is built, before enable() replaces the default handler, so it holds
     * the previous handler and uncaughtException can chain to it rather than to itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Set once the first uncaught exception is being handled; after that, further uncaught
     * exceptions are ignored and handleAnrException stops reporting.
     */
    private AtomicBoolean handlingUncaught = new AtomicBoolean(false);
    private LogHandlerComponent reportBuilder;
    private CrashReportComponent config;
    private BreadcrumbComponent breadcrumbs;
    private CrashReportNDKSupport ndkSupport;

    private CrashReporter.OnCrashListener listener;

    // Keeps only the ten most recent message hashes, used to skip duplicate reports.
    private Map<Integer, Long> recentCrashTimes = new LinkedHashMap<Integer, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Long> oldest) {
            // LinkedHashMap keeps insertion order by default, so adding an 11th distinct key
            // evicts the first one inserted; e.g. after 11 different messages, the first message
            // would be reported again.
            return 10 < this.size();
        }
    };

    /**
     * Every lookup and insert in the handlers goes through this wrapper; a key's presence alone
     * marks a duplicate.
     */
    private Map<Integer, Long> synchronizedRecentCrashTimes = Collections.synchronizedMap(recentCrashTimes);

    private CrashExceptionHandler() {}

    /**
     * Throws before any field is set if context or ndkSupport is null, or if config, breadcrumbs
     * or reportBuilder fail ArgumentValidator.isValid.
     */
    CrashExceptionHandler(Context context, CrashReportComponent config, CrashReportNDKSupport ndkSupport, BreadcrumbComponent breadcrumbs, LogHandlerComponent reportBuilder) throws Exception {
        if(null == context
                || !ArgumentValidator.isValid(config)
                || null == ndkSupport
                || !ArgumentValidator.isValid(breadcrumbs)
                || !ArgumentValidator.isValid(reportBuilder))
            throw new Exception("Invalid construct arguments.");

        // context is the field inherited from ComponentBase, used here for file I/O and the
        // package name.
        this.context = context;
        this.config = config;
        this.ndkSupport = ndkSupport;
        this.breadcrumbs = breadcrumbs;
        this.reportBuilder = reportBuilder;
    }

    @Override
    public void enable() {
        try {
            // Calling enable() on an already enabled component logs an error and leaves it
            // disabled instead of registering twice.
            if(this.isEnabled()) {
                CrashLog.error("Exception occurred during ExceptionHandlerComponent initializing. Exception Message : Already enabled component.");
                this.disable();
                return;
            }

            // From here on, an uncaught exception on any thread reaches uncaughtException below.
            Thread.setDefaultUncaughtExceptionHandler(this);
            if(null != ndkSupport)
                ndkSupport.setListener(this);

            // The handler is installed before this flag is set, so an uncaught exception in
            // between finds the component disabled and is only forwarded.
            enabled.set(true);

            CrashLog.info(CrashExceptionHandler.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
            // Uploads the reports that earlier sessions wrote to /dump_current.
            sendStoredReports();

        } catch (Exception e) {
            // Any failure during setup leaves the component disabled.
            CrashLog.error("Exception occurred during ExceptionHandlerComponent initializing. Exception Message : " + e.getMessage());
            this.disable();
        }
    }

    @Override
    public void disable() {
        this.enabled.set(false);
    }

    void setOnCrashListener(CrashReporter.OnCrashListener listener) {
        this.listener = listener;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        CrashLog.debug("CrashReporterInternal.uncaughtException() Called: " );

        // While disabled, the exception goes straight to the previous handler and no report is
        // made.
        if(!this.isEnabled()) {
            CrashLog.error("ExceptionHandlerComponent is not available.");
            if (null != this.defaultHandler)
                this.defaultHandler.uncaughtException(t, e);
            return;
        }

        if(ArgumentValidator.isValid(config))
            config.setDidCrashOnLastSession(true);

        // Only the first uncaught exception is reported and forwarded; one thrown later, for
        // instance from the listener or the previous handler, returns here with no further action.
        if (!this.handlingUncaught.get()) {
            this.handlingUncaught.set(true);
            handleException(e, CrashTypes.CrashType.JAVA_UNCHECKED);

            if(null != this.listener)
                this.listener.onCrash();

            if(ArgumentValidator.isValid(reportBuilder))
                reportBuilder.flushConsole();

            // The previous handler runs last, after the report is written, the listener is
            // notified and the console is flushed, so those steps finish before it takes over.
            if (null != this.defaultHandler)
                this.defaultHandler.uncaughtException(t, e);
        }
    }


    /**
     * Builds a report for a Java or Unity throwable. Returns false when disabled, when no report
     * URL is set, when a handled exception has no message or repeats a recent one, when the report
     * is empty, or on IOException. Returns true once the report is written or passed to
     * CrashReportSender.
     */
    synchronized boolean handleException(Throwable e, CrashTypes.CrashType type) {

        if(!this.isEnabled()) {
            CrashLog.error("ExceptionHandlerComponent is not available.");
            return false;
        }

        String reportUrl = "";
        if(ArgumentValidator.isValid(config))
            reportUrl = config.getReportUrl();

        if (TextUtils.isEmpty(reportUrl)) {
            CrashLog.error( "Invalid CrashReportURL. Do nothing.");
            return false;
        }

        long timeStamp = CrashUtils.getUnixTimeSeconds();

        CrashLog.debug( "["+timeStamp+"] Uncaught Exception handling start");

        // Marks the session as crashed for every type that gets this far, handled exceptions
        // included.
        if(ArgumentValidator.isValid(config))
            config.setDidCrashOnLastSession(true);

        if (null != e) {
            CrashLog.error( "caught a " + e.getClass().getSimpleName() + " for " + context.getPackageName());
        }

        CrashLog.debug( "Building report");
        // UNITY_UNCHECKED is treated as UNITY_CHECKED from here on, so it is deduped and sent at
        // once rather than written to disk.
        CrashTypes.CrashType crashType = type;
        if(CrashTypes.CrashType.UNITY_UNCHECKED.equals(type))
            crashType = CrashTypes.CrashType.UNITY_CHECKED;

        // Only JAVA_UNCHECKED gets a CRASH breadcrumb; types other than these and the checked ones
        // skip both breadcrumbs and dedupe.
        if (CrashTypes.CrashType.JAVA_UNCHECKED.equals(crashType)) {
            if(ArgumentValidator.isValid(breadcrumbs)) {
                breadcrumbs.leaveBreadcrumb("CRASH",
                        BreadcrumbComponent.BreadcrumbType.BREADCRUMB_CRASH, null);
            }
        } else if(CrashTypes.CrashType.JAVA_CHECKED.equals(crashType)
                 ||  CrashTypes.CrashType.UNITY_CHECKED.equals(crashType)) {
            // Handled exceptions with a null or empty message are dropped, before any breadcrumb (a
            // crumb needs a message), because the message hash is the dedupe key.
            if (null == e || TextUtils.isEmpty((e.getMessage()))) {
                return false;
            }

            if(null != e && ArgumentValidator.isValid(breadcrumbs)) {
                breadcrumbs.leaveBreadcrumb(e.getMessage(),
                        BreadcrumbComponent.BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION, null);
            }

            // Example: a second handled exception with message "timeout", while that hash is still
            // among the last ten keys, finds it here and returns false, so nothing is sent.
            if (synchronizedRecentCrashTimes.get(e.getMessage().hashCode()) != null) {
                return false;
            }

            synchronizedRecentCrashTimes.put( e.getMessage().hashCode(), System.currentTimeMillis());
        }

        // Flatbuffers availability decides both the report encoding and the .fbs suffix that
        // sendStoredReports later reads back.
        boolean isFbsInstalled = ndkSupport.isFlatbuffersInstalled();
        byte[] report;
        if(ArgumentValidator.isValid(reportBuilder)) {
            // The int slot gets OutOfMemoryType.DEFAULT_VALUE, the other optional fields stay
            // null, and the error code is -1.
            report = reportBuilder.buildCrashLog(
                    isFbsInstalled,
                    context,
                    crashType,
                    timeStamp,
                    e,
                    null,
                    CrashTypes.OutOfMemoryType.DEFAULT_VALUE.getValue(),
                    null,
                    null,
                    null,
                    null,
                    -1);
        } else {
            report = new byte[0];
        }

        // An empty report, including the one made when reportBuilder is not valid, ends handling
        // with false.
        if(null != report && report.length < 1) {
            return false;
        }

        // Names begin with the current time in milliseconds, which lets sendStoredReports order
        // stored reports by sorting their names.
        String fileName = isFbsInstalled ? CrashFileUtils.currentTimeMillisString() + ".fbs.stacktrace" : CrashFileUtils.currentTimeMillisString() + ".stacktrace";
        CrashLog.info("write file start");
        try {
            // Fatal Java crashes are saved rather than sent, and a later enable() uploads
            // /dump_current; dump_last is rewritten under the fixed name lastCrash.stacktrace, so
            // it keeps only the latest.
            if (crashType == CrashTypes.CrashType.JAVA_UNCHECKED || crashType == CrashTypes.CrashType.UNITY_UNCHECKED) {
                CrashFileUtils.writeReport(context, report, "/dump_current", fileName);
                CrashFileUtils.writeReport(context, report, "/dump_last", "lastCrash.stacktrace");
            } else {
                // Handled exceptions are sent now, with no response listener.
                CrashReportSender.reportCrash(reportUrl, isFbsInstalled, report, null);
            }
        } catch (IOException ignored) {
            return false;
        }

        return true;
    }

    /**
     * Reports a PLATFORM or CUSTOM error from a name and a stack trace string; any other type
     * returns false. It also returns false when disabled, before reportBuilder has received a
     * response, with no report URL, with an empty name, on a repeated name, or with an empty
     * report.
     */
    synchronized boolean handleCustomException(String errorName, String stackTrace, CrashTypes.CrashType crashType, String errorLocation, String tag, int errorCode) {
        if(!this.isEnabled()) {
            CrashLog.error("ExceptionHandlerComponent is not available.");
            return false;
        }

        // The CUSTOM breadcrumb is left before the response and URL checks, so it is recorded even
        // when no report goes out.
        if(crashType.equals(CrashTypes.CrashType.CUSTOM) && ArgumentValidator.isValid(breadcrumbs)) {
            breadcrumbs.leaveBreadcrumb(errorName, BreadcrumbComponent.BreadcrumbType.BREADCRUMB_USER_DEFINED, null);
        }

        // Calls made before reportBuilder reports isResponseReceived are dropped, not queued.
        if(!reportBuilder.isResponseReceived()) {
            return false;
        }

        long timeStamp = CrashUtils.getUnixTimeSeconds();

        String reportUrl = "";
        if(ArgumentValidator.isValid(config))
            reportUrl = config.getReportUrl();

        if (TextUtils.isEmpty(reportUrl)) {
            CrashLog.error( "Invalid CrashReportURL. Do nothing.");
            return false;
        }

        // Example: a 70000-character trace is cut to 65535 characters before it reaches
        // buildCrashLog.
        if (stackTrace.length() > maxMessageLength) {
            stackTrace = stackTrace.substring(0, maxMessageLength);
        }

        CrashLog.debug( "["+timeStamp+"] handleCustomException handling start");

        boolean isFbsInstalled = ndkSupport.isFlatbuffersInstalled();
        byte[] report;
        // PLATFORM reports carry the SDK version, errorLocation, tag and errorCode; CUSTOM reports
        // leave these null and -1.
        if (CrashTypes.CrashType.PLATFORM.equals(crashType)) {
            String sdkVersion = CrashUtils.getSdkVersion();
            if (null == errorName || TextUtils.isEmpty(errorName)) {
                return false;
            }

            // errorName shares the dedupe map with the exception messages used in handleException,
            // so a name equal to a recent message is skipped too.
            if (synchronizedRecentCrashTimes.get(errorName.hashCode()) != null) {
                return false;
            }

            synchronizedRecentCrashTimes.put( errorName.hashCode(), System.currentTimeMillis());
            if(ArgumentValidator.isValid(reportBuilder)) {
                // errorName becomes the message of a new Throwable, while the given stackTrace is
                // passed separately.
                report = reportBuilder.buildCrashLog(
                        isFbsInstalled,
                        context,
                        crashType,
                        timeStamp,
                        new Throwable(errorName),
                        stackTrace,
                        CrashTypes.OutOfMemoryType.DEFAULT_VALUE.getValue(),
                        null,
                        sdkVersion,
                        errorLocation,
                        tag,
                        errorCode);
            } else {
                report = new byte[0];
            }
        } else if(CrashTypes.CrashType.CUSTOM.equals(crashType)){
            if(TextUtils.isEmpty(errorName)) {
                return false;
            }

            if (synchronizedRecentCrashTimes.get(errorName.hashCode()) != null) {
                return false;
            }

            synchronizedRecentCrashTimes.put( errorName.hashCode(), System.currentTimeMillis());
            if(ArgumentValidator.isValid(reportBuilder)) {
                report = reportBuilder.buildCrashLog(
                        isFbsInstalled,
                        context,
                        crashType,
                        timeStamp,
                        new Throwable(errorName),
                        stackTrace,
                        CrashTypes.OutOfMemoryType.DEFAULT_VALUE.getValue(),
                        null,
                        null,
                        null,
                        null,
                        -1);
            } else {
                report = new byte[0];
            }
        } else {
            return false;
        }

        if(null != report && report.length < 1) {
            return false;
        }

        CrashLog.error( "write file start");
        // Custom and platform errors are always sent at once and never stored.
        CrashReportSender.reportCrash(reportUrl, isFbsInstalled, report, null);

        return true;
    }

    /**
     * Handles a native crash from its dump text and signal number. It needs no report URL, because
     * the report is only written to /dump_current and /dump_last and is uploaded by a later
     * enable().
     */
    void handleNdkException(String dump, int signal) {
        if(!this.isEnabled()) {
            CrashLog.error("ExceptionHandlerComponent is not available.");
            return;
        }

        long timeStamp = CrashUtils.getUnixTimeSeconds();

        CrashLog.debug( "["+timeStamp+"] NDK Exception handling start");

        if(ArgumentValidator.isValid(config))
            config.setDidCrashOnLastSession(true);

        if(ArgumentValidator.isValid(breadcrumbs)) {
            breadcrumbs.leaveBreadcrumb("CRASH",
                    BreadcrumbComponent.BreadcrumbType.BREADCRUMB_CRASH, null);
        }

        try {
            boolean isFbsInstalled = ndkSupport.isFlatbuffersInstalled();
            byte[] report;
            if(ArgumentValidator.isValid(reportBuilder)) {
                // signal fills the int slot that the other paths fill with
                // OutOfMemoryType.DEFAULT_VALUE, and dump goes in the slot after it.
                report = reportBuilder.buildCrashLog(
                        isFbsInstalled,
                        context,
                        CrashTypes.CrashType.NDK,
                        timeStamp,
                        null,
                        null,
                        signal,
                        dump,
                        null,
                        null,
                        null,
                        -1);
            } else {
                report = new byte[0];
            }

            if(null != report && report.length < 1) {
                return;
            }

            CrashLog.debug( "write file start");
            // The name starts with epoch milliseconds, which sendStoredReports relies on when it
            // sorts by name.
            String fileName = isFbsInstalled ? System.currentTimeMillis() +".fbs.stacktrace" : System.currentTimeMillis() +".stacktrace";
            CrashFileUtils.writeReport(context, report, "/dump_current", fileName);
            CrashFileUtils.writeReport(context, report, "/dump_last", "lastCrash.stacktrace");

            if(ArgumentValidator.isValid(reportBuilder))
                reportBuilder.flushConsole();

            // The listener runs only after both files are saved; an IOException skips the flush
            // and the listener and is only logged.
            if(null != listener)
                listener.onCrash();

        } catch (IOException e) {
            CrashLog.error( "Failed to save CrashReport files");
        }
    }

    /**
     * Sends an ANR report at once. Returns false when disabled, without a report URL, while an
     * uncaught exception is being handled, or when the report is empty.
     */
    synchronized boolean handleAnrException(String dump, CrashTypes.CrashType type) {
        if(!this.isEnabled()) {
            CrashLog.error("ExceptionHandlerComponent is not available.");
            return false;
        }

        long timeStamp = CrashUtils.getUnixTimeSeconds();

        String reportUrl = "";
        if(ArgumentValidator.isValid(config))
            reportUrl = config.getReportUrl();

        if (TextUtils.isEmpty(reportUrl)) {
            CrashLog.error( "Invalid CrashReportURL. Do nothing.");
            return false;
        }

        CrashLog.debug( "["+timeStamp+"] ANR Exception handling start");

        // An uncaught exception already in progress takes priority, so no ANR breadcrumb or report
        // is produced.
        if(this.handlingUncaught.get())
            return false;

        if(ArgumentValidator.isValid(breadcrumbs)) {
            breadcrumbs.leaveBreadcrumb("ANR_OCCURRED",
                    BreadcrumbComponent.BreadcrumbType.BREADCRUMB_SYSTEM_EVENT, null);
        }

        boolean isFbsInstalled = ndkSupport.isFlatbuffersInstalled();
        byte[] report;
        if(ArgumentValidator.isValid(reportBuilder)) {
            // The dump text goes in the stack-trace slot, and type is passed unchanged.
            report = reportBuilder.buildCrashLog(
                    isFbsInstalled,
                    context,
                    type,
                    timeStamp,
                    null,
                    dump,
                     CrashTypes.OutOfMemoryType.DEFAULT_VALUE.getValue(),
                    null,
                    null,
                    null,
                    null,
                    -1);
        } else {
            report = new byte[0];
        }

        if(report.length < 1) {
            return false;
        }

        CrashReportSender.reportCrash(reportUrl, isFbsInstalled, report, null);
        return true;
    }

    /**
     * Deletes every file in files/nmscrash/ndk_crashes; sendStoredReports calls it only when
     * /dump_current holds no reports.
     */
    private void deleteNdkCrashes(Context context) {
        File file = new File(context.getFilesDir(), "/nmscrash/ndk_crashes");
        if (!file.exists()) {
            return;
        }

        File[] dumpFiles = file.listFiles();
        for (File dumpFile : dumpFiles)
            dumpFile.delete();
    }

    /**
     * Trims dump_current to the three newest reports and sends each. A file is deleted only on
     * success or on status HttpClient.RESULT_DATA_ERROR or RESULT_SERVER_ERROR; other failures keep
     * it for a later launch.
     */
    private void sendStoredReports() {
        String reportUrl = "";
        if(ArgumentValidator.isValid(config))
            reportUrl = config.getReportUrl();

        if (TextUtils.isEmpty(reportUrl)) {
            CrashLog.error( "Invalid CrashReportURL. Do nothing.");
            return;
        }

        String[] dumpFiles = CrashFileUtils.listReportNames(context, "/dump_current");
        if ((null == dumpFiles) || (dumpFiles.length == 0)) {
            this.deleteNdkCrashes(context);
            return;
        }

        // Because names start with millisecond timestamps, sorting puts the oldest first.
        Arrays.sort(dumpFiles);

        // Example: five files give cnt = 2, so the two oldest are deleted and copyOfRange keeps
        // indexes 2 to 4.
        if (dumpFiles.length > 3) {
            int total = dumpFiles.length;
            int cnt = dumpFiles.length - 3;
            for(int i =0; i < cnt; i++) {
                CrashFileUtils.deleteReport(context, "/dump_current", dumpFiles[i]);
            }

            dumpFiles = Arrays.copyOfRange(dumpFiles, cnt, total);
        }

        int count = dumpFiles.length;

        for (int index = 0; index < count; ++index) {
            final String fileName = dumpFiles[index];

            CrashLog.info("Sending Crash Report file : "+fileName);
            byte[] report = CrashFileUtils.readReport(context, "/dump_current", fileName);

            // A report of zero or one byte is deleted without being sent.
            if(report.length > 1) {
                // A non-flatbuffers file whose first byte is not '{' is not JSON yet, so it is
                // rebuilt from its saved properties; if that fails, the file is deleted and the
                // loop moves on.
                if (!fileName.contains("fbs") && "{".getBytes()[0] != report[0]) {
                    report = loadReportBytes(fileName);
                    if(null == report) {
                        CrashFileUtils.deleteReport(context, "/dump_current", fileName);
                        continue;
                    }
                }

                // The flatbuffers flag is taken from the file name, matching the .fbs suffix it
                // was written with.
                CrashReportSender.reportCrash(reportUrl,  fileName.contains("fbs"), report, new HttpClient.ResponseListener() {
                    @Override
                    public void onResponse(HttpResponse response, Map<String, List<String>> headers, String payload) {
                        if (response.isSuccessful()) {
                            CrashLog.info(fileName + " file Send Success!\n");
                            CrashFileUtils.deleteReport(context, "/dump_current", fileName);
                        } else if(response.getStatusCode() == HttpClient.RESULT_DATA_ERROR) {
                            CrashLog.info(fileName + " Data parsing Failed!\n");
                            CrashFileUtils.deleteReport(context, "/dump_current", fileName);

                        } else if(response.getStatusCode() == HttpClient.RESULT_SERVER_ERROR) {
                            CrashLog.info(fileName + " 500 Error Occurred!\n");
                            CrashFileUtils.deleteReport(context, "/dump_current", fileName);
                        }
                    }
                });
            } else {
                CrashFileUtils.deleteReport(context, "/dump_current", fileName);
            }

        }
    }

    /**
     * Returns null when the file cannot be read as properties or when buildReportJson fails.
     */
    private byte[] loadReportBytes(String fileName) {
        Map<String, Object> reportMap = CrashFileUtils.readProperties(context, "/dump_current", fileName);
        if(null == reportMap) {
            return null;
        }
        return buildReportJson(reportMap);
    }

    /**
     * Turns a saved property map into the JSON upload payload. Crash details come from the map,
     * while user name, client id, package name, country and city are read from config at send
     * time. Returns null on malformed breadcrumb or shared-object JSON, or for an NDK report whose
     * dump decodes to empty.
     */
    private byte[] buildReportJson(Map<String, Object> reportMap) {
        String stackTrace;
        String manifestVersionName;
        String type;
        String cpuType;
        try {
            String userKey;
            stackTrace = ((String) reportMap.get(CrashReportField.STACK_TRACE.name()));
            userKey = config.getUserName();
            manifestVersionName = ((String) reportMap.get(CrashReportField.APP_VERSION_NAME.name()));
            type = (String) reportMap.get("type");
            cpuType = CrashUtils.getCpuType();
            
            // Reports saved without a type are treated as JAVA_UNCHECKED.
            if(null == type) {
                type = String.valueOf(CrashTypes.CrashType.toCode(CrashTypes.CrashType.JAVA_UNCHECKED));
            }

            JSONObject report = new JSONObject();
            JSONObject userInfo = new JSONObject();

            String gameCode = config.getClientId();
            if(!TextUtils.isEmpty(gameCode))
                report.put("gameCd", gameCode);
            report.put("packageName", config.getPackageName());
            report.put("deviceOs", "android");
            report.put("userKey",userKey);
            report.put("version", manifestVersionName);
            report.put("SDKVer", "v1.2.0");
            report.put("type", type);
            report.put("cpuType", cpuType);
            // exceptionName is "N/A" for NDK reports or an empty trace; otherwise it is parsed
            // from the trace by CrashUtils.parseCrashReason.
            report.put("exceptionName",
                    TextUtils.isEmpty(stackTrace)
                            || type.equals(String.valueOf(CrashTypes.CrashType.toCode(CrashTypes.CrashType.NDK))) ?
                            "N/A" : CrashUtils.parseCrashReason(stackTrace));
            report.put("exceptionDetail", stackTrace);

            userInfo.put("device",(String) reportMap.get(CrashReportField.PHONE_MODEL.name()));
            userInfo.put("os",(String) reportMap.get(CrashReportField.ANDROID_VERSION.name()));
            userInfo.put("geo", config.getCountryCode());
            userInfo.put("city", config.getIsoCity());
            report.put("userInfo", userInfo);
            report.put("product", (String)reportMap.get(CrashReportField.PRODUCT.name()));
            String carrier = (String)reportMap.get(CrashReportField.CARRIER.name());
            if(!TextUtils.isEmpty(carrier))
                report.put("carrier", carrier);
            report.put("locale", (String)reportMap.get(CrashReportField.LOCALE.name()));
            report.put("memfree", (String)reportMap.get(CrashReportField.FREE_MEM_SIZE.name()));
            report.put("memtotal", (String)reportMap.get(CrashReportField.TOTAL_MEM_SIZE.name()));
            report.put("memFreeVm", (String)reportMap.get(CrashReportField.VM_FREE_MEM.name()));
            report.put("memMaxVm", (String)reportMap.get(CrashReportField.VM_MAX_MEM.name()));
            report.put("disktotal", (String)reportMap.get(CrashReportField.DISK_TOTAL.name()));
            report.put("diskfree", (String)reportMap.get(CrashReportField.DISK_FREE.name()));
            report.put("sdtotal", (String)reportMap.get(CrashReportField.SD_TOTAL.name()));
            report.put("sdfree", (String)reportMap.get(CrashReportField.SD_FREE.name()));
            report.put("battery", (String)reportMap.get(CrashReportField.BATTERY.name()));
            report.put("orientation", (String)reportMap.get(CrashReportField.ORIENTATION.name()));
            String breadcrumbs = (String) reportMap.get(CrashReportField.BREADCRUMB.name());
            if(!TextUtils.isEmpty(breadcrumbs)){
                // The breadcrumbs are stored as JSON array text; if it does not parse, the
                // JSONException makes the whole method return null.
                report.put("breadcrumbs", new JSONArray(breadcrumbs));
            }else{
                report.put("breadcrumbs", new JSONArray());
            }
            report.put("pirated", (String)reportMap.get(CrashReportField.PIRATED.name()));
            report.put("timeZone", (String)reportMap.get(CrashReportField.TIME_ZONE.name()));
            report.put("crashDatetime", (String)reportMap.get(CrashReportField.CRASH_TIMESTAMP.name()));
            String soData = (String) reportMap.get(CrashReportField.SO_DATA.name());
            if(!TextUtils.isEmpty(soData)){
                report.put("soFileInfo", new JSONArray(soData));
            }else{

                report.put("soFileInfo", new JSONArray());
            }
            String unityVersion = (String) reportMap.get(CrashReportField.UNITY_VERSION.name());
            if(!TextUtils.isEmpty(unityVersion)) {
               report.put("unityVersion", unityVersion);
            } else {
                report.put("unityVersion", "");
            }

            // An NDK report needs a non-empty decoded dump; without one, no payload is built.
            if(!TextUtils.isEmpty(type) && type.equals(String.valueOf(CrashTypes.CrashType.toCode(CrashTypes.CrashType.NDK)))) {
                String ndkDump = CrashUtils.decodeNdkDump((String) reportMap.get(CrashReportField.NDK_DUMPDATA.name()));
                if(TextUtils.isEmpty(ndkDump)) {
                    return null;
                } else {
                    report.put("ndkDump", ndkDump);
                }
            }

            String tag = (String) reportMap.get(CrashReportField.TAG.name());
            if(TextUtils.isEmpty(tag)) {
                report.put("tag", "-1");
            } else {
                report.put("tag", tag);
            }

            // getBytes uses the platform default charset.
            return report.toString().getBytes();
        } catch (JSONException ignored) {
            return null;
        }   
    }
}
