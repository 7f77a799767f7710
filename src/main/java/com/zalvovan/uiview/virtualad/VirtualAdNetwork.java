package com.zalvovan.uiview.virtualad;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Requests of the virtual ad kit: the ads to show at a location (popupUrl) and an ad page's HTML,
 * fetched ahead within the ad time-out.
 */
public class VirtualAdNetwork {
    private static final String TAG = VirtualAdNetwork.class.getName();

    /** Time-out of the first step's page, in seconds; GMC2 "virtualADTimeOutSec" replaces it. */
    public static int TIME_OUT_SEC = 5;

    /** What the ad server chooses the ads by; null fields are not sent. */
    public static class VirtualAdRequestInfos {
        public String gameCode;
        public String playerId;
        public String market;
        public Integer location;
        public String countryCode;
        public String joinedCountryCode;
        public String language;
        public String region;
        public String worldId;
    }

    /**
     * GETs the page within timeOutSec (HttpAsyncTask keeps the configuration's time-out) and calls
     * back off the UI thread: code 0 with the HTML, or 65538 (status, network error, time-out).
     */
    public static void getVirtualAdHtml(final String url, final int timeOutSec, final HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "getVirtualAdHtml " + url + " (" + timeOutSec + " s)");
        ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Result result;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeOutSec * 1000);
                    connection.setReadTimeout(timeOutSec * 1000);
                    int status = connection.getResponseCode();
                    if (status >= 200 && status < 300) {
                        try (InputStream in = connection.getInputStream()) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                            body = out.toString("UTF-8");
                        }
                        result = new Result(0, "Success");
                    } else {
                        result = new Result(65538, "HTTP status " + status);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    result = new Result(65538, "Network error : " + e);
                }
                listener.onReceive(result, body);
            }
        });
    }

    /** Answers {errorCode, errorMessage, resultData:{personId, webviews:[{priority, popupId, ...}]}}. */
    public static void getVirtualAdView(String url, VirtualAdRequestInfos infos, HttpAsyncTask.HttpAsyncTaskListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        put(params, "gameCode", infos.gameCode);
        put(params, "playerId", infos.playerId);
        put(params, "market", infos.market);
        put(params, "location", infos.location == null ? null : String.valueOf(infos.location));
        put(params, "countryCode", infos.countryCode);
        put(params, "joinedCountryCode", infos.joinedCountryCode);
        put(params, "language", infos.language);
        put(params, "region", infos.region);
        put(params, "worldId", infos.worldId);
        Log.d(TAG, "getVirtualAdView " + url + " " + params);
        new HttpAsyncTask(url, "POST").execute(params, listener);
    }

    private static void put(HashMap<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
