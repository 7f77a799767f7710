package com.zalvovan.uiview.customersupport;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class CustomerSupportLog {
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

    /** The customer support view was opened. */
    public static void showConsultView() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(UIVIEW, 12, data);
    }
}
