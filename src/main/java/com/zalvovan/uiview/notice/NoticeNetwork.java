package com.zalvovan.uiview.notice;

import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;

public class NoticeNetwork {
    private static final String TAG = NoticeNetwork.class.getName();

    /**
     * Asks how many notices the game has: GET [urlPrefix]/notice/[gameCode]/count?market=[market],
     * answered with {"totalCount":n,"rtnCode":0}.
     */
    public static void getNoticeCount(String urlPrefix, String gameCode, String market, HttpAsyncTask.HttpAsyncTaskListener listener) {
        String url = urlPrefix + "/notice/" + Uri.encode(gameCode) + "/count";
        Log.d(TAG, "getNoticeCount : " + url);

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("market", market);
        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.execute(parameters, listener);
    }
}
