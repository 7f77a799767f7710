/* Stand-in for the Kakao SDK v2 (sign-in and social service): only the members the app calls. */
package com.kakao.util.helper;

import android.content.Context;
import android.os.Build;

public final class SystemInfo {
    private static final String SDK_VERSION = "2.0.0";
    private static String header;

    private SystemInfo() {
    }

    public static void initialize(Context context) {
        header = "sdk/" + SDK_VERSION + " os/android-" + Build.VERSION.SDK_INT + " origin/" + context.getPackageName();
    }

    public static String getKAHeader() {
        return header;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
