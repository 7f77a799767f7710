/*
 * Stores one version string in a private SharedPreferences file. The file is opened on first use
 * and cached in a static field that every caller shares. setVersion writes the value
 * synchronously, and getVersion reads it back with a fallback default.
 */
package com.zalvovan.uiview.cafe;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CafeDataManager {
    final static String TAG = CafeDataManager.class.getSimpleName();
    public final static String SETTING_FILENAME = "ZalvovanS.Cafe";
    public static final String KEY_VERSION = "ZalvovanS.CafeVersion";
    private static SharedPreferences preferences;

    /**
     * Opens the file only once; later calls return early, so the context passed on the first call
     * decides which handle is kept. Mode 0 is MODE_PRIVATE.
     */
    static void createPreference(Context context) {
        if (preferences != null) {
            return;
        }
        preferences = context.getSharedPreferences(SETTING_FILENAME, 0);
    }

    public static void setVersion(Context applicationContext, String version) {
        if (applicationContext == null) {
            return;
        }

        createPreference(applicationContext);
        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty version deletes the key rather than storing "", so a later getVersion
        // falls back to "1.0.0" again.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        }
        else {
            editor.putString(KEY_VERSION, version);
        }
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    }

    public static String getVersion(Context applicationContext) {
        if (applicationContext == null) {
            // A null context yields null, not the "1.0.0" default.
            return null;
        }

        createPreference(applicationContext);
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
