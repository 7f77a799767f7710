/*
 * Sends a platform log entry with the kit name, version and game code, passing SDK_VERSION and a
 * fixed 1 to LogImpl.
 */
package com.zalvovan.netmarblepc;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class ZalvovanPCLog {
	public static final int SDK_VERSION = 6;

	public static void sendNewVersion(String kitName, String version, String gameCode) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("kitName", kitName);
		jsonMap.put("version", version);
		jsonMap.put("gameCode", gameCode);

		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, jsonMap);
	}
}
