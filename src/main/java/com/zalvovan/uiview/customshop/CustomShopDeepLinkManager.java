/*
 * Builds the Uri values that hand control to the in-app purchase handler and back to the app, and
 * launches any such Uri as an ACTION_VIEW deep link. Every builder reads the game code and market
 * from ConfigurationImpl, and most read the player from SessionImpl, so those singletons must be
 * ready before any call. CustomShopDialog calls getPurchaseUri and then startDeepLink when a
 * product is clicked, and its web page signals impress, click and finish through the host and path
 * constants here.
 */
package com.zalvovan.uiview.customshop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

public class CustomShopDeepLinkManager {
    private static final String TAG = CustomShopDeepLinkManager.class.getName();

    public static final String CUSTOMSHOP_SHOP_PATH = "/shop";
    public static final String CUSTOMSHOP_ITEM_PATH = "/item";
    public static final String CUSTOMSHOP_SKULIST_PATH = "/skulist";
    public static final String CUSTOMSHOP_BADGE_PATH = "/badge";
    public static final String CUSTOMSHOP_PURCHASE_PATH = "/purchase";
    public static final String CUSTOMSHOP_SHOW_PATH = "/show";

    public static final String CUSTOMSHOP_IMPRESS_HOST = "impress";
    public static final String CUSTOMSHOP_CLICK_HOST = "click";
    public static final String CUSTOMSHOP_FINISH_HOST = "finish";

    /**
     * The Uri is built fresh on each call, so the current market, game code and player ID are
     * picked up; the query parameters appear in the order they are appended.
     */
    public static Uri getSkuListUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getIAPScheme());
        builder.authority("skulist");
        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("storedKey", "NMSkuList");
        Uri uri = builder.build();
        Log.d(TAG, "Uri : " + uri.toString());

        return uri;
    }

    /**
     * Same shape as getSkuListUri, but with the skuids authority and a callbackUri of
     * custom.shop/badge in place of storedKey.
     */
    public static Uri getItemListUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getIAPScheme());
        builder.authority("skuids");
        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("callbackUri", "custom.shop/badge");
        Uri uri = builder.build();
        Log.d(TAG, "Uri : " + uri.toString());

        return uri;
    }

    /**
     * The persionId argument is sent as the personId parameter and itemId as productCode; each
     * argument is appended as given.
     */
    public static Uri getPurchaseUri(String trackingId, String persionId, String itemId, String patternCode, String campaignId) {
        Uri.Builder buidler = new Uri.Builder();
        buidler.scheme(getIAPScheme());
        buidler.authority("purchase");
        buidler.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        buidler.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        buidler.appendQueryParameter("productCode", itemId);
        buidler.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        buidler.appendQueryParameter("campaignId", campaignId);
        buidler.appendQueryParameter("patternCode", patternCode);
        buidler.appendQueryParameter("trackingId", trackingId);
        buidler.appendQueryParameter("personId", persionId);
        buidler.appendQueryParameter("callbackUri", "custom.shop/purchase");
        // worldId is added only for a non-empty world, so a session without one gets no worldId
        // key at all rather than an empty value.
        String world = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(world)) {
         buidler.appendQueryParameter("worldId", world);
        }

        Uri uri = buidler.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * Uses the plain app scheme rather than the IAP one and always reports resultCode 0 on the
     * purchase path of app.event.manager.
     */
    public static Uri getRewardedUri() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(getScheme());
        uriBuilder.authority("app.event.manager");
        uriBuilder.path("purchase");
        uriBuilder.appendQueryParameter("resultCode", "0");
        Uri uri = uriBuilder.build();
        Log.i(TAG, uri.toString());
        return uri;

    }

    /**
     * The intent is started from the application context, which is not an Activity, so
     * FLAG_ACTIVITY_NEW_TASK is needed for startActivity to accept it.
     */
    public static void startDeepLink(Uri uri) {
        Intent helpIntent = new Intent();
        helpIntent.setAction(Intent.ACTION_VIEW);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        helpIntent.setData(uri);
        Context context = ActivityManager.getInstance().getApplicationContext();
        try {
            context.startActivity(helpIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * For game code G this yields nmiapG, while getScheme yields nmG; the purchase, SKU and item
     * builders use this scheme, and getRewardedUri uses the other.
     */
    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }
}
