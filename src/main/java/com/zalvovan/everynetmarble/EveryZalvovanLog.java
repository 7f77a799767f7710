/*
 * Reports a kit's new version by packing kit name, version and game code into a map and sending
 * it, with SDK_VERSION and 1, through the shared LogImpl instance.
 */
package com.zalvovan.everynetmarble;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class EveryZalvovanLog {
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode){
        Map<String, Object> properties = new HashMap<>();
        properties.put("kitName", kitName);
        properties.put("version", version);
        properties.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, properties);
    }
}
