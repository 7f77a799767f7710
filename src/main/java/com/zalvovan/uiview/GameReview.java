/*
 * Runs a review prompt as one shared plug-in view. show takes the current activity and checks the
 * INTERNET permission, the session URLs and the game token. It then asks the server for review
 * settings and decides whether to open the ask dialog. The server reply becomes a
 * ReviewInformation, whose market link must resolve to an available intent, and a stored status
 * and open count per player and review version gate the prompt. The ask, reward and error dialogs
 * are kept in fields so lifecycle calls can resume, reconfigure or dismiss them. A canceled result
 * for the review request code leads to the reward dialog and onRewarded; any other result leads to
 * the error dialog.
 */
package com.zalvovan.uiview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.GameReviewDataManager;
import com.zalvovan.uiview.gamereview.GameReviewLog;
import com.zalvovan.uiview.gamereview.GameReviewNetwork;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReview implements IUIView {
    private static final String TAG = GameReview.class.getCanonicalName();
    private static final String VERSION = "1.1.1.4002.2";
    /**
     * onActivityResult acts only on results that carry this request code; results with other codes
     * are ignored.
     */
    public static final int GAME_REVIEW_REQUEST_CODE = 40407;
    /**
     * setLocation stores its location here and ignores the upper value. The field is static, so it
     * holds the last value set.
     */
    public static int GAME_REVIEW;

    /**
     * Holds the server's review texts, market link, background image and version. Each missing
     * string key becomes an empty string and a missing version becomes 0. The version is passed
     * with the player ID whenever a review status or count is loaded or saved.
     */
    public class ReviewInformation {
        public String title;
        public String description;
        public String buttonMarket;
        public String buttonOpinion;
        public String buttonLater1;
        public String buttonLater2;
        public String rewardTitle;
        public String rewardDesc;
        public String buttonClose;
        public String marketUrl;
        public String bgImgUrl;
        /**
         * Not read from JSON; it is filled in by the bitmap callback in showReview just before the
         * ask dialog opens.
         */
        public Bitmap bgImgBitmap;
        public long version;
        public String locale;

        public ReviewInformation(JSONObject json) {
            title = json.optString("title", "");
            description = json.optString("description", "");
            buttonMarket = json.optString("buttonMarket", "");
            buttonOpinion = json.optString("buttonOpinion", "");
            buttonLater1 = json.optString("buttonLater1", "");
            buttonLater2 = json.optString("buttonLater2", "");
            rewardTitle = json.optString("rewardTitle", "");
            rewardDesc = json.optString("rewardDesc", "");
            buttonClose = json.optString("buttonClose", "");
            // marketUrl arrives as a nested object, not a string, and is reduced to one link for
            // the configured market.
            marketUrl = getMarketUrl(json.optJSONObject("marketUrl"));
            bgImgUrl = json.optString("bgImgUrl", "");
            version = json.optLong("version", 0);
            locale = json.optString("locale", "");
        }

        private String getMarketUrl(JSONObject marketJson) {
            String url = "";
            String market = com.zalvovan.Configuration.getMarket();

            if (market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google")) {
                url = marketJson.optString("googlePackage");
                if (!url.contains("market://details?id=")) {
                    url = "market://details?id=" + url;
                }
            } else if (market.equalsIgnoreCase("onestore") || market.equalsIgnoreCase("tStore")) {
                url = marketJson.optString("tStorePackage");
            } else {
                Log.i(TAG, "Market not supported : " + market);
            }

            return url;
        }
    }


    private Activity activity = null;
    private GameReviewViewConfiguration configuration;
    private String reviewInfoUrl;
    private String reviewUrl;
    /**
     * Replaced on every successful server reply and read by the dialog code, which stores status
     * and counts under its version.
     */
    private ReviewInformation reviewInfo;
    private AskReviewDialog askReviewDialog;
    private RewardReviewDialog rewardReviewDialog;
    private ErrorReviewDialog errorDialog;

    private UIView.UIViewListener uiViewListener = null;
    /**
     * Player ID captured in initializeRewardReview; used, with the review version, as the key for
     * the stored status and open count.
     */
    private String pinId;

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int reason) {
    }

    @Override
    public void setLocation(int location, int upper) {
        // Only the location is kept. The upper value is not stored anywhere.
        GAME_REVIEW = location;
    }

    @Override
    public void show(int location, UIView.UIViewListener uiViewListener) {
        if (configuration == null) {
            configuration = new GameReviewViewConfiguration.Builder().build();
        }
        Activity activity = ActivityManager.getInstance().getActivity();
        showReview(activity, configuration, uiViewListener);
    }

    /**
     * Dismisses whichever dialogs exist but, unlike onDestroy, keeps the activity and listener
     * references.
     */
    @Override
    public void close() {
        if (null != askReviewDialog) {
            askReviewDialog.dismiss();
        }
        if (null != rewardReviewDialog) {
            rewardReviewDialog.dismiss();
        }
        if (null != errorDialog) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Forwards resume only to dialogs currently showing; dialogs that were created and later
        // dismissed are skipped.
        if (null != askReviewDialog && askReviewDialog.isShowing()) {
            askReviewDialog.onResume();
        }
        if (null != rewardReviewDialog && rewardReviewDialog.isShowing()) {
            rewardReviewDialog.onResume();
        }
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (null != askReviewDialog) {
            askReviewDialog.dismiss();
        }
        if (null != rewardReviewDialog) {
            rewardReviewDialog.dismiss();
        }
        if (null != errorDialog) {
            errorDialog.dismiss();
        }

        // With these cleared, showReviewDialog, showRewardReviewDialog and showErrorDialog return
        // early until show runs again.
        this.activity = null;
        this.uiViewListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null != askReviewDialog && askReviewDialog.isShowing()) {
            askReviewDialog.onConfigurationChanged();
        }
        if (null != rewardReviewDialog && rewardReviewDialog.isShowing()) {
            rewardReviewDialog.onConfigurationChanged();
        }
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GAME_REVIEW_REQUEST_CODE) {
            // A canceled result is treated as the user coming back from the review screen. The ask
            // dialog closes, the reward dialog opens, and the listener hears onRewarded at once,
            // before the reward dialog is dismissed.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Comeback : review popup");
                if (askReviewDialog.isShowing()) {
                    askReviewDialog.dismiss();
                }
                showRewardReviewDialog();

                if (null != uiViewListener) {
                    uiViewListener.onRewarded();
                }
            } else {
                showErrorDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onCreatedSession() {
        // Sends the new-version log at most once per change of the stored plug-in version, because
        // isNewVersion overwrites the stored value when it differs.
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (isNewVersion(context)) {
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            GameReviewLog.sendNewVersion(getClass().getSimpleName(), GameReview.VERSION, gameCode);
        }
    }

    /**
     * Returns true only when the stored version differs from VERSION, and saves VERSION in that
     * case, so later calls return false until VERSION changes again.
     */
    boolean isNewVersion(Context context) {
        boolean result = false;

        String version = GameReviewDataManager.getVersion(context);
        if (!version.equals(GameReview.VERSION)) {
            GameReviewDataManager.setVersion(context, GameReview.VERSION);
            result = true;
        }

        return result;
    }

    /**
     * Each failed check below reports onFailed and stops; only an opened ask dialog reports
     * onOpened. The network callback uses the listener passed in here, not the field, so onDestroy
     * clearing the field does not stop that callback from reporting.
     */
    private void showReview(final Activity activity, final GameReviewViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        if (null == activity) {
            Log.e(TAG, "Show review failed - Activity is null");
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }
            return;
        }

        this.activity = activity;
        this.uiViewListener = uiViewListener;

        // Also stores pinId, which every later status and count lookup uses.
        if (!initializeRewardReview(activity.getApplicationContext())) {
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }
            return;
        }

        SessionImpl sessionImpl = SessionImpl.getInstance();
        this.reviewInfoUrl = sessionImpl.getUrl("reviewInfoUrl");
        this.reviewUrl = sessionImpl.getUrl("reviewUrl");
        // Both URLs are needed: reviewInfoUrl for the settings request, and reviewUrl for the
        // reply link the ask dialog is given.
        if (null == reviewInfoUrl || null == reviewUrl) {
            Log.e(TAG, "GMC2 not contains review_info_url or review_url");
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }
        } else {
            // Of these two values only the game token is checked; the player ID goes to the
            // request as it is.
            String userNo = sessionImpl.getPlayerID();
            String gameCode = sessionImpl.getGameToken();
            if (null == gameCode) {
                Log.e(TAG, "gameToken is null");
                if (null != uiViewListener) {
                    uiViewListener.onFailed();
                }
                return;
            }
            String version = GameReview.VERSION;

            HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String response) {
                    Context context = activity.getApplicationContext();

                    if (result.isSuccess()) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != uiViewListener) {
                                uiViewListener.onFailed();
                            }
                            return;
                        }

                        // A missing errorCode reads as -1, so only an explicit 0 counts as
                        // success.
                        int errorCode = json.optInt("errorCode", -1);
                        String message = json.optString("errorMessage", "");

                        if (errorCode == 0) {
                            reviewInfo = new ReviewInformation(json);

                            boolean isUsable = true;
                            String market = com.zalvovan.Configuration.getMarket();
                            if (market.equalsIgnoreCase("googleplay")
                                    || market.equalsIgnoreCase("google")) {
                                String packageName = reviewInfo.marketUrl.replace("market://details?id=", "");
                                if (TextUtils.isEmpty(packageName)) {
                                    isUsable = false;
                                }
                            }
                            if (isUsable && !Utils.isAvailableIntent(context, reviewInfo.marketUrl)) {
                                isUsable = false;
                            }

                            if (!isUsable) {
                                Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");
                                if (null != uiViewListener) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }

                            int accessCount = json.optInt("accessCount", 0);
                            // The server must send open as true; a missing flag counts as closed.
                            boolean open = json.optBoolean("open", false);
                            if (!open) {
                                Log.w(TAG, "Not Opend : Please check your game config");
                                if (null != uiViewListener) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }

                            // Status 3 is what the reward dialog's dismiss listener stores.
                            // Statuses 2 and 3 both end the flow with onFailed before any count is
                            // touched.
                            int reviewStatus = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);

                            if (reviewStatus == 2) {
                                Log.d(TAG, "User clicked \"Do not show review\"");
                                if (null != uiViewListener) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }
                            if (reviewStatus == 3) {
                                Log.d(TAG, "User already rewarded");
                                if (null != uiViewListener) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }

                            final int askReviewOpenCount = GameReviewDataManager.loadReviewCount(context, pinId, reviewInfo.version);
                            // The dialog opens on the first access and then on every
                            // accessCount-th one. For example, with accessCount 3 it shows at
                            // counts 0, 3 and 6. An accessCount of 0 shows it only on the first
                            // access.
                            if ((askReviewOpenCount == 0 || (accessCount != 0 && (askReviewOpenCount % accessCount) == 0))) {
                                // The bitmap callback ignores its error code, so the dialog opens
                                // even when the image fetch fails, with whatever bitmap is
                                // delivered.
                                GameReviewNetwork.getBitmap(activity.getApplicationContext(), reviewInfo.bgImgUrl,
                                        new GameReviewNetwork.GetBitmapListener() {
                                            @Override
                                            public void onGet(int errorCode, Bitmap bitmap) {
                                                reviewInfo.bgImgBitmap = bitmap;
                                                showReviewDialog(askReviewOpenCount, configuration);
                                            }
                                        });
                            } else {
                                // Skipped accesses still advance the count. With accessCount 3,
                                // stored counts 1 and 2 are skipped and saved as 2 and 3, so the
                                // next access opens the dialog.
                                GameReviewDataManager.saveReviewCount(context, pinId, reviewInfo.version, askReviewOpenCount + 1);
                                Log.d(TAG, "Server Access Count : " + accessCount + " review open Count : " + askReviewOpenCount);
                                if (null != uiViewListener) {
                                    uiViewListener.onFailed();
                                }
                            }

                        } else {
                            Log.e(TAG, "CustomerSupport error code : " + errorCode + ", server error message : " + message);
                            if (null != uiViewListener) {
                                uiViewListener.onFailed();
                            }
                        }
                    } else {
                        if (null != uiViewListener) {
                            uiViewListener.onFailed();
                        }
                    }
                }
            };

            GameReviewNetwork.requestGoodReview(this.reviewInfoUrl, userNo, gameCode, version, listener);
        }
    }

    /**
     * Returns false, with only a log, when the INTERNET permission is missing; otherwise it
     * records the current player ID in pinId and returns true.
     */
    private boolean initializeRewardReview(Context context) {
        if (false == Utils.checkPermission(context, Manifest.permission.INTERNET)) {
            StringBuffer buffer = new StringBuffer()
                    .append("Permission Denied\n")
                    .append("Please Check AndroidManifest\n")
                    .append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
            Log.e(TAG, buffer.toString());
            return false;
        }

        pinId = SessionImpl.getInstance().getPlayerID();

        return true;
    }

    /**
     * Returns without notifying the listener if onDestroy or a dismiss listener cleared the
     * activity while the bitmap was loading. All dialog work runs on the UI thread.
     */
    private void showReviewDialog(final int askReviewOpenCount, final GameReviewViewConfiguration configuration) {
        final Activity activity = this.activity;
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                askReviewDialog = new AskReviewDialog(activity, configuration);
                askReviewDialog.setReviewInformation(reviewInfo);

                // This local copy shadows the field and is read once, when the runnable runs.
                String pinId = GameReview.this.pinId;
                askReviewDialog.setPinId(pinId);

                String gameCode = com.zalvovan.Configuration.getGameCode();
                // The reply link is reviewUrl, then /reply/, the game code and a fixed 99; for
                // reviewUrl R and game code G it is R/reply/G/99.
                StringBuffer buffer = new StringBuffer()
                        .append(reviewUrl)
                        .append("/reply/")
                        .append(gameCode)
                        .append("/")
                        .append(99);
                askReviewDialog.setReviewUrl(buffer.toString());

                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The checks run in this order, so the first matching flag wins. Later,
                        // close and a plain back press report onClosed; a market click, or a
                        // dismiss after the review was sent, reports nothing here.
                        if (askReviewDialog.getIsUserClickLater()) {
                            Log.i(TAG, "User clicked later button");
                            if (null != uiViewListener)
                                uiViewListener.onClosed();
                        } else if (askReviewDialog.getIsUserClickClose()) {
                            Log.i(TAG, "User clicked close button");
                            if (null != uiViewListener)
                                uiViewListener.onClosed();
                        } else if (askReviewDialog.getIsUserClickMarket()) {
                            Log.i(TAG, "User clicked market button");
                        } else if (!askReviewDialog.getIsSendReview()) {
                            Log.i(TAG, "User clicked backpressed button");
                            if (null != uiViewListener)
                                uiViewListener.onClosed();
                        }
                    }
                };
                askReviewDialog.setOnDismissListener(listener);
                askReviewDialog.show();
                GameReviewLog.showReviewView();

                // The count is saved after the dialog shows, so the next access sees
                // askReviewOpenCount + 1; a first showing at 0 stores 1.
                GameReviewDataManager.saveReviewCount(activity.getApplicationContext(), pinId, reviewInfo.version, askReviewOpenCount + 1);

                if (null != uiViewListener) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Dismissing the reward dialog stores status 3 for this player and version, which blocks later
     * prompts in showReview. It then reports onClosed and clears the activity and listener.
     */
    private void showRewardReviewDialog() {
        if (null == activity) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (null == activity) {
                            return;
                        }

                        Log.i(TAG, "User clicked : rewardReView Button");
                        GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, 3);

                        if (null != uiViewListener) {
                            uiViewListener.onClosed();
                        }

                        activity = null;
                        uiViewListener = null;
                    }
                };
                rewardReviewDialog = new RewardReviewDialog(activity, reviewInfo);
                rewardReviewDialog.setOnDismissListener(listener);
                rewardReviewDialog.show();
            }
        });
    }

    /**
     * Shown for any non-canceled review result. The dialog is not cancelable, so onClosed comes
     * only from its dismiss. No review status is stored, so later show calls are not blocked by
     * this outcome.
     */
    private void showErrorDialog() {
        if (null == activity) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Log.d(TAG, "User clicked : error reward confirm Button");

                        if (null != uiViewListener) {
                            uiViewListener.onClosed();
                        }

                        activity = null;
                        uiViewListener = null;
                    }
                };
                errorDialog = new ErrorReviewDialog(activity);
                errorDialog.setCancelable(false);
                errorDialog.setOnDismissListener(listener);
                errorDialog.show();
                GameReviewLog.rewardFail();
            }
        });
    }

    /**
     * Private, so the only instance comes from getInstance; it logs the plug-in version once, when
     * that instance is made.
     */
    private GameReview() {
        android.util.Log.i(TAG, "[Plug-in Version] GameReview : " + VERSION);
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class GameReviewHolder {
        static final GameReview instance = new GameReview();
    }

    public static GameReview getInstance() {
        return GameReviewHolder.instance;
    }

    /**
     * Stores the configuration on the shared instance, and show uses it on its next call. Passing
     * null makes show build defaults again.
     */
    public static void setViewConfiguration(GameReviewViewConfiguration viewConfiguration) {
        GameReview.getInstance().configuration = viewConfiguration;
    }

}
