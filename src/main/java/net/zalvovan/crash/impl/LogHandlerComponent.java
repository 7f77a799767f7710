/*
 * Builds crash, network and app-load payloads for an Android app, in JSON or flatbuffers depending
 * on ndkSupport, and keeps unsent ones as files under the app's files directory until they are
 * posted. initialize() clears old load files, creates the payload builders, resends network and
 * console files left by earlier runs, then saves and posts a fresh app-load record through
 * responseHandler. recordNetworkEvent writes each network event to its own numbered file and arms
 * a timer whose sendNetworkLogs batches files into one latency post once enough exist. The
 * latencySending, retryPending, retryAllowed and retryDelay fields are shared between recording
 * threads, timer threads and the two response listeners, and steer whether later calls send, wait
 * or stop. buildCrashLog returns a serialized crash report built from device state, stack traces
 * and breadcrumbs, but does not send it itself.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalvovan.crash.impl.CrashTypes.CrashType;
import net.zalvovan.crash.impl.CrashTypes.OutOfMemoryType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static net.zalvovan.crash.impl.CrashFileUtils.currentTimeMillisString;

/**
 * 생성된 로그에 대한 제어를 담당하는 클래스입니다.
 */
class LogHandlerComponent extends ComponentBase {

    /**
     * Its isFlatbuffersInstalled() picks the payload format and the ".fbs" file name marker
     * everywhere in this class.
     */
    private CrashReportNDKSupport ndkSupport;
    private CrashReportComponent sdkConfig;
    /**
     * Stays null until an app-load response carries a usable Console-Tracking header, and
     * flushConsole does nothing while it is null.
     */
    private ConsoleMonitoringComponent consoleTracker = null;
    // 현재 파일을 쓸 때, 시간을 milisecond 단위까지 공유하기 때문에
    // 파일 이름이 겹치지 않게 카운팅을 해야 한다.
    private AtomicInteger fileCounter = new AtomicInteger();
    // latency 전송 진행 여부
    private AtomicBoolean latencySending = new AtomicBoolean(false);
    // network, load retry 체크를 위한 변수
    private boolean retryPending = false;

    /**
     * Takes network events as breadcrumbs and supplies the current or previous session's
     * breadcrumbs to crash payloads.
     */
    private BreadcrumbComponent breadcrumbs;
    // crash report payload builder
    private CrashReport crashReportBuilder = new CrashReport();
    // latency payload builder
    private CrashRequest latencyLogBuilder = new CrashRequest();
    // 재전송 지연 시간 (server response)
    private long retryDelay = 0;
    /**
     * Starts true and is only ever set to false here, by a "never" Retry-When header; after that,
     * recordNetworkEvent drops every event for the rest of this object's life.
     */
    private AtomicBoolean retryAllowed = new AtomicBoolean(true);
    /**
     * Set true only when an app-load response arrives with no Retry-When header or with null
     * headers, and never reset.
     */
    private AtomicBoolean responseReceived = new AtomicBoolean(false);

    // latency, appload 응답을 처리하기 위한 ResponseListener 객체
    private HttpClient.ResponseListener responseHandler = new HttpClient.ResponseListener() {
        // Shared by sendLoadLog and uploadLoadFiles, so every app-load response, first post or
        // retry, updates the retry and console state here.
        @Override
        public void onResponse(HttpResponse response, Map<String, List<String>> headers, String body) {
            // Any Retry-When header, even a value other than "never", skips the responseReceived
            // update; only "never", compared case-insensitively, blocks further network logging.
            if (headers != null && headers.get("Retry-When") != null) {
                String value = headers.get("Retry-When").get(0);
                if (!TextUtils.isEmpty(value) && value.toLowerCase(Locale.getDefault()).equals("never")) {
                    setRetryAllowed(false);
                }
            } else {
                responseReceived.set(true);
            }

            // Only "realtime" and "file" are acted on, and each also needs its own config param;
            // realtime passes the console_udp address, while file mode uses console_file only as a
            // presence check and passes null. Every matching response replaces the tracker
            // reference with a new, initialized one.
            if (headers != null && headers.get("Console-Tracking") != null && Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                String value = headers.get("Console-Tracking").get(0);
                if (!TextUtils.isEmpty(value)) {
                    if (value.equals("realtime")) {
                        String addr = sdkConfig.getParam("console_udp", null);
                        if (!TextUtils.isEmpty(addr)) {
                            consoleTracker = new ConsoleMonitoringComponent(context, sdkConfig, ConsoleWatchDog.ConsoleMode.REALTIME, addr);
                            consoleTracker.initialize();
                        }
                    }
                    if (value.equals("file")) {
                        String addr = sdkConfig.getParam("console_file", null);
                        if (!TextUtils.isEmpty(addr)) {
                            consoleTracker = new ConsoleMonitoringComponent(context, sdkConfig, ConsoleWatchDog.ConsoleMode.FILE, null);
                            consoleTracker.initialize();
                        }
                    }
                }
            }

            // in success case, clear stored logfiles (retryPending is false)
            // in fail case, leave the logfiles for retry (retryPending is true)
            if (response.getStatusCode() != 0) { // fail
                // Any non-zero status code counts as failure here, so the saved load file is kept
                // and uploadLoadFiles becomes willing to post it again.
                retryPending = true;
            } else { // success
                retryPending = false;
                // Success deletes everything in the load folder, so the retry in uploadLoadFiles
                // has nothing left to send.
                clearLoadFiles();
            }
        }
    };

