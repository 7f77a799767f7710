/*
 * Shows an exit dialog as a plugin view and decides what a confirming click does. Session
 * callbacks keep the dialog's data current. Signing in, or any session update other than a
 * disconnected channel, fetches the data from the network, stores its "exitView" object and
 * downloads its game image into app file storage on a separate thread. Initializing the session
 * resets the data to empty. show() builds a new ExitDialog on the UI thread from whatever data is
 * stored at that moment. Its click handler either closes the dialog and notifies the caller's
 * listener, or, without a listener, finishes the activity or sends the user home and kills the
 * process.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.exit.ExitDialog;
import com.zalvovan.uiview.exit.ExitNetwork;
import com.zalvovan.util.CookieHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Exit implements IUIView {
    /**
     * Holds the base from setLocation; the upper argument is ignored.
     */
    public static int EXIT = 0;

    private static final String TAG = Exit.class.getName();

    public static Exit getInstance() {
        return ExitHolder.instance;
    }

    /**
     * The holder class is loaded only on the first getInstance call, and the JVM initializes it
     * once, so every caller shares one Exit.
     */
    private static class ExitHolder {
        static final Exit instance = new Exit();
    }

    /**
     * Stays null until showExit's UI-thread task runs. Each show replaces it with a new dialog.
     */
    private ExitDialog exitDialog;
    /**
     * Written by the network callback and read on the UI thread when a dialog is built. Until a
     * fetch succeeds, the dialog receives "{}".
     */
    private JSONObject exitView = new JSONObject();
    /**
     * Public and static, so other code can switch the no-listener path. When false, the click only
     * finishes the current activity and the process keeps running.
     */
    public static boolean isExitViewProcessKill = true;

    private static final String VERSION = "1.0.0";

    private Exit() {
        android.util.Log.i(TAG, "[Plug-in Version] Exit : " + VERSION);
    }

    @Override
    public void setLocation(int base, int upper) {
        EXIT = base;
    }

    /**
     * location is not used. Whether the listener is null decides between the app-exit path and the
     * close-and-notify path.
     */
    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        showExit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    final Activity activity = ActivityManager.getInstance().getActivity();
                    Log.v(TAG, "isExitViewProcessKill : " + isExitViewProcessKill);
                    if (!isExitViewProcessKill) {
                        activity.finish();
                        return;
                    }
                    // Starts the home screen as a new task, so the user leaves the app before the
                    // process is killed below.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    activity.startActivity(intent);
                    // Give the home screen a moment to appear before the process is killed
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).start();
                } else {
                    // Dismisses the dialog before the listener runs, so the listener never sees it
                    // still on screen.
                    close();
                    listener.onClosed();
                }
            }
        });
    }

    @Override
    public void close() {
        // If no dialog has been shown yet, this logs an error and returns. Otherwise it dismisses
        // the dialog only while it is showing.
        if (exitDialog == null) {
            Log.e(TAG, "exitDialog is null");
            return;
        }

        if (exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Dismisses unconditionally, unlike close, whenever a dialog was ever created.
     */
    @Override
    public void onDestroy() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onInitializedSession() {
        // Clears data from the previous session so a show before the next fetch does not display
        // it.
        exitView = new JSONObject();
    }

    @Override
    public void onCreatedSession() {
    }

    @Override
    public void onSignedSession() {
        requestExitViewInfo();
    }

    @Override
    public void onUpdatedSession(int reason) {
        // A disconnected channel (reason 2) needs no exit view refresh
        if (reason != SessionImpl.UPDATE_DISCONNECTED_CHANNEL) {
            requestExitViewInfo();
        }
    }

    /**
     * The activity and "gameInfoUrl" are read on the calling thread. Cookie setup and dialog
     * creation then run on the UI thread, so exitView is read when the task runs, not when show is
     * called.
     */
    private void showExit(final View.OnClickListener onClickListener) {
        SessionImpl session = SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();
        final String gameInfoUrl = session.getUrl("gameInfoUrl");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The session cookies are installed before the dialog is created so that content
                // the dialog loads can use them.
                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                exitDialog = new ExitDialog(activity, onClickListener, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, exitView.toString(), gameInfoUrl);
                exitDialog.show();
            }
        });
    }

    /**
     * The request uses the session's "marblePopUrl" and player ID. The answer is handled in the
     * listener below.
     */
    private void requestExitViewInfo() {
        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // A failed result leaves the previously stored exitView in place.
                if (true == result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // exitView is replaced before "game" is read. If "game" is missing, the
                        // JSONException skips only the image download and the new data is still
                        // used by later shows.
                        exitView = jsonObject.getJSONObject("exitView");

                        JSONObject gameObject = exitView.getJSONObject("game");
                        final String imgUrl = gameObject.optString("imgUrl");
                        // The download blocks, so it runs on its own thread, whatever thread the
                        // answer arrived on.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveBitmapFromUrl(imgUrl);
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        SessionImpl session = SessionImpl.getInstance();
        ExitNetwork.requestExitViewInfo(
                ActivityManager.getInstance().getApplicationContext(),
                session.getUrl("marblePopUrl"),
                session.getPlayerID(),
                listener
        );
    }

    /**
     * Caches the image under the URL's last path segment in the app files directory. Example:
     * ".../img/pic.png" gives "pic.png", downloaded first to "pic.pngtemp". If a file with that
     * name already exists, the download is skipped and the method returns true.
     */
    private boolean saveBitmapFromUrl(String imageUrl) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        StringBuffer resultLog = new StringBuffer();
        resultLog.append("preLoading UiView imageUrl\n");
        resultLog.append(imageUrl);
        resultLog.append("\n");

        String[] filepaths = imageUrl.split("/");
        String filename = filepaths[filepaths.length - 1];
        String temp = filename + "temp";

        File newSave = new File(context.getFilesDir(), filename);
        File tempFile = new File(context.getFilesDir(), temp);

        if (newSave != null && newSave.exists()) {
            resultLog.append("preLoading UiView image is already cached\n");
            resultLog.append("preLoading UiView End");
            Log.v(TAG, resultLog.toString());
            return true;
        }

        if (true == saveBitmapToFile(imageUrl, newSave, tempFile)) {
            resultLog.append("preLoading webViewPopUp image cache completed\n");
            Log.v(TAG, resultLog.toString());
            return true;
        }

        // After a failed download, removes any file under the final name so a later call tries
        // again instead of treating it as cached.
        if (newSave != null && newSave.exists()) {
            newSave.delete();
        }

        Log.v(TAG, resultLog.toString());
        return false;
    }

    /**
     * Copies the stream in 2048-byte chunks into the temp file, then renames it to the final name,
     * so the final name appears only after the copy completes. A malformed URL or an I/O error
     * during open, read or write returns false.
     */
    private boolean saveBitmapToFile(String imageUrl, File newSave, File tempFile) {
        try {
            URL url = new URL(imageUrl);
            InputStream is = url.openStream();
            OutputStream os = new FileOutputStream(tempFile);

            byte[] buffer = new byte[2048];
            int length;

            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }

            is.close();
            os.close();

            if (tempFile != null && tempFile.canRead() == true) {
                boolean isSuccess = tempFile.renameTo(newSave);
                if (isSuccess == true) {
                    tempFile.delete();
                }
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
