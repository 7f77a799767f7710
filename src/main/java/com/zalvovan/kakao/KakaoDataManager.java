/*
 * Stores and reads one version string in a private preferences file. Both accessors share a static
 * preferences handle that createPreference opens on first use. A null context makes setVersion do
 * nothing and getVersion return null.
 */
package com.zalvovan.kakao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class KakaoDataManager {
    static final String TAG = KakaoDataManager.class.getSimpleName();

    public static final String SETTING_FILENAME = "ZalvovanS.KakaoV2";

    public static final String KEY_VERSION = "ZalvovanS.KakaoV2Version";

    /**
     * Set once by createPreference and then kept for the life of the process, so only the first
     * caller's context is used to open the file.
     */
    private static SharedPreferences preferences = null;

    static void createPreference(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, 0);
    }

    public static void setVersion(Context context, String version) {
        if (context == null)
            return;

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();

        // A null or empty version deletes the key instead of storing an empty string, so a later
        // getVersion falls back to "1.0.0".
        if (TextUtils.isEmpty(version))
            editor.remove(KEY_VERSION);
        else
            editor.putString(KEY_VERSION, version);

        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null)
            return null;

        createPreference(context);

        // Returns "1.0.0" when no version has been stored or the key was removed.
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