    /**
     * 생성자입니다.
     *
     * @param context CrashReport의 {@link Context}입니다.
     * @param sdkConfig SDK 설정 정보입니다.
     * @param ndkSupport NDK 지원 정보입니다.
     * @param breadcrumbs 사용자가 설정한 breadcrumb 정보입니다.
     * @throws Exception 생성자의 매개변수 중 유효하지 않은 값이 존재하는 경우 발생합니다.
     */
    LogHandlerComponent(Context context, CrashReportComponent sdkConfig, CrashReportNDKSupport ndkSupport, BreadcrumbComponent breadcrumbs) throws Exception {
        // All four arguments are required; the caller gets a plain Exception and no object when
        // any is null or fails validation.
        if (context == null || !ArgumentValidator.isValid(sdkConfig) || ndkSupport == null || !ArgumentValidator.isValid(breadcrumbs)) {
            throw new Exception("Invalid construct arguments.");
        }

        // context and enabled are not declared in this class; they come from ComponentBase.
        this.context = context;
        this.sdkConfig = sdkConfig;
        this.ndkSupport = ndkSupport;
        this.breadcrumbs = breadcrumbs;
    }

    /**
     *
     * 컴포넌트를 초기화 합니다.<br/>
     * 컴포넌트가 활성화 되며, 작업에 필요한 파일들을 초기화 합니다.<br/>
     * 초기화 중에 발생된 예외는 내부적으로 처리되며, 별도로 반환하지 않습니다.
     */
    public void initialize() {
        try {
            // A second initialize on an already enabled component disables it and returns, so the
            // caller must call initialize once more to enable it again.
            if (isEnabled()) {
                CrashLog.error("Exception occurred during BreadcrumbComponent initializing. Exception Message : Already enabled component.");
                this.disable();
                return;
            }

            // 생성되었던 Load File을 삭제한다.
            clearLoadFiles();

            // http request를 위한 데이터 빌더 객체를 생성한다.
            this.crashReportBuilder = new CrashReport(this.context, this.ndkSupport.isFlatbuffersInstalled(), this.sdkConfig);
            // These replace the no-argument builders from the field initializers, so a user key
            // set through setUserKey before initialize goes only to the discarded builders.
            this.latencyLogBuilder = new CrashRequest(this.context, this.sdkConfig);

            // 기존 파일들을 재전송 한다.
            sendNetworkFiles();
            // 기존 콘솔 파일들을 재전송 한다.
            sendConsoleFiles();

            // load 데이터를 생성하고 전송한다.
            sendLoadLog();

            // enabled turns true only after every step above has run without throwing. Any
            // exception leaves the component disabled, and the methods that check isEnabled refuse
            // work.
            this.enabled.set(true);
            CrashLog.info(LogHandlerComponent.class.getSimpleName() + " :::: " + "Initializing Successfully Completed" + " :::: " );
        } catch (Exception e) {
            CrashLog.error("Exception occurred during LogHandlerComponent initializing. Exception Message : " + e.getMessage());
            this.disable();
        }
    }

    /**
     *
     * 컴포넌트를 비활성화 합니다.<br/>
     * 컴포넌트의 활성화 여부를 비활성화 상태로 변경합니다.
     */
    public void disable() {
        enabled.set(false);
    }

    /**
     *
     * 콘솔에 출력된 로그를 즉시 전송합니다.
     */
    void flushConsole() {
        // Disabled components log an error and return, as every public entry point here does.
        if (!isEnabled()) {
            CrashLog.error("LogHandlerComponent is not available.");
            return;
        }

        if (consoleTracker != null) {
            consoleTracker.flushWatchDog();
        }
    }

    /**
     * 전송하지 못한 로그파일 핸들링에 필요한 메소드입니다.
     */
    boolean uploadLoadFiles() {
        // Returns true only when a retry was actually handed to the sender, and false for every
        // skip case below.
        if (!isEnabled()) {
            CrashLog.error("LogHandlerComponent is not available.");
            return false;
        }

        // retryPending is set only by responseHandler, so nothing is resent until an app-load
        // response has come back with a non-zero status.
        if (!retryPending) {
            return false;
        }

        String appLoadUrl = "";
        if (ArgumentValidator.isValid(this.sdkConfig)) {
            appLoadUrl = this.sdkConfig.getAppLoadUrl();
        }

        if (TextUtils.isEmpty(appLoadUrl)) {
            CrashLog.error("Invalid ApploadURL. Do nothing.");
            latencySending.set(false);
            return false;
        }

        // java.io.File collapses the doubled separator, so this is the same load folder that
        // saveLoadFile writes to and clearLoadFiles empties.
        File logFolder = new File(context.getFilesDir(), "/nmscrash//load/");
        // listFiles() returns null if the folder is missing, and there is then nothing to send.
        if (logFolder.listFiles() == null || logFolder.listFiles().length < 1) {
            return false;
        }
        // Only one file is posted per call. java.io.File gives no ordering guarantee for
        // listFiles, so "first" is whatever order the file system returns.
        File file = logFolder.listFiles()[0];
        // Load files are saved already gzip-compressed by sendLoadLog, so the bytes go out as
        // stored, and the gzip header still matches.
        byte[] data = CrashFileUtils.readFileBytes(file);

        // Header Info
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Encoding", "gzip");
        // The ".fbs" marker in the file name, added by saveLoadFile, is the only record of which
        // format the stored bytes use.
        if (file.getName().contains("fbs")) {
            header.put("Content-Type", "application/flatbuffers; charset=utf-8");
        } else {
            header.put("Content-Type", "application/json; charset=utf-8");
        }

        // 낱개로 전송하므로 callback 리스너를 따로 넘겨서 된다.
        CrashReportSender.sendBody(
                appLoadUrl,
                "POST",
                data,
                header,
                responseHandler
        );
        // The outcome of the post reaches this class only through responseHandler, which sets
        // retryPending again.
        return true;
    }

