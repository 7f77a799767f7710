package com.zalvovan.uiview.virtualad;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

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

    public static void getVirtualAdHtml(String url, int timeOutSec, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "getVirtualAdHtml " + url + " (" + timeOutSec + " s)");
        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.setTimeOut(timeOutSec);
        task.execute(new HashMap<String, String>(), listener);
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
