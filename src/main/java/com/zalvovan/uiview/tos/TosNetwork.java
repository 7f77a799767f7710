package com.zalvovan.uiview.tos;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The location-information (LBS) agreement on the server: GET [agreementUrl] asks whether the
 * player agreed, POST [agreementUrl] records the agreement. Both answer
 * {"errorCode":0|30001|..,"errorMessage":".."}; 30001 means not agreed yet.
 */
public class TosNetwork {
    private static final String TAG = TosNetwork.class.getName();

    public static void requestLBSAgreement(String url, String playerId, String gameCode, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.execute(getParameters(playerId, gameCode, gameToken), listener);
    }

    /** On success the server agreement is stored, so a later sign-in does not register again. */
    public static void registerLBSAgreement(String url, final String playerId, String gameCode, String gameToken) {
        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.execute(getParameters(playerId, gameCode, gameToken), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.v(TAG, "registerLBSAgreement response : " + response);
                if (!result.isSuccess()) {
                    return;
                }
                try {
                    if (new JSONObject(response).optInt("errorCode", -1) == 0) {
                        Context context = ActivityManager.getInstance().getApplicationContext();
                        TosDataManager.setServerLBSAgreement(context, playerId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static HashMap<String, String> getParameters(String playerId, String gameCode, String gameToken) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("playerId", playerId);
        parameters.put("gameCode", gameCode);
        parameters.put("gameToken", gameToken);
        return parameters;
    }
}