    /**
     * Returns an empty array when the component is disabled or an NDK backtrace file yields
     * nothing; otherwise returns flatbuffers bytes or JSON bytes, chosen by isFlatbuffers, which
     * must not be null because it is unboxed below.
     */
    byte[] buildCrashLog(Boolean isFlatbuffers, Context context, CrashType crashType, long crashDatetime, Throwable exception, String message, int errorCode, String ndkBacktrace, String platformVersion, String platformErrorLocation, String platformErrorApiName, int platformErrorCode) {
        if (!isEnabled()) {
            CrashLog.error("LogHandlerComponent is not available.");
            return new byte[0];
        }

        String logcat = "";
        // A missing logcat_line param defaults to "0", which turns logcat capture off; a
        // non-numeric value makes parseInt throw out of this method.
        int lineLength = Integer.parseInt(this.sdkConfig.getParam("logcat_line", "0"));
        // Logcat is read only when the line count is positive, the device runs Jelly Bean or
        // later, and the config enables logcat reporting.
        if (0 < lineLength && Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            if (this.sdkConfig.copyConfig().getLogcatLogReporting()) {
                logcat = CrashUtils.readLogcat(lineLength);
            }
        }

        // 디바이스 관련 정보 수집
        // populate() takes the next eight values, in the order it is passed them, as memfree,
        // memtotal, memFreeVm, memMaxVm, disktotal, diskfree, sdtotal and sdfree.
        long memTotal = CrashUtils.getTotalMemoryMb(context);
        long memFree = CrashUtils.getAvailableMemoryMb(context);
        long vmFreeMem = CrashUtils.getFreeHeapMb();
        long vmMaxMem = CrashUtils.getMaxHeapMb();

        // 저장소 정보
        long diskTotal = CrashUtils.getTotalStorageMb(false);
        long diskFree = CrashUtils.getAvailableStorageMb(false);

        long sdTotal = CrashUtils.getTotalStorageMb(true);
        long sdFree = CrashUtils.getAvailableStorageMb(true);

        // Debug reports native heap figures in bytes, unlike the Mb values gathered above.
        long nativeMemory = android.os.Debug.getNativeHeapSize();
        long nativeAllocatedSize = Debug.getNativeHeapAllocatedSize();

        // Free native heap is the heap size minus the allocated part, for example 8,000,000 -
        // 6,500,000 = 1,500,000 bytes.
        long nativeFreeSize = nativeMemory - nativeAllocatedSize;

        String mccMnc = CrashReportComponent.getMccMnc();

        int batteryLevel = CrashUtils.getBatteryLevel(context);
        int orientation = CrashUtils.getOrientation(context);

        int category_code = CrashType.toCode(crashType);
        String grouping;

        // java_checked, java_unchecked, ndk, anr
        String stackTraceString;
        // CUSTOM and PLATFORM calls need a non-null exception because its message becomes the
        // grouping text; the message argument is then used as the stack trace exactly as given.
        if (CrashType.CUSTOM.equals(crashType) || CrashType.PLATFORM.equals(crashType)) {
            grouping = exception.getMessage();
            stackTraceString = message; // 사용자가 입력한 custom stackTrace 사용
        } else {
            // stackTrace
            if (null != exception) {
                // For other types the trace comes from the exception first, then from a non-empty
                // message. Failing both, buildStackTrace(type, null) dumps all threads for NDK and
                // returns "" for anything else.
                stackTraceString = buildStackTrace(crashType, exception);
            } else if (!TextUtils.isEmpty(message)) {
                stackTraceString = message;
            } else {
                stackTraceString = buildStackTrace(crashType, null);
            }

            // grouping (message), NDK일 경우 number를 제거하지 않음
            if (crashType != CrashType.NDK) {
                // The grouping text is derived from the stack trace, so a trace of "" from the
                // fallback above still goes through parseCrashReason.
                grouping = CrashUtils.parseCrashReason(stackTraceString);
            } else {
                grouping = "N/A";
            }
        }


        ArrayList<byte[]> breadcrumb = new ArrayList<byte[]>();
        // These six types take the current session's breadcrumbs; every other type, such as NDK
        // and JAVA_UNCHECKED, takes the previous session's.
        if (CrashType.ANR.equals(crashType) || CrashType.JAVA_CHECKED.equals(crashType) || CrashType.UNITY_CHECKED.equals(crashType)
                || CrashType.UNITY_UNCHECKED.equals(crashType) || CrashType.CUSTOM.equals(crashType) || CrashType.PLATFORM.equals(crashType)) { // 현재 세션의 breadcrumb
            if (ArgumentValidator.isValid(this.breadcrumbs)) {
                breadcrumb = this.breadcrumbs.loadBreadcrumbs(BreadcrumbComponent.BreadcrumbSource.CURRENT_SESSION_BREADCRUMB);
            }
        } else {
            // 이전 세션의 breadcrumb
            if (ArgumentValidator.isValid(this.breadcrumbs)) {
                breadcrumb = this.breadcrumbs.loadBreadcrumbs(BreadcrumbComponent.BreadcrumbSource.PREVIOUS_SESSION_BREADCRUMB);
            }
        }

        // After an NDK, UNITY_UNCHECKED or JAVA_UNCHECKED report, the previous session's
        // breadcrumbs are cleared, even for UNITY_UNCHECKED, which read the current session's.
        if (CrashType.NDK.equals(crashType) || CrashType.UNITY_UNCHECKED.equals(crashType) || CrashType.JAVA_UNCHECKED.equals(crashType)) {
            if (ArgumentValidator.isValid(this.breadcrumbs)) {
                this.breadcrumbs.clearPreviousSession();
            }
        }

        // For NDK, -1 marks "no code" and any other value becomes the native out-of-memory code.
        // For other types, only an exception whose canonical name is exactly
        // java.lang.OutOfMemoryError overrides errorCode, so subclasses keep the code passed in.
        if (CrashType.NDK.equals(crashType) && errorCode != -1) { // NDK 크래시에 errorCode가 있으면 native out of memory로 설정
            errorCode = OutOfMemoryType.NATIVE_OUT_OF_MEMORY.value;
        } else {
            if (exception != null) {
                if (exception.getClass().getCanonicalName().equals("java.lang.OutOfMemoryError")) {
                    errorCode = OutOfMemoryType.VM_OUT_OF_MEMORY.value;
                }
            }
        }

        // ndkBacktrace 넘어올때 sanitize 처리
        String sanitizedNDKBacktrace = "";
        // ndkBacktrace is a file path whose contents are read as Base64; an empty result drops the
        // whole crash report and returns an empty array.
        if (ndkBacktrace != null && CrashType.NDK.equals(crashType)) {
            sanitizedNDKBacktrace = CrashUtils.readFileAsBase64(ndkBacktrace);
            if (TextUtils.isEmpty(sanitizedNDKBacktrace)) {
                return new byte[0];
            }
        }

        // Both branches pass the same arguments to populate and differ only in how the populated
        // report is serialized.
        if (isFlatbuffers) {// flatbuffers
            return FlatbuffersUtils.serializeCrashLog(this.crashReportBuilder.populate(crashDatetime, errorCode, category_code, grouping, stackTraceString, sanitizedNDKBacktrace, breadcrumb,
                    memFree, memTotal, vmFreeMem, vmMaxMem, diskTotal, diskFree,
                    sdTotal, sdFree, nativeMemory, nativeAllocatedSize, nativeFreeSize,
                    mccMnc, batteryLevel, orientation, logcat, platformVersion, platformErrorLocation, platformErrorApiName, platformErrorCode).toArray());
        }

        return this.crashReportBuilder.populate(crashDatetime, errorCode, category_code, grouping, stackTraceString, sanitizedNDKBacktrace, breadcrumb,
                memFree, memTotal, vmFreeMem, vmMaxMem, diskTotal, diskFree,
                sdTotal, sdFree, nativeMemory, nativeAllocatedSize, nativeFreeSize,
                mccMnc, batteryLevel, orientation, logcat, platformVersion, platformErrorLocation, platformErrorApiName, platformErrorCode).toJson().getBytes();
    }

