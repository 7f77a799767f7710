package com.zalvovan.uiview.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Common web view settings in the preferences file "ZalvovanS.CommonWebView": the kit version
 * and the "not today" dates, each keyed by the URL it hides.
 */
public class CommonWebViewDataManager {
    static final String TAG = "CommonWebViewDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.CommonWebView";
    public static final String KEY_VERSION = "ZalvovanS.CommonWebViewVersion";

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    public static void setVersion(Context ctx, String version) {
        if (null == ctx) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    /** "1.0.0.4000" until a version is stored. */
    public static String getVersion(Context ctx) {
        return getPreferences(ctx).getString(KEY_VERSION, "1.0.0.4000");
    }

    /**
     * Stores today (yyyyMMdd) under the url. Dates of earlier days are dropped first; the version
     * and the skip counts stay.
     */
    public static void saveTransaction(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        SharedPreferences preferences = getPreferences(ctx);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String && !KEY_VERSION.equals(entry.getKey()) && !today.equals(entry.getValue())) {
                editor.remove(entry.getKey());
            }
        }
        editor.putString(url, today);
        editor.commit();
    }

    /** The date saved for the url, or "". */
    public static String loadTransactions(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return getPreferences(ctx).getString(url, "");
    }
}
