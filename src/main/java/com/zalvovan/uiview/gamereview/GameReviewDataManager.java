package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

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
