/*
 * Static public API of the crash reporter. Every method forwards to the CrashReportCore singleton
 * except getConfiguration, which goes through the deprecated CrashReportConfiguration. The
 * initialize overloads hand a context and game code to the core. The listener, user-key and
 * logging calls then act on that same core instance.
 */
package net.zalvovan.crash;

import android.content.Context;

import java.net.URL;

import net.zalvovan.crash.impl.CrashReportCore;

public final class CrashReporter {

    /**
     * A single-method interface, so a lambda or method reference can be passed to
     * setOnCrashListener.
     */
    public interface OnCrashListener {
        public void onCrash();
    }

    public static String getVersion() {
        return CrashReportCore.getInstance().getVersion();
    }

    public static CrashReportConfiguration getConfiguration(Context context)
    {
        CrashReportConfiguration.getInstance().createConfiguration(context);
        return CrashReportConfiguration.getInstance();
    }

    public static CrashReportConfig getConfig()
    {
        return CrashReportCore.getInstance().getConfig();
    }

    public static void initialize(Context context, String gameCode) {
        CrashReportCore.getInstance().initialize(context, gameCode);
    }

    /**
     * Passes the caller's own config object to the core together with the game code.
     */
    public static void initialize(Context context, String gameCode, CrashReportConfig config) {
        CrashReportCore.getInstance().initialize(context, gameCode, config);
    }

    public static void setUserKey(String userKey) {
        CrashReportCore.getInstance().setUserKey(userKey);
    }

    public static boolean didCrashOnLastLoad(){
        return CrashReportCore.getInstance().didCrashOnLastLoad();
    }

    public static void setOnCrashListener(OnCrashListener callback) {
        CrashReportCore.getInstance().setOnCrashListener(callback);
    }

    public static void logHandledException(Throwable throwable) {
        CrashReportCore.getInstance().logHandledException(throwable);
    }

    public static void leaveBreadcrumb(String msg) {
        CrashReportCore.getInstance().leaveBreadcrumb(msg);
    }

    public static void logNetworkRequest(String method, URL url, int latency, long bytesRead, long bytesSent, int httpCode, Exception exception) {
        CrashReportCore.getInstance().logNetworkRequest(method, url,latency, bytesRead, bytesSent, httpCode, exception);
    }

    public static void reportCustomLog(String key, String message) {
        CrashReportCore.getInstance().reportCustomLog(key, message);
    }

    public static void reportPlatformLog(String version, String tag, int resultCode, String url) {
        CrashReportCore.getInstance().reportPlatformLog(version, tag, resultCode, url);
    }
}
