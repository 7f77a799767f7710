package com.zalvovan.uiview.virtualad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Stores the virtual ad kit's version string in its own preferences file.
 */
public class VirtualAdDataManager {
    public final static String SETTING_FILENAME = "ZalvovanS.VirtualAD";
    public static final String KEY_VERSION = "ZalvovanS.VirtualADVersion";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, 0);
    }

    public static void setVersion(Context context, String version) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    /** "1.0.0" when no version has been stored. */
    public static String getVersion(Context context) {
        return getPreferences(context).getString(KEY_VERSION, "1.0.0");
    }
}
