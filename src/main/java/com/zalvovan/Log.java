package com.zalvovan;

import com.zalvovan.core.LogImpl;

import java.util.Map;

/**
 * The SDK's console log (printed only while {@link Configuration#getUseLog()} is on) and the
 * game's log entry point.
 */
public class Log {
    private static final String API_TAG = "ZalvovanS.API";

    public static void v(String tag, String msg) {
        if (Configuration.getUseLog()) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (Configuration.getUseLog()) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (Configuration.getUseLog()) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (Configuration.getUseLog()) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (Configuration.getUseLog()) android.util.Log.e(tag, String.valueOf(msg));
    }

    /** An SDK API was called with the given parameters. */
    public static void APICalled(String api, String parameter) {
        i(API_TAG, "[Called] " + api + " " + parameter);
    }

    /** An SDK API answers its caller. */
    public static void APICallback(String api, String parameter) {
        i(API_TAG, "[Callback] " + api + " " + parameter);
    }

    /** The game's own log: sent to the log server and handed to the kits that take game logs. */
    public static void sendGameLog(int gameLogType, int gameLogCode, String name, Map<String, Object> data) {
        LogImpl.getInstance().sendGameLog(gameLogType, gameLogCode, name, data);
    }
}
