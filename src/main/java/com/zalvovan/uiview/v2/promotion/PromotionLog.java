package com.zalvovan.uiview.v2.promotion;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class PromotionLog {
    /**
     * Version tag sent with every platform log from this class.
     */
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String devVersion, String gameID) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("kitName", kitName);
        data.put("version", devVersion);
        data.put("gameCode", gameID);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, data);
    }
}
