package com.zalvovan.uiview.customshop;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.KitLog;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom shop platform logs: the kit version, the shop and item impressions, item clicks and the
 * time the shop stayed open, all grouped by the dialog's tracking id.
 */
public class CustomShopLog extends KitLog {
    /** The log category of the pop-up views (as ExitLog's). */
    public static final int PROMOTION = 102;
    public static final int IMPRESS_SHOP = 50;
    public static final int IMPRESS_ITEM = 51;
    public static final int CLICK_ITEM = 52;
    public static final int CLOSE_SHOP = 53;

    public static void kitVersion(String version) {
        sendNewVersion("CustomShop", version, Configuration.getGameCode());
    }

    /** products is sent as its JSON text; null when the page gave none. */
    public static void impressShop(String trackingId, String personId, JSONArray products) {
        Map<String, Object> data = createData(trackingId, personId);
        data.put("Products", products == null ? null : products.toString());
        LogImpl.getInstance().sendPlatformLog(PROMOTION, IMPRESS_SHOP, data);
    }

    public static void impressItem(String trackingId, String personId, String productCode, String patternCode, String campaignId) {
        LogImpl.getInstance().sendPlatformLog(PROMOTION, IMPRESS_ITEM,
                createItemData(trackingId, personId, productCode, patternCode, campaignId));
    }

    public static void clickItem(String trackingId, String personId, String productCode, String patternCode, String campaignId) {
        LogImpl.getInstance().sendPlatformLog(PROMOTION, CLICK_ITEM,
                createItemData(trackingId, personId, productCode, patternCode, campaignId));
    }

    public static void closeShop(String trackingId, String personId, long timeMillis) {
        Map<String, Object> data = createData(trackingId, personId);
        data.put("Time", timeMillis);
        LogImpl.getInstance().sendPlatformLog(PROMOTION, CLOSE_SHOP, data);
    }

    private static Map<String, Object> createItemData(String trackingId, String personId, String productCode,
                                                      String patternCode, String campaignId) {
        Map<String, Object> data = createData(trackingId, personId);
        data.put("ProductCode", productCode);
        data.put("PatternCode", patternCode);
        data.put("CampaignId", campaignId);
        return data;
    }

    private static Map<String, Object> createData(String trackingId, String personId) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());
        data.put("TrackingId", trackingId);
        data.put("PersonId", personId);
        return data;
    }
}