    /**
     * Network Log를 기록한다.
     *
     */
    void recordHttpEvent(String method, URL url, int latency, long bytesRead, long bytesSent, int httpCode, Exception exception) {
        if (!isEnabled()) {
            CrashLog.error("LogHandlerComponent is not available.");
            return;
        }

        // Calls that come through here always pass empty CNAME and A-record values and the current
        // network type. The query may be null and is handled downstream.
        recordNetworkEvent(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(), method, httpCode, latency, bytesSent, bytesRead, exception, "", "", CrashReportComponent.getNetworkType());
    }

    /**
     * Synchronized on this, like sendNetworkLogs, so writing a network file and the timer's
     * listing and deleting of those files never overlap.
     */
    synchronized boolean recordNetworkEvent(String protocol, String host, String path, String query, String method, int httpCode, int latency, long bytesSent, long bytesRead, Exception exception, String CNAME, String ARecord, String networkType) {
        if (!isEnabled()) {
            CrashLog.error("LogHandlerComponent is not available.");
            return false;
        }

        // 서버 응답에 따라 retry를 할 수 없는 경우, latency값이 30초 이상인 경우, 로그파일 기록을 중단한다.
        if (!isRetryAllowed() || 30000 <= latency) {
            // An event with a latency of 30000 ms or more is dropped, as is every event once the
            // server has answered Retry-When: never.
            return false;
        }

        String timestamp = currentTimeMillisString();
        if (TextUtils.isEmpty(timestamp)) {
            // The timestamp becomes the file name, so an event is dropped when no timestamp is
            // available.
            return false;
        }

        if (exception != null) {
            // With an exception present, its canonical class name is looked up in
            // NetworkBreadcrumb.errorCodeMap and replaces httpCode; a class missing from the map
            // yields 1.
            Integer param = NetworkBreadcrumb.errorCodeMap.get(exception.getClass().getCanonicalName());
            httpCode = null == param ? 1 : param;
        }

        String des = "";
        String pathAndQuery = "";
        // For example, path "/a" and query "b=1" give "/a?b=1"; a null query leaves "/a", while an
        // empty query gives "/a?".
        pathAndQuery = query == null ? path : path + "?" + query;

        CrashDetail detail = new CrashDetail(protocol, host, pathAndQuery, method, httpCode, des, latency, bytesSent, bytesRead, networkType, CrashUtils.getIpAddress(), CNAME, ARecord);

        // network 이벤트 breadcrumb에 저장
        if (ArgumentValidator.isValid(this.breadcrumbs)) {
            // The event is kept as a breadcrumb before serialization, so it appears in later crash
            // reports even if the file write below fails.
            this.breadcrumbs.leaveBreadcrumb(null, BreadcrumbComponent.BreadcrumbType.BREADCRUMB_NETWORK_EVENT, detail);
        }

        // serialize Data
        byte[] filedata = serializeNetworkEvent(detail, this.ndkSupport.isFlatbuffersInstalled());

        // An empty or null serialization writes no file, schedules nothing and returns false.
        if (filedata != null && 0 < filedata.length) {
            File networkFile = null;
            // The suffix comes from a counter that is never reset: count 7 gives ".007", and past
            // 999 it simply grows to four digits. The ".fbs." marker tells sendNetworkLogs and
            // sendNetworkFiles the format.
            if (this.ndkSupport.isFlatbuffersInstalled()) {
                // 겹칠 수 있는 파일 이름을 방지하기 위해 순차적으로 넘버링 suffix를 붙인다.
                networkFile = new File(this.context.getFilesDir(), "/nmscrash//network/" + timestamp + ".fbs." + String.format("%03d", fileCounter.getAndIncrement()));
            } else {
                networkFile = new File(this.context.getFilesDir(), "/nmscrash//network/" + timestamp + "." + String.format("%03d", fileCounter.getAndIncrement()));
            }

            // save Network event
            try {
                // A latency send is scheduled only after a successful write; scheduleLatencySend
                // itself ignores the request while one is already pending.
                CrashFileUtils.writeReportFile(filedata, networkFile);
                scheduleLatencySend();
            } catch (IOException e) {
                CrashLog.error("Error to save networkLogData!");
                return false;
            }
            return  true;
        }

        return false;

    }

