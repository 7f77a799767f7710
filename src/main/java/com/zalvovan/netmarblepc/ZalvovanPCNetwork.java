/*
 * Builds the two requests used during authentication: verify POSTs the public token to
 * /token/verify, and requestPlayerInfoByChannelID GETs /channel/get with six parameters. Both ask
 * for JSON and leave all response handling to the caller's listener.
 */
package com.zalvovan.netmarblepc;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Static HTTP helpers for the ZalvovanPC channel; each call appends a fixed path to a base URL
 * taken from session settings.
 */
public class ZalvovanPCNetwork {
	private static final String TAG = ZalvovanPCNetwork.class.getName();

	private static final String TOKEN_VERIFY = "/token/verify";
	private static final String CHANNEL_GET = "/channel/get";

	public static void verify(String url, String publicToken, HttpAsyncTask.HttpAsyncTaskListener listener) {

		Log.v(TAG, "token verify");

		// Plain concatenation, so a base URL ending in a slash would give a doubled slash.
		url = new StringBuilder(url)
				.append(TOKEN_VERIFY)
				.toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("publicToken", publicToken);

		// The caller learns the outcome only through listener; ZalvovanPCImpl.verifyPublicToken
		// parses the body for "result" and "cn".
		HttpAsyncTask http = new HttpAsyncTask(url, "POST");
		http.addHeader("Accept", "application/json");
		http.execute(params, listener);
	}

	public static void requestPlayerInfoByChannelID(String url, String gameToken, String gameCode,
	                                                String playerId, String channelCode, String channelUserKey, String deviceKey,
	                                                HttpAsyncTask.HttpAsyncTaskListener listener) {

		Log.d(TAG, "Request PlayerInfoByChannelID");

		url = new StringBuilder(url)
				.append(CHANNEL_GET)
				.toString();

		// The response is parsed by the caller, which expects resultCode, resultMessage, errorCode
		// and a resultData array.
		HttpAsyncTask http = new HttpAsyncTask(url, "GET");
		http.addHeader("Accept", "application/json");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameToken", gameToken);
		params.put("gameCode", gameCode);
		params.put("playerId", playerId);
		params.put("channelCode", channelCode);
		// ZalvovanPCImpl passes the cn returned by verify here.
		params.put("channelUserKey", channelUserKey);
		params.put("deviceKey", deviceKey);

		http.execute(params, listener);
	}
}
