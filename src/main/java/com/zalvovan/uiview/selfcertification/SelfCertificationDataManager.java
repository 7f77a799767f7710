/*
 * Persists one version string in a private preferences file through a statically cached
 * SharedPreferences handle that is opened lazily. Both public methods open the handle on first use
 * and do nothing with a null Context.
 */
package com.zalvovan.uiview.selfcertification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SelfCertificationDataManager {

    static final String TAG = "SelfCertificationDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.SelfCertification";
    public static final String KEY_VERSION = "ZalvovanS.SelfCertificationVersion";

    /**
     * Cached from the first Context passed in; later Contexts reuse this handle.
     */
    private static SharedPreferences preferences;

    static void createPreference(Context context) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if (null == context) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();

        // A null or empty version deletes the key, so getVersion falls back to its default again.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }

        editor.commit();
    }

    public static String getVersion(Context context) {
        if (null == context) {
            return null;
        }

        createPreference(context);
        return preferences.getString(KEY_VERSION, "1.0.0.4000");
    }
}
