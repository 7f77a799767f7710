package com.zalvovan.uiview.v2.promotion;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;

public class PromotionNetwork {
    private static final String TAG = PromotionNetwork.class.getName();

    /**
     * Every promotion of the game with its location, type, file and end date (GET marblePopUrl,
     * the same query as the exit view's).
     */
    public static void requestPromotionViewInfo(Context context, String url, String playerId,
                                                HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request popupInfo");

        String query = url + "?gameCode=" + Configuration.getGameCode()
                + "&version=" + Utils.getAppVersion(context)
                + "&market=" + Configuration.getMarket()
                + "&userId=" + playerId
                + "&platform=NMP";
        new HttpAsyncTask(query, "GET").execute(new HashMap<String, String>(), listener);
    }

    /**
     * The promotions to show at one location now. The exposure history of the location's seqs
     * ([{seq, dates:[...]}]) is posted with it, so the server can leave out what was shown enough.
     */
    public static void requestPromotionViewInfo(Context context, String url, String playerId, int location,
                                                JSONArray history, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request promotion location " + location + " history " + history);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameCode", Configuration.getGameCode());
        params.put("version", Utils.getAppVersion(context));
        params.put("market", Configuration.getMarket());
        params.put("userId", playerId);
        params.put("platform", "NMP");
        params.put("webViewLoc", String.valueOf(location));
        params.put("history", history.toString());
        new HttpAsyncTask(url, "POST").execute(params, listener);
    }
}
