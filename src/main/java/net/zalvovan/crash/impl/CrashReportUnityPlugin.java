/*
 * Bridges calls from a Unity game to the crash reporter. initialize derives the native-support
 * setting from the scripting backend before handing the config to CrashReporter. The other methods
 * forward user keys, custom logs and breadcrumbs, or wrap Unity exception data in a
 * ThrowableUnity. That object goes to CrashReportCore as a UNITY_CHECKED (handled) or
 * UNITY_UNCHECKED (crash) report. The exception methods swallow their own failures, rethrowing
 * only ThreadDeath in the overloads that catch it separately.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import java.lang.reflect.Array;

import net.zalvovan.crash.CrashReportConfig;
import net.zalvovan.crash.CrashReporter;

public class CrashReportUnityPlugin {

    public static void initialize(final Context ctx, final String gameCode, CrashReportConfig config) {
        // Overwrites the caller's ndkSupport from the backend: "mono" turns it off and any other
        // value turns it on. A null backend throws NullPointerException before
        // CrashReporter.initialize runs.
        CrashLog.info("CrashReportUnityPlugin.initialize(context, gameCode) called: " + gameCode);

        //init ndkSupport
        if (config.getUnityScriptingBackend().equals("mono")) {
            config.setNdkSupport(false);
        } else {
            config.setNdkSupport(true);
        }
        CrashReporter.initialize(ctx, gameCode, config);
    }

    public static void initialize(final Context ctx, final String gameCode) {
        // A default config has backend "mono", so this overload always initializes with native
        // support off.
        initialize(ctx, gameCode, new CrashReportConfig());
    }

    public static void setUserKey(final String userKey) {
        CrashReportCore.getInstance().setUserKey(userKey);
    }

    public static void reportCustomLog(String key, String message) {
        CrashReportCore.getInstance().reportCustomLog(key, message);
    }

    public static void leaveBreadcrumb(String msg) {
        CrashLog.info("CrashReportUnityPlugin.leaveBreadcrumb called: " + msg);
        CrashReporter.leaveBreadcrumb(msg);
    }

    public static void logHandledException(Throwable throwable) {
        CrashLog.info("CrashReportUnityPlugin.logHandledException(throwable) called: ");
        CrashReporter.logHandledException(throwable);
    }

    public static void _logCrashException(Throwable exception) {
        try {
            // A null exception makes getMessage throw NullPointerException, which the catch below
            // swallows, so nothing is reported.
            CrashLog.info("CrashReportUnityPlugin._logCrashException(throwable) called with throwable: " + exception.getMessage());
            if (CrashReportCore.getInstance().isInitialized()) {
                // Reports are dropped, not queued, while the core is not initialized.
                CrashReportCore.getInstance().logException(exception, CrashTypes.CrashType.UNITY_UNCHECKED);
            }
        } catch (ThreadDeath td) {
            // Rethrown so that stopping the thread still works; every other Throwable is dropped.
            throw td;
        } catch (Throwable ignored) {
        }
    }

    public static void _logCrashException(String title, String message, String[] classes, String[] methods, String[] files, int[] lineNumbers) {
        try {
            CrashLog.info("CrashReportUnityPlugin._logCrashException(String, String, String[], String[], String[], int[]) called: " + title + " " + message);

            // Rejects the report unless all six arguments are non-null and, below, the four arrays
            // have equal length.
            if (null == title || null == message || null == classes || null == methods || null == files || null == lineNumbers) {
                CrashLog.info("Unable to handle application crash. Missing parameters");
                return;
            }

            if (!hasMatchingArrayLengths(classes, methods, files, lineNumbers)) {
                CrashLog.info("Unable to handle application crash. Missing stack elements");
                return;
            }

            if (CrashReportCore.getInstance().isInitialized()) {
                CrashReportCore.getInstance().logException(new ThrowableUnity(title, message, classes, methods, files, lineNumbers), CrashTypes.CrashType.UNITY_UNCHECKED);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void _logHandledException(String title, String message, String[] classes, String[] methods, String[] files, int[] lineNumbers) {
        try {
            CrashLog.info("CrashReportUnityPlugin._logHandledException(name, msg, classes, methods, files, lines) called: " + title);

            // Only title, message and classes are checked here. methods, files and lineNumbers
            // reach ThrowableUnity as given, and their lengths are not compared.
            if (null == title || null == message || null == classes) {
                CrashLog.info("Calling logHandledException with null parameter(s). Nothing will be report");
                return;
            }

            if (CrashReportCore.getInstance().isInitialized()) {
                CrashReportCore.getInstance().logException(new ThrowableUnity(title, message, classes, methods, files, lineNumbers), CrashTypes.CrashType.UNITY_CHECKED);
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable ignored) {
        }
    }

    public static void _logCrashException(String title, String message, String stacktrace) {
        try {
            CrashLog.info("CrashReportUnityPlugin._logCrashException(String, String, String) called: " + title + message + stacktrace);

            if (null == title || null == message || null == stacktrace) {
                CrashLog.info("Unable to handle application crash. Missing parameters");
                return;
            }

            if (CrashReportCore.getInstance().isInitialized()) {
                // Uses the single-string stack-trace form of ThrowableUnity. The handled variant
                // below differs only in reporting UNITY_CHECKED.
                CrashReportCore.getInstance().logException(new ThrowableUnity(title, message, stacktrace), CrashTypes.CrashType.UNITY_UNCHECKED);
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable ignored) {
        }
    }

    public static void _logHandledException(String title, String message, String stacktrace) {
        try {
            CrashLog.info("CrashReportUnityPlugin._logHandledException(String, String, String) called: " + title + message + stacktrace);

            if (null == title || null == message || null == stacktrace) {
                CrashLog.info("Unable to handle application crash. Missing parameters");
                return;
            }

            if (CrashReportCore.getInstance().isInitialized()) {
                CrashReportCore.getInstance().logException(new ThrowableUnity(title, message, stacktrace), CrashTypes.CrashType.UNITY_CHECKED);
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Compares lengths reflectively, which works for object and primitive arrays such as int[]
     * alike. Returns false for no arguments or any null; lengths 3, 3, 3, 2 fail on the last one.
     * A non-array argument makes Array.getLength throw IllegalArgumentException.
     */
    private static boolean hasMatchingArrayLengths(Object... args) {
        if (args.length <= 0 || args[0] == null) {
            return false;
        }
        final int length = Array.getLength(args[0]);
        for (int i = 1; i < args.length; ++i) {
            if (args[i] == null) return false;
            if (Array.getLength(args[i]) != length) return false;
        }
        return true;
    }

}
