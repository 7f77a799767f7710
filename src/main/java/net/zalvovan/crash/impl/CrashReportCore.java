package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;

import net.zalvovan.crash.CrashReportConfig;
import net.zalvovan.crash.CrashReporter;

/**
 * The crash reporter behind CrashReporter. initialize builds the components once, in the order
 * their constructors check, and the other calls go to them; calls made before that are dropped.
 * The server URLs come from the crash config params stored for the game code
 * (CrashReportComponent.loadGmcParams); initialize asks the settings server (manifest meta-data
 * "net.zalvovan.crash.GmcUrl") for them and stores and applies its answer.
 */
public final class CrashReportCore {

    private static final String VERSION = "v1.2.0";

    private static CrashReportCore instance = null;

    private boolean initialized = false;
    private CrashReportConfig config = new CrashReportConfig();
    private String userKey = "";
    private CrashReporter.OnCrashListener crashListener;

    private CrashReportComponent component;
    private BreadcrumbComponent breadcrumbs;
    private LogHandlerComponent logHandler;
    private CrashExceptionHandler exceptionHandler;

    public static synchronized CrashReportCore getInstance() {
        if (null == instance) {
            instance = new CrashReportCore();
        }
        return instance;
    }

    private CrashReportCore() {
    }

    public String getVersion() {
        return VERSION;
    }

    public CrashReportConfig getConfig() {
        return null != component ? component.copyConfig() : config.clone();
    }

    public void initialize(Context context, String gameCode) {
        initialize(context, gameCode, config);
    }

    public synchronized void initialize(Context context, String gameCode, CrashReportConfig crashConfig) {
        // The components take a second initialize as an error and switch themselves off, so only
        // the first one runs.
        if (initialized) {
            CrashLog.info("CrashReportCore is already initialized.");
            return;
        }
        if (null != crashConfig) {
            config = crashConfig;
        }

        final HashMap<String, String> params;
        try {
            params = CrashReportComponent.loadGmcParams(context, gameCode);
            CrashReportComponent component = new CrashReportComponent(context, gameCode,
                    params, config, null != userKey ? userKey : "");
            component.initialize();
            CrashReportNDKSupport ndkSupport = new CrashReportNDKSupport(context, component);
            ndkSupport.initialize();
            BreadcrumbComponent breadcrumbs = new BreadcrumbComponent(context, ndkSupport);
            breadcrumbs.initialize();
            LogHandlerComponent logHandler = new LogHandlerComponent(context, component, ndkSupport, breadcrumbs);
            logHandler.initialize();
            CrashExceptionHandler exceptionHandler = new CrashExceptionHandler(context, component, ndkSupport, breadcrumbs, logHandler);
            exceptionHandler.setOnCrashListener(crashListener);
            exceptionHandler.enable();

            this.component = component;
            this.breadcrumbs = breadcrumbs;
            this.logHandler = logHandler;
            this.exceptionHandler = exceptionHandler;
            initialized = true;
        } catch (Exception e) {
            CrashLog.error("Exception occurred during CrashReportCore initializing. Exception Message : " + e.getMessage());
            return;
        }

        // The settings server answers the params when they differ from the stored ones (by their
        // checksum); they are stored for the next launches and put into the map the components read.
        try {
            String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("net.zalvovan.crash.GmcUrl");
            HashMap<String, String> query = new HashMap<String, String>();
            query.put("gameCd", gameCode);
            query.put("checksum", CrashReportComponent.getGmcChecksum(context, gameCode));
            CrashReportSender.sendGet(url, query, new HttpClient.GetCallback() {
                @Override
                public void onResult(HttpResponse response, String body) {
                    // a failure or an "unchanged" answer comes with no body: the stored params stay
                    if (null != body) {
                        CrashReportComponent.saveGmcParams(context, gameCode, body);
                        params.putAll(CrashReportComponent.loadGmcParams(context, gameCode));
                    }
                }
            });
        } catch (Exception e) {
            CrashLog.error("Crash settings not asked for : " + e.getMessage());
        }

        // The monitors are extras: each one that cannot start leaves the reporter running.
        try {
            new NetworkMonitoringComponent(context, component, logHandler).enable();
        } catch (Exception e) {
            CrashLog.error("NetworkMonitoringComponent not started : " + e.getMessage());
        }
        try {
            new SystemMonitoringComponent(context, component, breadcrumbs, logHandler).initialize();
        } catch (Exception e) {
            CrashLog.error("SystemMonitoringComponent not started : " + e.getMessage());
        }
        try {
            new HeartbeatComponent(context, component).start();
        } catch (Exception e) {
            CrashLog.error("HeartbeatComponent not started : " + e.getMessage());
        }
        // An ANR is reported with the stack of every thread; the watchdog's own listener would
        // rethrow it as a crash.
        final CrashExceptionHandler anrHandler = exceptionHandler;
        new AnrWatchdog().setAnrListener(new AnrWatchdog.AnrListener() {
            @Override
            public void onAnr(ApplicationNotRespondingError error) {
                StringWriter trace = new StringWriter();
                error.printStackTrace(new PrintWriter(trace));
                anrHandler.handleAnrException(trace.toString(), CrashTypes.CrashType.ANR);
            }
        }).start();
    }

