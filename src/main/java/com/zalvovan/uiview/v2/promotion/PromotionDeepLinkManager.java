package com.zalvovan.uiview.v2.promotion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

/**
 * Deep links of the promotion kit: nm[game_code]://[kit]/close and /callback tell the kit that
 * opened the promotion by deep link to close or to go on.
 */
public class PromotionDeepLinkManager {
    private static final String TAG = PromotionDeepLinkManager.class.getName();

    /** nm[game_code]://[close]/close */
    public static Uri getCloseUri(String close) {
        return new Uri.Builder().scheme(getScheme()).authority(close).path("close").build();
    }

    /** nm[game_code]://[callback]/callback */
    public static Uri getCallbackUri(String callback) {
        return new Uri.Builder().scheme(getScheme()).authority(callback).path("callback").build();
    }

    /** nm[game_code]://app.event.manager/purchase?resultCode=0 */
    public static Uri getRewardedUri() {
        Uri uri = new Uri.Builder().scheme(getScheme()).authority("app.event.manager").path("purchase")
                .appendQueryParameter("resultCode", "0").build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /** Starts the link in its own task; a link nothing handles is only logged. */
    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = ActivityManager.getInstance().getApplicationContext();
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }
}
