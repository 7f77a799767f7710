package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class GameReviewNetwork {
    private static final String TAG = GameReviewNetwork.class.getName();

    public interface GetBitmapListener {
        /**
         * @param errorCode 0 when the image arrived or was cached, -1 otherwise
         * @param bitmap the image, or null
         */
        void onGet(int errorCode, Bitmap bitmap);
    }

    /**
     * GET [url]?userNo=..&gameToken=..&version=..&gameCode=.. answers the review information:
     * {"errorCode":0,"open":true,"accessCount":n,"version":v,"marketUrl":{..},"title":..}.
     */
    public static void requestGoodReview(String url, String userNo, String gameToken, String version, HttpAsyncTask.HttpAsyncTaskListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("userNo", userNo);
        parameters.put("gameToken", gameToken);
        parameters.put("version", version);
        parameters.put("gameCode", Configuration.getGameCode());
        Log.d(TAG, "requestGoodReview : " + url);

        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.execute(parameters, listener);
    }

    /**
     * Always answers the listener once: with the cached file, with the downloaded image (then
     * cached under the URL's last path segment), or with null when there is no URL or the
     * download failed.
     */
    public static void getBitmap(Context context, final String url, final GetBitmapListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onGet(-1, null);
            return;
        }

        final File cache = new File(context.getFilesDir(), url.substring(url.lastIndexOf('/') + 1));
        if (cache.exists()) {
            listener.onGet(0, BitmapFactory.decodeFile(cache.getPath()));
            return;
        }

        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
            @Override
            public void onReceive(Result result, Bitmap bitmap) {
                if (result.isSuccess() && bitmap != null) {
                    try {
                        OutputStream out = new FileOutputStream(cache);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onGet(0, bitmap);
                } else {
                    listener.onGet(-1, null);
                }
            }
        });
    }
}