    private byte[] serializeNetworkEvent(CrashDetail crashDetail, boolean isFlatbuffers) {
        // The format follows ndkSupport, matching the ".fbs" file naming in recordNetworkEvent.
        if (this.ndkSupport.isFlatbuffersInstalled()) {
            return FlatbuffersUtils.serializeNetworkLogData(crashDetail);
        }

        // Elements are positional: method, protocol, host, path, error code, a placeholder,
        // latency, bytes sent, bytes read, network type, IP address, CNAME and A record; inserting
        // or reordering entries shifts the meaning of every later slot.
        JSONArray jsonArr = new JSONArray();
        jsonArr.put(crashDetail.getMethod());
        jsonArr.put(crashDetail.getProtocol());
        jsonArr.put(crashDetail.getHost());
        jsonArr.put(crashDetail.getPath());
        jsonArr.put(crashDetail.getErrorCode());

        // The sixth slot is always an empty string.
        jsonArr.put("");

        jsonArr.put(crashDetail.getLatency());
        jsonArr.put(crashDetail.getBytesSent());
        jsonArr.put(crashDetail.getBytesRead());
        jsonArr.put(crashDetail.getNetworkType());
        jsonArr.put(crashDetail.getIpAddress());

        jsonArr.put(crashDetail.getCname());
        jsonArr.put(crashDetail.getARecord());

        return jsonArr.toString().getBytes();
    }

    /**
     * appload 관련 파일 저장 method
     * @param isFlatbuffers (파일이름에 구분자를 넣어주기 위해)
     * @param filedata 저장할 데이터
     * @throws IOException 파일 저장에 실패한 경우 발생합니다.
     */
    private void saveLoadFile(boolean isFlatbuffers, byte[] filedata) throws IOException {
        if (filedata == null || filedata.length < 0) {
            return;
        }

        // Unlike network files, load files carry no counter suffix; the name is the timestamp
        // alone, plus ".fbs" in flatbuffers mode.
        String dateTime = currentTimeMillisString();

        File reportFile = null;
        if (isFlatbuffers) {
            reportFile = new File(this.context.getFilesDir(), "/nmscrash//load/" + dateTime + ".fbs");
        } else {
            reportFile = new File(this.context.getFilesDir(), "/nmscrash//load/" + dateTime);
        }
        CrashFileUtils.writeReportFile(filedata, reportFile);
    }

    /**
     * serverInfo HTTP 전송 method
     */
    private boolean sendLoadLog() {
        // Returns false without posting when the URL is missing, the payload is empty, or saving
        // fails.
        String appLoadUrl = "";
        if (ArgumentValidator.isValid(this.sdkConfig)) {
            appLoadUrl = this.sdkConfig.getAppLoadUrl();
        }

        if (TextUtils.isEmpty(appLoadUrl)) {
            CrashLog.error("Invalid ApploadURL. Do nothing.");
            return false;
        }

        // create apploadLog data
        byte[] sendData = buildHeader(this.ndkSupport.isFlatbuffersInstalled());
        if (sendData != null && 0 < sendData.length) {
            // Compression happens before saving, so the stored file is exactly the bytes posted,
            // and uploadLoadFiles can resend it unchanged.
            sendData = CrashUtils.gzipCompressBytes(sendData);
            try {
                // The file is written before the post so a failed response, which sets
                // retryPending, leaves something for uploadLoadFiles to resend; a successful
                // response deletes it through clearLoadFiles.
                saveLoadFile(this.ndkSupport.isFlatbuffersInstalled(), sendData);
            } catch (IOException e) {
                CrashLog.error("Error to save ApploadLog");
                return false;
            }
        } else {
            return false;
        }

        // Header Info
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Encoding", "gzip");
        if (this.ndkSupport.isFlatbuffersInstalled()) {
            header.put("Content-Type", "application/flatbuffers; charset=utf-8");

        } else {
            header.put("Content-Type", "application/json; charset=utf-8");
        }

        // 낱개로 전송하므로 callback 리스너를 따로 넘겨서 된다.
        CrashReportSender.sendBody(
                appLoadUrl,
                "POST",
                sendData,
                header,
                responseHandler
                );
        return true;
    }

