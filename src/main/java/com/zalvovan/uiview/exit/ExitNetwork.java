/*
 * Fetches the exit-dialog configuration with a GET request, and loads promotion images through a
 * file cache in the app's files directory. Each cache file is named after the last path segment of
 * the image URL. getBitmap returns a cached image at once. Otherwise it starts an asynchronous
 * download, which saves the image to that file and then notifies the listener.
 */
package com.zalvovan.uiview.exit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ExitNetwork {
    private final static String TAG = ExitNetwork.class.getName();

    public interface GetBitmapListener {
        /**
         * 이미지를 가져오면 호출하는 메소드
         * @param result request에 대한 응답. 네트워크 통신결과
         * @param bitmap bitmap 이미지
         */
        void onGet(int result, Bitmap bitmap);
    }

    public static void requestExitViewInfo(Context context, String popupInfoUrl, String userId, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "Request popupInfo");

        StringBuffer url = new StringBuffer();
        // The parameters are appended exactly as given, and the query always ends with
        // "&platform=NMP".
        url.append(popupInfoUrl)
                .append("?gameCode=").append(Configuration.getGameCode())
                .append("&version=").append(Utils.getAppVersion(context))
                .append("&market=").append(Configuration.getMarket())
                .append("&userId=").append(userId)
                .append("&platform=NMP");

        HttpAsyncTask popupInfoTask = new HttpAsyncTask(url.toString(), "GET");
        // No extra parameters are passed. The response reaches the caller only through
        // httpAsyncTaskListener.
        popupInfoTask.execute(new HashMap<String, String>(), httpAsyncTaskListener);
    }

    /**
     * 호출을 받을 URL 주소로 응답을 받아 bitmap 형태로 반환한다.
     *
     * @param context 어플리케이션 컨텍스트
     * @param url bitmap을 받을 url 주소
     */
    public static Bitmap getBitmap(Context context, String url, final GetBitmapListener getBitmapListener) {
        // url의 마지막 경로를 파일명으로 사용한다.
        int extIdx = url.lastIndexOf('/');
        // For example, ".../img/a.png" gives "a.png". Two URLs that share a last segment therefore
        // share a single cache file.
        String fileName = url.substring(extIdx + 1);

        File cache = new File(context.getFilesDir(), fileName);
        if (cache != null && cache.exists()) {
            Bitmap img = BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName);
            // A cache hit still reports -1 with no bitmap, so callers must take the image from the
            // return value.
            getBitmapListener.onGet(-1, null);
            return img;
        }

        // On a miss this returns null at once. The image arrives later, through the listener only.
        requestBitmap(context, url, getBitmapListener);
        return null;
    }

    private static void requestBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener){
        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
            @Override
            public void onReceive(Result result, Bitmap bitmap) {
                // On success the bitmap is cached and then reported with 0. On failure the
                // listener gets -1 and null.
                if (true == result.isSuccess()) {
                    int extIdx = url.lastIndexOf('/');
                    String fileName = url.substring(extIdx + 1);
                    saveBitmapToFile(context, fileName, bitmap);

                    getBitmapListener.onGet(0, bitmap);

                } else {
                    getBitmapListener.onGet(-1, null);
                }
            }
        });
    }

    private static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {
        File file;

        try {
            file = new File(context.getFilesDir(), fileName);
            OutputStream outStream = new FileOutputStream(file);
            // The file is always written as JPEG at quality 100, whatever its name's extension.
            // BitmapFactory reads it back by its content.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();

        } catch (Exception e) {
            // A write failure is printed and leaves no cache file, so the next call downloads
            // again.
            e.printStackTrace();
        }
    }
}
