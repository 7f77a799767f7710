package com.zalvovan.push.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The push server's requests (send, settings) and the images of pushes. Replies of the push server:
 * {resultCode (200: OK), resultMessage, ...}.
 */
public class PushNetwork {
    private static final String TAG = PushNetwork.class.getName();

    public interface GetBitmapListener {
        /** responseCode: 0 when the image was read. */
        void onGet(int responseCode, Bitmap bitmap);
    }

    /** Reads the image at the URL; the listener runs on the main thread. */
    public static void getBitmap(Context context, String url, final GetBitmapListener listener) {
        Log.v(TAG, "Request getBitmap " + url);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new HttpAsyncTask(url, "GET").executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
            @Override
            public void onReceive(Result result, final Bitmap bitmap) {
                final int code = result.isSuccess() && bitmap == null ? 196613 : result.getCode();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGet(code, bitmap);
                    }
                });
            }
        });
    }

    static void send(String pushUrl, String gameCode, String playerId, String gameToken, String message,
                     List<String> to, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = player(gameCode, playerId, gameToken);
        params.put("message", message);
        params.put("to", TextUtils.join(",", to));
        request(pushUrl + "/send", "POST", params, listener);
    }

    static void getSettings(String pushUrl, String gameCode, String playerId, String gameToken,
                            HttpAsyncTask.HttpAsyncTaskListener listener) {
        request(pushUrl + "/settings", "GET", player(gameCode, playerId, gameToken), listener);
    }

    static void setSettings(String pushUrl, String gameCode, String playerId, String gameToken, String notice, String game,
                            String night, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = player(gameCode, playerId, gameToken);
        params.put("notice", notice);
        params.put("game", game);
        params.put("night", night);
        request(pushUrl + "/settings", "POST", params, listener);
    }

    private static Map<String, String> player(String gameCode, String playerId, String gameToken) {
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("gameToken", gameToken);
        return params;
    }

    private static void request(String url, String method, Map<String, String> params, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.v(TAG, "Request " + method + " " + url);
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, method);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(params, listener);
    }
}
