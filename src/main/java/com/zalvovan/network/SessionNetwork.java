package com.zalvovan.network;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The session's requests: GMC2 constants from the config service at Configuration.getGMC2Url(),
 * and sign-in and OTP at the auth server. Listeners are called on the HTTP thread.
 */
public class SessionNetwork {
    private static final String TAG = SessionNetwork.class.getName();

    public interface GetGMC2Listener {
        void onGetGMC2(Result result, Map<String, String> values);
    }

    /** The auth server's reply: the result, and its resultData (null when there is none). */
    public interface AuthListener {
        void onReceive(Result result, JSONObject resultData);
    }

    /**
     * Reads a GMC2 service's constants (a JSON object of strings) for the game code and zone. A
     * service that only serves signed-in players (withPlayer) also gets the session's player ID
     * and game token.
     */
    public static void getGMC2(Context context, String service, String version, String gameCode, String zone,
                               final GetGMC2Listener listener, boolean withPlayer) {
        Log.v(TAG, "Request getGMC2 " + service);

        String gmc2Url = Configuration.getGMC2Url();
        if (TextUtils.isEmpty(gmc2Url)) {
            listener.onGetGMC2(new Result(196610, "GMC2 URL is not set"), new HashMap<String, String>());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("gameCode", gameCode);
        params.put("zone", zone);
        if (withPlayer) {
            params.put("playerId", SessionImpl.getInstance().getPlayerID());
            params.put("gameToken", SessionImpl.getInstance().getGameToken());
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(gmc2Url + "/" + service + "/" + version, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Map<String, String> values = new HashMap<>();
                if (result.isSuccess()) {
                    try {
                        JSONObject constants = new JSONObject(response);
                        Iterator<String> keys = constants.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            values.put(key, constants.getString(key));
                        }
                    } catch (JSONException e) {
                        result = new Result(196613, e.getMessage());
                    }
                }
                listener.onGetGMC2(result, values);
            }
        });
    }

    /**
     * Signs in as the given player (with its last game token, or the channel ID it owns), or as a
     * new player when playerId is empty. resultData: playerId, gameToken, deviceKey,
     * joinedCountryCode, ipAddress.
     */
    public static void signIn(String authUrl, String gameCode, String playerId, String gameToken, String deviceKey,
                              String nmDeviceKey, String channelCode, String channelUserKey, AuthListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        params.put("nmDeviceKey", nmDeviceKey);
        params.put("channelCode", channelCode);
        params.put("channelUserKey", channelUserKey);
        post(authUrl, "/player/signIn", params, listener);
    }

    /** resultData: otp, histories [{deviceKey, authenticatedTime}]. */
    public static void issueOTP(String authUrl, String gameCode, String playerId, String gameToken, AuthListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("gameToken", gameToken);
        post(authUrl, "/otp/issue", params, listener);
    }

    /** resultData: playerId, expirationTime, restrictOTPInput. */
    public static void requestOTPInfo(String authUrl, String gameCode, String playerId, String gameToken, String otp, AuthListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("gameToken", gameToken);
        params.put("otp", otp);
        post(authUrl, "/otp/info", params, listener);
    }

    /** Moves the OTP's player to this device. resultData: as signIn, plus restrictOTPInput. */
    public static void copyPlayerID(String authUrl, String gameCode, String playerId, String gameToken, String deviceKey,
                                    String otp, AuthListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        params.put("otp", otp);
        post(authUrl, "/otp/copy", params, listener);
    }

    /**
     * Posts to the auth server; a reply whose resultCode is not 200 is 65538, and its resultData
     * still goes to the listener.
     */
    private static void post(String authUrl, String path, Map<String, String> params, final AuthListener listener) {
        Log.v(TAG, "Request " + path);

        Map<String, String> sent = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                sent.put(param.getKey(), param.getValue());
            }
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(authUrl + path, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(sent, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                JSONObject resultData = null;
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        resultData = json.optJSONObject("resultData");
                        int resultCode = json.getInt("resultCode");
                        if (200 != resultCode) {
                            result = new Result(65538, "Zalvovan Auth Server errorCode : " + json.optInt("errorCode")
                                    + ", resultCode : " + resultCode + ", resultMessage : " + json.optString("resultMessage"));
                        } else if (resultData == null) {
                            result = new Result(196613, "No resultData");
                        }
                    } catch (JSONException e) {
                        result = new Result(196613, e.getMessage());
                    }
                }
                listener.onReceive(result, resultData);
            }
        });
    }
}
