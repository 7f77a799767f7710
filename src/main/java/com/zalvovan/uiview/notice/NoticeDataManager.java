package com.zalvovan.uiview.notice;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.uiview.KitSettings;

/**
 * Notice settings in the preferences file "ZalvovanS.Notice": the kit version, the per-player
 * skip count and the "not today" dates, each keyed by the URL it hides.
 */
public class NoticeDataManager {
    static final String TAG = "NoticeDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.Notice";
    public static final String KEY_VERSION = "ZalvovanS.NoticeVersion";
    public static final String KEY_SKIP_COUNT = "ZalvovanS.NoticeSkipCount";
    private static final KitSettings SETTINGS = new KitSettings(SETTING_FILENAME, KEY_VERSION);

    static SharedPreferences getPreferences(Context context) {
        return SETTINGS.getPreferences(context);
    }

    public static void setVersion(Context ctx, String version) {
        SETTINGS.setVersion(ctx, version);
    }

    /** "1.0.0.4000" until a version is stored. */
    public static String getVersion(Context ctx) {
        return SETTINGS.getVersion(ctx);
    }

    public static long getSkipCount(Context ctx, String playerId) {
        return getPreferences(ctx).getLong(KEY_SKIP_COUNT + playerId, 0);
    }

    public static void setSkipCount(Context ctx, String playerId, long count) {
        getPreferences(ctx).edit().putLong(KEY_SKIP_COUNT + playerId, count).commit();
    }

    /** Stores today under the url, dropping the dates of earlier days (KitSettings). */
    public static void saveTransaction(Context ctx, String url) {
        SETTINGS.saveTransaction(ctx, url);
    }

    /** The date saved for the url, or "". */
    public static String loadTransactions(Context ctx, String url) {
        return SETTINGS.loadTransactions(ctx, url);
    }
}
