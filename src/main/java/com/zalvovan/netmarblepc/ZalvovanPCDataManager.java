/*
 * Keeps four string values (cn, public token, persistent token and version) in one private
 * SharedPreferences file, through static get/set pairs that share one lazily created handle. Each
 * accessor does nothing on a null Context (getters return null); otherwise it makes sure the
 * handle exists and then reads or writes. Setters delete the key when the value is null or empty,
 * and write with commit(). getVersion falls back to "1.0.0" when nothing is stored, while the
 * other getters fall back to null.
 */
package com.zalvovan.netmarblepc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ZalvovanPCDataManager {
    public static final String SETTING_FILENAME                 = "ZalvovanS.Auth";
    public static final String KEY_PC_CN                        = "ZalvovanS.ZalvovanPC.cn";
    public static final String KEY_PC_PUBLIC_TOKEN              = "ZalvovanS.ZalvovanPC.publicToken";
    public static final String KEY_PC_PERSISTENT_TOKEN          = "ZalvovanS.ZalvovanPC.persistentToken";
    public static final String KEY_VERSION                      = "ZalvovanS.ZalvovanPCVersion";

    /**
     * Shared by every accessor. It is built once from the first non-null Context and then reused,
     * even when later calls pass a different Context.
     */
    private static SharedPreferences preferences = null;

    /**
     * Does nothing if the handle already exists. Every accessor calls it before touching
     * preferences, so a caller never has to call it first.
     */
    public static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setCn(Context context, String value) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // Null or "" removes the key instead of storing an empty string, so getCn afterwards
        // returns null rather than "".
        if (TextUtils.isEmpty(value)) {
            editor.remove(KEY_PC_CN);
        } else {
            editor.putString(KEY_PC_CN, value);
        }
        // commit() writes synchronously on the calling thread, and its boolean success result is
        // ignored.
        editor.commit();
    }

    public static String getCn(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(KEY_PC_CN, null);
    }

    public static void setPublicToken(Context context, String value) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(KEY_PC_PUBLIC_TOKEN);
        } else {
            editor.putString(KEY_PC_PUBLIC_TOKEN, value);
        }
        editor.commit();
    }

    public static String getPublicToken(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(KEY_PC_PUBLIC_TOKEN, null);
    }

    public static void setPersistentToken(Context context, String value) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(KEY_PC_PERSISTENT_TOKEN);
        } else {
            editor.putString(KEY_PC_PERSISTENT_TOKEN, value);
        }
        editor.commit();
    }

    public static String getPersistentToken(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(KEY_PC_PERSISTENT_TOKEN, null);
    }

    public static void setVersion(Context context, String value) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, value);
        }
        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        // Unlike the other getters, a missing version reads as "1.0.0". This also holds right
        // after setVersion(context, "") has removed the key.
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
