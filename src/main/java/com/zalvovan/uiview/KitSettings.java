package com.zalvovan.uiview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A web view kit's preferences file: the kit version and the "not today" dates, each keyed by the
 * URL it hides. Each kit's XxxDataManager keeps one, under its own file name and version key.
 */
public class KitSettings {
    private final String fileName;
    private final String versionKey;

    public KitSettings(String fileName, String versionKey) {
        this.fileName = fileName;
        this.versionKey = versionKey;
    }

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void setVersion(Context ctx, String version) {
        if (null == ctx) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        if (TextUtils.isEmpty(version)) {
            editor.remove(versionKey);
        } else {
            editor.putString(versionKey, version);
        }
        editor.commit();
    }

    /** "1.0.0.4000" until a version is stored. */
    public String getVersion(Context ctx) {
        return getPreferences(ctx).getString(versionKey, "1.0.0.4000");
    }

    /**
     * Stores today (yyyyMMdd) under the url. Dates of earlier days are dropped first; the version
     * and the values that are not text (such as counts) stay.
     */
    public void saveTransaction(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        SharedPreferences preferences = getPreferences(ctx);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String && !versionKey.equals(entry.getKey()) && !today.equals(entry.getValue())) {
                editor.remove(entry.getKey());
            }
        }
        editor.putString(url, today);
        editor.commit();
    }

    /** The date saved for the url, or "". */
    public String loadTransactions(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return getPreferences(ctx).getString(url, "");
    }
}
