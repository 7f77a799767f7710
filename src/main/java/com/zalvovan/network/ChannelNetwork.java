package com.zalvovan.network;

import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The auth server's channel requests: which player owns a channel ID, setting a channel ID on a
 * player, and the players of a list of channel IDs. Replies go to the listener as they come.
 */
public class ChannelNetwork {
    private static final String TAG = ChannelNetwork.class.getName();

    /**
     * Reply: {resultCode, resultMessage, errorCode, resultData: [{type: "channel"|"player", player: {playerId, channelUserKey}}]}.
     */
    public static void getChannel(String authUrl, String gameToken, String gameCode, String playerId, String channelCode,
                                  String channelUserKey, String deviceKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.v(TAG, "Request getChannel");

        Map<String, String> params = new HashMap<>();
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("channelCode", channelCode);
        params.put("channelUserKey", channelUserKey);
        params.put("deviceKey", deviceKey);
        send(authUrl + "/channel/get", "GET", null, params, listener);
    }

    /**
     * Sets the channel ID proved by the channel's own values (extra, sent as headers) on playerId;
     * targetPlayerId names the player that holds it now ("" when none). Reply: {resultCode,
     * resultMessage, errorCode}.
     */
    public static void setChannel(Map<String, String> extra, String authUrl, String channelCode, String token, String gameCode,
                                  String playerId, String deviceKey, String targetPlayerId, String nmDeviceKey,
                                  HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.v(TAG, "Request setChannel");

        Map<String, String> params = new HashMap<>();
        params.put("channelCode", channelCode);
        params.put("gameToken", token);
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("deviceKey", deviceKey);
        params.put("targetPlayerId", targetPlayerId);
        params.put("nmDeviceKey", nmDeviceKey);
        send(authUrl + "/channel/set", "POST", extra, params, listener);
    }

    /**
     * Reply: {resultCode, resultMessage, resultData: {count, players: [{playerId, <the channel's ID key>}]}}.
     */
    public static void profiles(String authUrl, String playerId, String channelCode, String gameCode, List<String> userKeys,
                                String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.v(TAG, "Request profiles");

        Map<String, String> params = new HashMap<>();
        params.put("playerId", playerId);
        params.put("channelCode", channelCode);
        params.put("gameCode", gameCode);
        params.put("channelUserKeys", TextUtils.join(",", userKeys));
        params.put("gameToken", gameToken);
        send(authUrl + "/channel/profiles", "POST", null, params, listener);
    }

    private static void send(String url, String method, Map<String, String> headers, Map<String, String> params,
                             HttpAsyncTask.HttpAsyncTaskListener listener) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, method);
        httpAsyncTask.addHeader("Accept", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    httpAsyncTask.addHeader(header.getKey(), header.getValue());
                }
            }
        }

        Map<String, String> sent = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                sent.put(param.getKey(), param.getValue());
            }
        }
        httpAsyncTask.execute(sent, listener);
    }
}
