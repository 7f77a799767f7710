package com.zalvovan.uiview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

/**
 * Deep links the web view kits share (notice, common web view, customer support, promotion):
 * nm[game_code]://[kit]/close and /callback tell the kit that opened the view by deep link to close
 * or to go on. Each kit's XxxDeepLinkManager extends this, so its static calls land here.
 */
public class KitDeepLinkManager {

    /** nm[game_code]://[close]/close */
    public static Uri getCloseUri(String close) {
        return new Uri.Builder().scheme(getScheme()).authority(close).path("close").build();
    }

    /** nm[game_code]://[callback]/callback */
    public static Uri getCallbackUri(String callback) {
        return new Uri.Builder().scheme(getScheme()).authority(callback).path("callback").build();
    }

    /** nm[game_code]://app.event.manager/purchase?resultCode=0, logged under the kit's tag. */
    protected static Uri getRewardedUri(String tag) {
        Uri result = new Uri.Builder().scheme(getScheme()).authority("app.event.manager").path("purchase")
                .appendQueryParameter("resultCode", "0").build();
        Log.i(tag, result.toString());
        return result;
    }

    /** Starts the link in its own task; a link nothing handles is only logged. */
    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Context ctx = ActivityManager.getInstance().getApplicationContext();
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }
}