    private byte[] buildHeader(boolean isFlatbuffers) {
        if (isFlatbuffers) { // flatbuffers
            try {
                // The flatbuffers form needs the timestamp as a long; a parse failure, like any
                // other exception here, yields an empty array, and sendLoadLog then returns false.
                long reportTime = Long.parseLong(currentTimeMillisString());
                return FlatbuffersUtils.serializeApploadLog(this.sdkConfig.getDeviceModel(), "android",
                        this.sdkConfig.getOsRelease(),
                        "v1.2.0", this.sdkConfig.getAppVersionName(),  this.sdkConfig.getPackageName(),  this.sdkConfig.getUserName(),  this.sdkConfig.getClientId(),
                        this.sdkConfig.getGeoLocation(),  this.sdkConfig.getIsoCity(),
                         reportTime, "", CrashReportComponent.getMccMnc());
            } catch (Exception e) {
                return new byte[0];
            }
        } else {
            // The JSON form keeps reportDatetime as the timestamp string rather than a number.
            JSONObject jsonHeader = new JSONObject();

            try {
                jsonHeader.put("gameCd", this.sdkConfig.getClientId());
                jsonHeader.put("packageName", this.sdkConfig.getPackageName());
                jsonHeader.put("appVersion", this.sdkConfig.getAppVersionName());
                jsonHeader.put("deviceOs", "android");
                jsonHeader.put("deviceModel", this.sdkConfig.getDeviceModel());
                jsonHeader.put("deviceOsVer", this.sdkConfig.getOsRelease());
                jsonHeader.put("geoLocation", this.sdkConfig.getGeoLocation());
                jsonHeader.put("city", this.sdkConfig.getIsoCity());
                jsonHeader.put("userKey", this.sdkConfig.getUserName());
                jsonHeader.put("carrier", CrashReportComponent.getMccMnc());
                jsonHeader.put("sdkVersion", "v1.2.0");
                jsonHeader.put("reportDatetime", currentTimeMillisString());

                return jsonHeader.toString().getBytes();
            } catch (JSONException e) {
                return new byte[0];
            }
        }
    }

