package com.zalvovan.uiview.coupon;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class CouponLog {
    public static final int SDK_VERSION = 6;
    /** Category of the screens' own logs (the exit view logs under it too). */
    public static final int UIVIEW = 102;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("kitName", kitName);
        data.put("version", version);
        data.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, data);
    }

    /** The coupon view was shown. */
    public static void showCoupon() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(UIVIEW, 11, data);
    }
}
