/*
 * A static logging wrapper over android.util.Log with one tag, off until setEnabled(true). Each
 * level drops the message when logging is off or the message is empty; otherwise it prefixes the
 * calling file, method and line.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;
import android.util.Log;

class CrashLog {
    private static boolean enabled = false;
    private static String tag = "CrashReporter";

    static void setEnabled(boolean enabled) {
        CrashLog.enabled = enabled;
    }

    static void debug(String message) {
        if (!enabled || TextUtils.isEmpty(message)) {
            return;
        }
        Log.d(tag, withCaller(message));
    }

    static void info(String message) {
        if (!enabled || TextUtils.isEmpty(message)) {
            return;
        }
        Log.i(tag, withCaller(message));
    }

    static void warn(String message) {
        if (!enabled || TextUtils.isEmpty(message)) {
            return;
        }
        Log.w(tag, withCaller(message));
    }

    static void error(String message) {
        if (!enabled || TextUtils.isEmpty(message)) {
            return;
        }
        Log.e(tag, withCaller(message));
    }

    private static String withCaller(String message) {
        // Index 4 is meant to skip past the stack-trace frames, withCaller itself and the level
        // method to the code that called the logger. It is only right when withCaller is called
        // directly from debug, info, warn or error.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        return "[" + caller.getFileName() + " > " + caller.getMethodName() + " > #" + caller.getLineNumber() + "] " + message;
    }
}
