package com.zalvovan.uiview.tos;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class TosLog {
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("kitName", kitName);
        data.put("version", version);
        data.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, data);
    }
}
