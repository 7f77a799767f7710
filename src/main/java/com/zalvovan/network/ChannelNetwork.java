package com.zalvovan.network;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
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
     * setChannel for a channel plug-in, with the signed-in session's auth URL, game code and device
     * keys. The listener gets the answer: a resultCode other than 200 fails with 65538, a reply that
     * can't be read with 196613.
     */
    public static void setChannel(Map<String, String> extra, String channelCode, String playerId, String targetPlayerId,
                                  String token, final Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        SessionImpl session = SessionImpl.getInstance();
        setChannel(extra, session.getUrl("authUrl"), channelCode, token, Configuration.getGameCode(),
                playerId, session.getDeviceKey(), targetPlayerId, Utils.getAndroidID(context),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int resultCode = json.getInt("resultCode");
                                if (200 != resultCode) {
                                    result = new Result(65538, "Zalvovan Auth Server errorCode : " + json.optInt("errorCode")
                                            + ", resultCode : " + resultCode + ", resultMessage : " + json.optString("resultMessage"));
                                }
                            } catch (JSONException e) {
                                result = new Result(196613, e.getMessage());
                            }
                        }
                        listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                    }
                });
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
