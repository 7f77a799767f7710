/*
 * Builds the two custom-scheme URIs used when a coupon event involves an in-app purchase and opens
 * any URI through the system. One is a reward-result URI on the "nm" plus game code scheme, and
 * the other is a purchase-request URI on the "nmiap" plus game code scheme. Both schemes read the
 * game code from ConfigurationImpl at call time, so they follow whatever game code is configured
 * then. The purchase URI's callbackUri value names the same authority and path that getRewardedUri
 * builds, so the two have to change together.
 */
package com.zalvovan.uiview.coupon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.Set;

/**
 * 딥링크 관리 클래스
 */

public class CouponDeepLinkManager {
    private static final String TAG = CouponDeepLinkManager.class.getName();

    /**
     * IAP를 쿠폰 리워드로 사용하기 위한 URI를 반환한다.
     *
     * @return 리워드 결과 URI
     */
    public static Uri getRewardedUri() {
        // nm[game_code]://app.event.manager/purchase?resultCode=0
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("app.event.manager");
        builder.path("purchase");

        // The result code is fixed at "0" and no other value is produced here.
        builder.appendQueryParameter("resultCode", "0");

        Uri result = builder.build();

        Log.i(TAG, result.toString());
        return result;
    }

    /**
     * Get purchase item Uri
     *
     * @param trackingId purchase tracking id
     * @param productCode purchase product code
     * @return Return purchase uri
     */
    public static Uri getPurchaseUri(String trackingId, String productCode) {
        // nmiap[game_code]://purchase?storeType=[marketType]&gameCode=[game_code]&productCode=[product_code1]&playerId=[playerId]&trackingId=[trackingId]&pMode=[pMode]&callbackUri=[callbackUri]
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getIAPScheme());
        builder.authority("purchase");

        // Market, game code and player id are read from the singletons on every call, so a URI
        // built before a login or market change carries the old values.
        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", productCode);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("trackingId", trackingId);
        builder.appendQueryParameter("pMode", "WV");
        // This value matches the authority and path of getRewardedUri, without its scheme.
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

        // Every cached key is appended as its own query parameter. appendQueryParameter adds and
        // never replaces, so a key equal to an earlier name produces a second parameter of that
        // name.
        Set<String> networkExtensionCacheKeys = NetworkExtensionCache.getInstance().keySet();
        if (null != networkExtensionCacheKeys) {
            for (String key : networkExtensionCacheKeys) {
                builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
            }
        }

        // worldId is left out entirely when the session has no world, rather than sent empty.
        String worldID = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(worldID)) {
            builder.appendQueryParameter("worldId", worldID);
        }

        Uri result = builder.build();

        Log.i(TAG, result.toString());
        return result;
    }

    /**
     * DeepLink를 실행한다.
     *
     * @param uri 호출할 Uri
     */
    public static void startDeepLink(Uri uri) {
        /// 별도의 task로 실행한다.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        Context ctx = ActivityManager.getInstance().getApplicationContext();
        try {
            ctx.startActivity(intent);

        } catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
