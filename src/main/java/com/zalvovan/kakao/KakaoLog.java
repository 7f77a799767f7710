/*
 * Builds small parameter maps for SDK and social events and passes each one to LogImpl's platform
 * log sender with a category code and an event number. Category SDK_VERSION carries version
 * reports. COMMUNITY carries social actions, numbered 1 for the friends request, 2 for a message,
 * 3 for a story post and 7 for the own-profile request. requestFriends reads the game code from
 * Configuration, while the other community methods read it from ConfigurationImpl's instance.
 */
package com.zalvovan.kakao;

import com.zalvovan.Configuration;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class KakaoLog {

	/**
	 * Passed as the first argument of sendPlatformLog for each social action in this class.
	 */
	public static final int COMMUNITY = 101;
	public static final int SDK_VERSION = 6;
	
	/**
	 * The caller supplies the game code here, and the keys are lower camel case, unlike the
	 * capitalized keys of the community events.
	 */
	public static void sendNewVersion(String kitName, String version, String gameCode) {
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("kitName", kitName);
		parameters.put("version", version);
		parameters.put("gameCode", gameCode);
		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, parameters);
	}

	public static void requestFriends(String channelCode, int playBuddy, int unplayBuddy) {
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("GameCode", Configuration.getGameCode());
		parameters.put("ChannelCode", channelCode);
		// The int counts are boxed into the map, so inputs of 12 and 30 log as PlayBuddy_CNT=12
		// and UnplayBuddy_CNT=30.
		parameters.put("PlayBuddy_CNT", playBuddy);
		parameters.put("UnplayBuddy_CNT", unplayBuddy);
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, parameters);
	}

	public static void sendMessage(String channelCode, String primaryId) {
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		parameters.put("ChannelCode", channelCode);
		// The given primaryId is logged under the key ReceiverId.
		parameters.put("ReceiverId", primaryId);
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 2, parameters);
	}
	
	public static void postStory(String channelCode) {

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		parameters.put("ChannelCode", channelCode);
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 3, parameters);
	}

	public static void requestMyProfile(String channelCode) {

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		parameters.put("ChannelCode", channelCode);
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, parameters);
	}
}