    private void clearLoadFiles() {
        // Called both at initialize and after a successful app-load response.
        final File[] files = new File(context.getFilesDir(), "/nmscrash//load/").listFiles();

        // listFiles() returns null if the folder does not exist, and there is then nothing to
        // delete.
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }

    }

    private synchronized void sendNetworkLogs() {
        // networklog_count sets the batch size and defaults to 1; with fewer files than that, the
        // send waits and the pending flag is cleared, so the next recorded event schedules again.
        int logCount = Integer.parseInt(sdkConfig.getParam("networklog_count", "1"));
        File[] files = listNetworkFiles();
        // file이 없을경우 대기
        if (files == null || files.length < logCount) {
            this.latencySending.set(false);
            return;
        }

        String latencyUrl = "";
        if (ArgumentValidator.isValid(this.sdkConfig)) {
            latencyUrl = this.sdkConfig.getLatencyUrl();
        }

        if (TextUtils.isEmpty(latencyUrl)) {
            this.latencySending.set(false);
            CrashLog.error("Invalid LatencyURL. Do nothing.");
            return;
        }

        ArrayList<byte[]> networkDataList = new ArrayList<byte[]>();
        // Files are read in reverse index order: with logCount 3 the list holds files[2],
        // files[1], files[0].
        for (int i = 0; i < logCount; i++) {
            networkDataList.add(CrashFileUtils.readFileBytes(files[logCount - 1 - i]));
        }

        // build latency data
        latencyLogBuilder.setData(networkDataList);
        // 파일 삭제
        deleteFiles(Arrays.copyOf(files, logCount));
        // latency 전송
        sendLatencyLog(files[0].getName().contains("fbs"), latencyLogBuilder);
    }

    /**
     * Called from sendNetworkLogs with latencySending already true; every path here clears it, at
     * once on a missing URL or later in the listener.
     */
    private void sendLatencyLog(boolean isFlatbuffers, CrashRequest latencyData) {
        String latencyUrl = "";
        if (ArgumentValidator.isValid(this.sdkConfig)) {
            latencyUrl = this.sdkConfig.getLatencyUrl();
        }

        if (TextUtils.isEmpty(latencyUrl)) {
            this.latencySending.set(false);
            CrashLog.error("Invalid LatencyURL. Do nothing.");
            return;
        }

        HttpClient.ResponseListener listener = new HttpClient.ResponseListener() {
            @Override
            public void onResponse(HttpResponse response, Map<String, List<String>> headers, String body) {
                // A numeric Retry-When is taken as seconds: "5" sets retryDelay to 5000 ms, the
                // delay used by the next scheduleLatencySend. A non-numeric value resets it to 0,
                // and "never" stops network logging instead.
                if (headers != null && headers.get("Retry-When") != null) {
                    String value = headers.get("Retry-When").get(0);
                    if (!TextUtils.isEmpty(value)) {
                        if (value.toLowerCase(Locale.getDefault()).equals("never")) {
                            setRetryAllowed(false);
                        } else {
                            try {
                                retryDelay = Long.parseLong(value) * 1000;
                            } catch (NumberFormatException nfe) {
                                retryDelay = 0;
                            }
                        }
                    }
                }
                // 전송이 완료되었으니 상태값을 초기화한다.
                latencySending.set(false);
            }
        };

        // Header Info
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Encoding", "gzip");

        byte[] data;

        // Flatbuffers is used only when the library is installed and the batch's files are marked
        // ".fbs"; otherwise the batch goes out as gzipped JSON.
        if (this.ndkSupport.isFlatbuffersInstalled() && isFlatbuffers) {
            header.put("Content-Type", "application/flatbuffers; charset=utf-8");
            data = FlatbuffersUtils.serializeNetworkLog(latencyData.toArray());
            data = CrashUtils.gzipCompressBytes(data);

        } else {
            header.put("Content-Type", "application/json; charset=utf-8");
            data = CrashUtils.gzipCompress(latencyData.toJson());
        }

        CrashReportSender.sendBody(
                latencyUrl,
                "POST",
                data,
                header,
                listener
        );
    }

    private void sendConsoleFiles() {
        // Console files are handled only when a console_file URL is configured; the same URL is
        // the upload base.
        String url = this.sdkConfig.getParam("console_file", null);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File sendFolder = new File(this.context.getFilesDir(), "/nmscrash//console_current/");
        File backupFolder = new File(this.context.getFilesDir(), "/nmscrash//console_last/");
        File[] sendableFileList = sendFolder.listFiles();
        File[] backupFileList = backupFolder.listFiles();

        // When the current folder has files, all but the last listed one are deleted, the backup
        // folder is emptied, and that last file is moved into the backup folder and uploaded from
        // there.
        if (null != sendableFileList && 0 < sendableFileList.length) {
            if (1 < sendableFileList.length) {
                for (int i = 0; i < sendableFileList.length - 1; i++) {
                    File sendingFile = sendableFileList[i];
                    CrashFileUtils.deleteIfReadable(sendingFile);
                }
            }

            if (null != backupFileList && 0 < backupFileList.length) {
                for (File f : backupFileList) {
                    CrashFileUtils.deleteIfReadable(f);
                }
            }

            File lastFile = sendableFileList[sendableFileList.length - 1];
            File backupFile = new File(this.context.getFilesDir(), "/nmscrash//console_last/" + lastFile.getName());
            lastFile.renameTo(backupFile);

            // The upload URL has the form <console_file>/<clientId>/android/<userName>.
            CrashReportSender.uploadConsoleLog(url + "/" + this.sdkConfig.getClientId() + "/android/" + this.sdkConfig.getUserName(), backupFile);
        } else {
            // With no current files, the last listed backup file is uploaded again after the other
            // backups are deleted, so an earlier upload is repeated on each initialize until a
            // current file replaces it.
            if (null != backupFileList && 0 < backupFileList.length) {
                if (1 < backupFileList.length) {
                    for (int i = 0; i < backupFileList.length - 1; i++) {
                        File sendingFile = backupFileList[i];
                        CrashFileUtils.deleteIfReadable(sendingFile);
                    }
                }
                File backupFile = backupFileList[backupFileList.length - 1];
                CrashReportSender.uploadConsoleLog(url + "/" + this.sdkConfig.getClientId() + "/android/" + this.sdkConfig.getUserName(), backupFile);
            }
        }
    }

    private void scheduleLatencySend() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                sendNetworkLogs();
            }
        };

        // The flag keeps at most one timer pending. It stays true until sendNetworkLogs finds too
        // few files or no URL, or the latency response listener runs.
        if (!latencySending.get()) {
            // A new Timer is created for each schedule, and retryDelay is 0 until a latency
            // response sets it.
            new Timer().schedule(timerTask, retryDelay);
            latencySending.set(true);
        }
    }

    /**
     * 이전에 전송되지 않은 Network File을 Latency API를 통해 전송한다.
     * 현재 시스템을 기준으로 이전에 생성된 모든 파일들을 전송하고 삭제해 버린다.
     * 처리 자체를 비동기로 처리하므로, 전송 완료 처리를 보장할 수 없다.
     */
    private void sendNetworkFiles() {
        // Files whose names contain the current millisecond timestamp are left out, so files
        // written at this very moment are not sent here.
        String nowTimestamp = currentTimeMillisString();
        // 파일 이름을 얻지 못한 경우 비정상적인 경우이므로 종료한다.
        if (TextUtils.isEmpty(nowTimestamp)) {
            return;
        }

        File networkLogFolder = new File(this.context.getFilesDir(), "/nmscrash//network/");
        File[] files = networkLogFolder.listFiles();
        if (files == null) {
            return;
        }
        List<File> sendList = new ArrayList<File>();

        // 파일 이름에 nowTimestamp가 포함되지 않은 파일만 전송 대상으로 필터링 된다.
        for (File f : files) {
            if (!f.getName().contains(nowTimestamp)) {
                sendList.add(f);
            }
        }

        if (sendList.size() > 0) {
            File[] sendArray = sendList.toArray(new File[sendList.size()]);
            // The whole batch's format is taken from the first listed file's name.
            boolean isFlatbuffers = sendList.get(0).getName().contains("fbs");

            // 데이터를 읽어서 latency Send 용 builder에 set
            ArrayList<byte[]> networkDataList = new ArrayList<byte[]>();
            for (File f : sendArray) {
                networkDataList.add(CrashFileUtils.readFileBytes(f));
            }
            String osVersion = "";
            String sdkVersion = "";

            if (ArgumentValidator.isValid(this.sdkConfig)) {
                osVersion = this.sdkConfig.getStoredOsVersion();
                sdkVersion = this.sdkConfig.getSdkVersion();
            }

            // Unlike sendNetworkLogs, this batch carries the stored OS version and SDK version
            // along with the data, or empty strings when the config is invalid.
            this.latencyLogBuilder.setDataWithInfo(networkDataList, osVersion, sdkVersion);

            sendLatencyLog(isFlatbuffers, this.latencyLogBuilder);
            // Empties the shared builder after the send call so these bytes do not ride along in a
            // later batch.
            this.latencyLogBuilder.setData(new ArrayList<byte[]>());

            // 전송한 파일 삭제
            deleteFiles(sendList.toArray(sendArray));
        }
    }

    private File[] listNetworkFiles() {
        File networkLogFolder = new File(this.context.getFilesDir(), "/nmscrash//network/");
        return networkLogFolder.listFiles();
    }

    private void deleteFiles(File[] files) {
        // 전송 완료된 파일은 삭제한다.
        if (null != files) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private boolean isRetryAllowed() {
        return this.retryAllowed.get();
    }

    /**
     * Reports whether any app-load response arrived without a Retry-When header; see
     * responseHandler.
     */
    public boolean isResponseReceived() {
        return responseReceived.get();
    }
    private void setRetryAllowed(boolean value) {
        this.retryAllowed.set(value);
    }

    /**
     * 사용자가 지정한 유형과 exception을 기반으로 stacktrace를 구성해주는 메소드입니다.
     * @param type 크래시 유형
     * @param e stacktrace를 구성할 exception
     * @return 구성된 stacktrace 문자열
     */
    private String buildStackTrace(CrashType type, Throwable e) {
        // For NDK the exception is ignored and every live thread is dumped, numbered from 1 in the
        // map's iteration order; each stack is read again through getStackTrace rather than taken
        // from the map's value.
        if (CrashType.NDK.equals(type)) { // For Native Crash
            StringBuilder traceString = new StringBuilder();
            Map<Thread, StackTraceElement[]> traceMap = Thread.getAllStackTraces();
            if (null != traceMap) {
                int treadNum = 1;
                for (Map.Entry<Thread, StackTraceElement[]> entry : traceMap.entrySet()) {
                    Thread t = entry.getKey();
                    traceString.append("Thread ").append(treadNum++).append(":").append("\n");
                    traceString.append("Thread Name : ").append(t.getName()).append(" / Thread state : ").append(t.getState().name()).append("\n");
                    StackTraceElement[] stackRoot = t.getStackTrace();

                    for (StackTraceElement el : stackRoot) {
                        traceString.append(el.toString()).append("\n");
                    }
                    traceString.append("\n");
                }
            }

            return traceString.toString();
        } else if (e == null || e.getStackTrace().length == 0) {
            return "";
        } else { // For Java CrashType
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);

            // After the full outer trace, each cause in the chain is printed again as a complete
            // trace of its own, innermost last.
            Throwable cause = e;
            while (null != (cause = cause.getCause())) {
                cause.printStackTrace(printWriter);
            }
            String stackTrace = stringWriter.toString();
            printWriter.close();

            StringBuilder stringBuilderWork = new StringBuilder();
            stringBuilderWork.append(stackTrace);

            // The thread dump follows the exception text, separated by one blank line, in the same
            // format as the NDK branch.
            Map<Thread, StackTraceElement[]> traceMap = Thread.getAllStackTraces();
            if (null != traceMap) {
                stringBuilderWork.append("\n");
                int treadNum = 1;
                for (Map.Entry<Thread, StackTraceElement[]> entry : traceMap.entrySet()) {
                    Thread t = entry.getKey();
                    stringBuilderWork.append("Thread ").append(treadNum++).append(":").append("\n");
                    stringBuilderWork.append("Thread Name : ").append(t.getName()).append(" / Thread state : ").append(t.getState().name()).append("\n");
                    StackTraceElement[] stackRoot = t.getStackTrace();

                    for (StackTraceElement el : stackRoot) {
                        stringBuilderWork.append(el.toString()).append("\n");
                    }
                    stringBuilderWork.append("\n");
                }
            }

            return stringBuilderWork.toString();
        }
    }

    /**
     * The key goes to both builders, so later latency and crash payloads carry it; keys set before
     * initialize are lost when initialize replaces the builders.
     */
    public void setUserKey(String userKey) {
        if (this.latencyLogBuilder != null) {
            this.latencyLogBuilder.setUserKey(userKey);
        }

        if (this.crashReportBuilder != null) {
            this.crashReportBuilder.setUserKey(userKey);
        }
    }
}