    boolean isInitialized() {
        return initialized;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
        if (null != component) {
            component.setUserName(userKey);
        }
        if (null != logHandler) {
            logHandler.setUserKey(userKey);
        }
    }

    public boolean didCrashOnLastLoad() {
        return null != component && component.hasCrashedOnLastSession();
    }

    public void setOnCrashListener(CrashReporter.OnCrashListener listener) {
        crashListener = listener;
        if (null != exceptionHandler) {
            exceptionHandler.setOnCrashListener(listener);
        }
    }

    public void logHandledException(Throwable throwable) {
        logException(throwable, CrashTypes.CrashType.JAVA_CHECKED);
    }

    void logException(Throwable throwable, CrashTypes.CrashType type) {
        if (null != exceptionHandler) {
            exceptionHandler.handleException(throwable, type);
        }
    }

    public void leaveBreadcrumb(String message) {
        if (null != breadcrumbs) {
            breadcrumbs.leaveBreadcrumb(message, BreadcrumbComponent.BreadcrumbType.BREADCRUMB_USER_DEFINED, null);
        }
    }

    /**
     * The arguments are, in order: the HTTP method, the URL, the latency in ms, the bytes read,
     * the bytes sent, the HTTP status and the error, if any.
     */
    public void logNetworkRequest(String method, URL url, int latency, long bytesRead, long bytesSent, int httpCode, Exception exception) {
        if (null != logHandler) {
            logHandler.recordHttpEvent(method, url, latency, bytesRead, bytesSent, httpCode, exception);
        }
    }

    public void reportCustomLog(String key, String message) {
        if (null != exceptionHandler) {
            exceptionHandler.handleCustomException(key, message, CrashTypes.CrashType.CUSTOM, null, null, -1);
        }
    }

    /**
     * Grouped by the API tag; the URL is the error's location and the version its detail.
     */
    public void reportPlatformLog(String version, String tag, int resultCode, String url) {
        if (null != exceptionHandler) {
            exceptionHandler.handleCustomException(tag, version, CrashTypes.CrashType.PLATFORM, url, tag, resultCode);
        }
    }

    public boolean isNdkSupport() {
        return config.getNdkSupport();
    }

    public void setNdkSupport(boolean ndkSupport) {
        config.setNdkSupport(ndkSupport);
    }

    public void setUnityVersion(String version) {
        config.setUnityVersion(version);
    }

    public String getUnityScriptingBackend() {
        return config.getUnityScriptingBackend();
    }

    public void setUnityScriptingBackend(String backend) {
        config.setUnityScriptingBackend(backend);
    }
}
