package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.uiview.KitSettings;

/**
 * Game review settings in the preferences file "ZalvovanS.GameReview": the kit version, and per
 * player and review version the status (0 never answered, 1..2 asked later, 3 rewarded) and how
 * often the review was asked for.
 */
public class GameReviewDataManager {
    static final String TAG = "GameReviewDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.GameReview";
    public static final String KEY_VERSION = "ZalvovanS.GameReviewVersion";
    public static final String KEY_STATUS = "ZalvovanS.GameReviewStatus";
    public static final String KEY_COUNT = "ZalvovanS.GameReviewCount";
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

    public static int loadReviewStatus(Context ctx, String pinId, long version) {
        return getPreferences(ctx).getInt(KEY_STATUS + pinId + "_" + version, 0);
    }

    public static void saveReviewStatus(Context ctx, String pinId, long version, int status) {
        getPreferences(ctx).edit().putInt(KEY_STATUS + pinId + "_" + version, status).commit();
    }

    public static int loadReviewCount(Context ctx, String pinId, long version) {
        return getPreferences(ctx).getInt(KEY_COUNT + pinId + "_" + version, 0);
    }

    public static void saveReviewCount(Context ctx, String pinId, long version, int count) {
        getPreferences(ctx).edit().putInt(KEY_COUNT + pinId + "_" + version, count).commit();
    }
}
