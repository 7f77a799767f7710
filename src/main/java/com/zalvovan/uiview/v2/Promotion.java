/*
 * Shows server-chosen promotion pages in a dialog and keeps the per-player state that decides
 * which pages may appear. When a session signs in, the player's stored skip count, end dates and
 * open history are loaded. Popup info is then requested once, to preload image pages (HTML whose
 * img sources are downloaded and rewritten to local files) and to map each location to its seq
 * numbers; popupStatus moves to 1 and then to 2, or back to 0 on failure. showWebView passes a
 * series of gates and parks itself as a retry on the session queue or the popup-info queue until
 * both loads finish. It then requests the views for one location with their open history, filters
 * them by day, cache and heap size, and opens a PromotionDialog on the main thread. Deep links
 * under /show, /close, /callback and /purchaseResult drive the same request, history and dialog
 * steps, and the close log reads back what was shown through showUrlMap and currentLocation.
 */
package com.zalvovan.uiview.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDeepLinkManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;
import com.zalvovan.uiview.v2.promotion.PromotionLog;
import com.zalvovan.uiview.v2.promotion.PromotionNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, reached through getInstance, acts both as the UI view plugin and as
 * the deep link handler, so state set on one path (configuration, dialog, callbacks, histories) is
 * seen by the other.
 */
public class Promotion implements IUIView, IDeepLink {

    private static final String TAG = Promotion.class.getName();

    /**
     * Compared with the stored value in isNewVersion; a mismatch is what triggers the new-version
     * count in onCreatedSession.
     */
    public static final String VERSION = "2.1.0.4007.11";

    /**
     * Thirty days in milliseconds. The 1000l makes the last multiply long: 30*24*60*60 is
     * 2,592,000 as an int, and times 1000 gives 2,592,000,000, which is beyond the int range and
     * fits only because of the long operand.
     */
    private static long HISTORY_RETENTION_PERIOD = 30 * 24 * 60 * 60 * 1000l;

    /**
     * Location ids, all zero until setLocation runs. MAIN, EVENT and ETC are consecutive from the
     * base, and PROMOTION_UPPER bounds the range the /show deep link accepts.
     */
    public static int PROMOTION_BASE;
    public static int MAIN;
    public static int EVENT;
    public static int ETC;
    public static int PROMOTION_UPPER;

    /**
     * Maps each location id to the seq numbers seen for it. preLoading replaces the whole map and
     * show responses add to it. Its lists choose which histories go out with a view request.
     */
    private Map<Integer, List<Integer>> webViewSeqMap;
    /**
     * Maps a seq (as a string key) to that promotion's endDate in milliseconds. It is restored per
     * player at sign-in, filled by preLoading, and pruned and saved by removeExpiredPromotion.
     */
    private JSONObject webViewEndDates;
    /**
     * Maps a seq (as a string key) to a JSONArray of exposedDate values, one per time that
     * promotion was shown. It is sent back with each view request and persisted per player.
     */
    private JSONObject webViewHistorys;

    /**
     * Null until setViewConfiguration or the first show, when a default is built. Each show works
     * on a copy, so the stroke and dim values sent by the server never change this object.
     */
    private PromotionViewConfiguration configuration;
    /**
     * The dialog currently alive, if any. Its dismiss listener sets this back to null, so every
     * lifecycle method checks for null first.
     */
    private PromotionDialog promotionDialog;
    /**
     * The wrapper listener from the last showWebView dialog. The /callback deep link calls its
     * onClosed, and that same onClosed clears it.
     */
    private UIView.UIViewListener savedListener;

    /**
     * 0 means popup info is not loaded or the last load failed, 1 means a load is in flight, and 2
     * means it is loaded. The HTTP callback writes it from another thread, hence volatile;
     * showWebView reads it to decide whether to wait, start a load or proceed.
     */
    private volatile int popupStatus;
    /**
     * True from the moment showWebView passes its gates until the dialog closes or a step fails.
     * While it is set, a fresh (non-retry) showWebView call is refused.
     */
    private volatile boolean isCalledPromotion;
    /**
     * Holds showWebView retries that wait on the popup info load. The callback in
     * requestPromotionViewInfoForLoadImage empties it after setting popupStatus.
     */
    private volatile Queue<Runnable> queue;

    /**
     * Maps a location id to the exact list handed to the dialog. It is written on the main thread
     * in showPromotionDialog and read by getWebViewData for the close log.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<JSONObject>> showUrlMap;
    /**
     * The callback query value of the last /show deep link, readable through getCallback. It is
     * cleared when that dialog closes or when /close arrives.
     */
    private String callbackKit;
    /**
     * Location of the most recently opened dialog; getWebViewData searches only this location's
     * list.
     */
    private int currentLocation;

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches this class,
     * with no explicit locking.
     */
    private static class PromotionHolder {
        static final Promotion instance = new Promotion();
    }

    /**
     * Private, so the holder's instance is the only one. It starts with empty histories and
     * popupStatus 0 until a session signs in and loads popup info.
     */
    private Promotion() {
        webViewSeqMap = new HashMap<>();
        webViewEndDates = new JSONObject();
        webViewHistorys = new JSONObject();

        Log.i(TAG, "[Plug-in Version] Promotion : " + VERSION);

        popupStatus = 0;
        isCalledPromotion = false;
        queue = new LinkedList<Runnable>();
        showUrlMap = new HashMap<>();
        currentLocation = 0;
    }

    @Override
    public void setLocation(int base, int upper) {
        // Derives the three built-in locations from base. With base 100 and upper 110, MAIN is
        // 100, EVENT 101 and ETC 102, and /show accepts 100 through 110 inclusive.
        PROMOTION_BASE = base;
        MAIN = PROMOTION_BASE;
        EVENT = PROMOTION_BASE + 1;
        ETC = PROMOTION_BASE + 2;
        PROMOTION_UPPER = upper;
    }

    public static Promotion getInstance() {
        return PromotionHolder.instance;
    }

    @Override
    public void show(final int webViewLocation, final UIView.UIViewListener showViewListener) {
        // 게임에서 설정한 configuration 값이 없을 경우 default 값으로 설정한다.
        if (configuration == null) {
            // With complete false this is a first call: the in-progress check applies, while the
            // session and popup-info readiness checks are deferred to the queued retries.
            configuration = new PromotionViewConfiguration.Builder().build();
        }

        showWebView(webViewLocation, configuration, showViewListener, false);
    }

    /**
     * 프로모션 설정 값 설정
     *
     * @param configuration PromotionViewConfiguration 설정 객체
     */
    public static void setViewConfiguration(PromotionViewConfiguration configuration) {
        String logStr = "Parameters\n"
                +"configuration : "+configuration;

        com.zalvovan.Log.APICalled("void Promotion.setViewConfiguration()",logStr);
        com.zalvovan.Log.d(TAG,logStr);

        // Static so it can be called before any show. The object is stored as given, and each
        // dialog later works on its own copy.
        getInstance().configuration = configuration;
    }

    @Override
    public void close() {
        // dialog가 열러있다면 닫는다.
        if (promotionDialog != null && promotionDialog.isShowing()) {
            // closeAll runs only while the dialog is showing; a dialog that exists but is hidden
            // is left alone here, unlike in onDestroy.
            promotionDialog.closeAll();
        }
    }

    @Override
    public void onCreatedSession() {
        /* Promotion_v2 서버 카운트 발송 */
        Context context = ActivityManager.getInstance().getApplicationContext();
        // isNewVersion stores the current VERSION as a side effect, so the count goes out only on
        // the first session after the stored version changes.
        if (isNewVersion(context))
            PromotionLog.sendNewVersion("Promotion_v2", VERSION, ConfigurationImpl.getInstance().getGameCode());
    }

    @Override
    public void onInitializedSession() {
        // Resets the show state for a fresh session. The queue is replaced, so retries still
        // parked in the old one are dropped; the seq map, end dates and histories stay until
        // sign-in and the next preload reload them.
        popupStatus = 0;
        isCalledPromotion = false;
        queue = new LinkedList<Runnable>();
        showUrlMap = new HashMap<>();
        currentLocation = 0;
    }

    @Override
    public void onSignedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String playerID = SessionImpl.getInstance().getPlayerID();
        long skipCount = PromotionDataManager.getSkipCount(context, playerID);
        // Each sign-in adds one to the player's stored skip count. showWebView refuses MAIN while
        // that count is at or below the skipCount setting, so a count going from 3 to 4 here is
        // the first to pass a setting of 3.
        PromotionDataManager.setSkipCount(context, playerID, ++skipCount);

        try {
            // Stored end dates and histories are JSON text per player. Text that does not parse
            // falls back to an empty object, so later put, has and remove calls still work.
            String endDate = PromotionDataManager.getEndDate(context, playerID);
            webViewEndDates = new JSONObject(endDate);
            com.zalvovan.Log.d(TAG, "[ViewStatus] webViewEndDates : " + webViewEndDates.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            webViewEndDates = new JSONObject();
        }

        try {
            String records = PromotionDataManager.getOpenHistory(context, playerID);
            webViewHistorys = new JSONObject(records);
            com.zalvovan.Log.d(TAG, "[ViewStatus] webViewHistorys : " + webViewHistorys.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            webViewHistorys = new JSONObject();
        }

        /* 회원인증 후 프로모션 이미지 preLoading */
        requestPromotionViewInfoForLoadImage();
    }

    @Override
    public void onUpdatedSession(int reason) {
        // 갱신 사유 3, 4: skip count를 설정된 값보다 크게 올린다.
        if (reason == SessionImpl.UPDATE_COPIED_PLAYER || reason == SessionImpl.UPDATE_LOADED_CHANNEL_PLAYER) {
            String skipCountStr = SessionImpl.getInstance().getUrl("skipCount");
            // skipCount is read from the session's url table. An empty value keeps 3, and text
            // that does not parse or is negative is reset to 3. showWebView repeats this rule, so
            // the two must change together.
            int skipCount = 3;
            if (!TextUtils.isEmpty(skipCountStr)) {
                try {
                    skipCount = Integer.parseInt(skipCountStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    skipCount = 3;
                }

                if (skipCount < 0) {
                    skipCount = 3;
                }
            }

            Context context = ActivityManager.getInstance().getApplicationContext();
            long count = PromotionDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
            count = count <= skipCount ? (skipCount + 1) : count + 1;
            PromotionDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), count);
        }

        /* 갱신 사유 1, 2: 프로모션 이미지 preLoading */
        if (reason == SessionImpl.UPDATE_CONNECTED_CHANNEL || reason == SessionImpl.UPDATE_DISCONNECTED_CHANNEL) {
            // A channel connect or disconnect reloads popup info, which rebuilds the seq map and
            // preloads pages again; the reload is skipped if a load is already in flight.
            requestPromotionViewInfoForLoadImage();
        }
    }

    @Override
    public void onResume() {
        // dialog가 열러있다면 resume시 각 web view에 resume 시킨다.
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.onResume();
        }
    }

    @Override
    public void onStop() {}

    @Override
    public void onPause() {
        // dialog가 열러있다면 pause 시 각 web view에 pause시킨다.
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // popup dismiss
        if (promotionDialog != null) {
            // Unlike close, this tears the dialog down even when it is not showing, because the
            // activity is being destroyed.
            promotionDialog.closeAll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 가로/세로 화면 전환 때 사용
        if (promotionDialog != null && promotionDialog.isShowing()) {
            // Rotation is passed on only to a visible dialog.
            promotionDialog.onConfigurationChanged();
        }
    }

    private void showAlertDialog(Activity activity, String code) {
        try {
            // Shows a generic error message with the code appended in brackets. Both strings are
            // looked up by resource name, and a Resources.NotFoundException from that lookup is
            // swallowed, leaving no alert on screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_promotion_v2_unexpected_error"));
            String okString = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_promotion_v2_confirm"));
            builder.setMessage(message + " [" + code + "]");
            builder.setPositiveButton(okString, null);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeepLink(Uri uri) {
        // Dispatches on the URI path alone. Without an activity no alert can be shown, so that
        // case only logs. Every other rejection shows an alert carrying a code for its cause.
        com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5210100");
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            com.zalvovan.Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5210101");
            return;
        }

        switch (path) {
            case "/show": {
                // location, callback and close are raw query values. A missing or non-numeric
                // location makes parseInt throw NumberFormatException, which is caught below and
                // answered with the same code as an out-of-range location.
                String locationStr = uri.getQueryParameter("location");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");
                com.zalvovan.Log.d(TAG, "/show location: " + locationStr + ", callback: " + callback + ", close: " + close);

                try {
                    final int location = Integer.parseInt(locationStr);
                    // Inclusive range check against the ids from setLocation. Before setLocation
                    // runs, both bounds are 0, so only location 0 passes.
                    if (location < PROMOTION_BASE || location > PROMOTION_UPPER) {
                        com.zalvovan.Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5211101");
                        return;
                    }
                    // A session without a game token counts as not signed in and is refused.
                    if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                        com.zalvovan.Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-5210001");
                        return;
                    }

                    // Only seqs that already have a history array are sent: for the others
                    // getJSONArray throws and the catch skips that seq. The callback captures seqs
                    // and adds newly returned seqs to this same list.
                    final List<Integer> seqs = webViewSeqMap.get(location);
                    JSONArray array = new JSONArray();
                    if (seqs != null) {
                        for (int seq : seqs) {
                            try {
                                JSONObject data = new JSONObject();
                                JSONArray histroys = webViewHistorys.getJSONArray(String.valueOf(seq));

                                data.put("seq", seq);
                                data.put("dates", histroys);
                                array.put(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    requestPromotionViewInfo(location, array, new HttpAsyncTask.HttpAsyncTaskListener() {

                        @Override
                        public void onReceive(Result result, String response) {
                            // Runs on the HTTP callback; the dialog itself is opened later on the
                            // main thread through showPromotionDialog.
                            if (result.isSuccess()) {
                                ArrayList<JSONObject> showUrls = new ArrayList<>();
                                JSONObject koreaView = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int resCode = jsonObject.getInt("resCode");
                                    // A nonzero resCode leaves showUrls empty, so open fails and
                                    // the alert reports the open failure rather than a fetch
                                    // error.
                                    if (resCode == 0) {
                                        JSONObject webViewInfo = jsonObject.getJSONObject("webView");
                                        koreaView = webViewInfo;
                                        JSONArray webViews = webViewInfo.getJSONArray("webViews");
                                        if (webViews != null) {
                                            for (int i = 0; i < webViews.length(); i++) {
                                                JSONObject webView = webViews.getJSONObject(i);
                                                showUrls.add(webView);

                                                // Each returned seq is recorded under this location,
                                                // so its history goes out with the next request.
                                                int webViewSeq = webView.getInt("seq");
                                                if (seqs != null) {
                                                    if (!seqs.contains(webViewSeq))
                                                        seqs.add(webViewSeq);
                                                } else {
                                                    List<Integer> viewSeqList = new ArrayList<>();
                                                    viewSeqList.add(webViewSeq);

                                                    webViewSeqMap.put(location, viewSeqList);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // adtControl true skips the today-transaction check, so a deep
                                // link can show a promotion that showWebView would hide for the
                                // day. The location, cache and heap checks still apply.
                                List<JSONObject> promotionList = getAvailablePromotionList(location, showUrls, true);
                                if (!open(promotionList)) {
                                    com.zalvovan.Log.d(TAG, "WebViewPopup failed");
                                    isCalledPromotion = false;

                                    showAlertDialog(activity, "-5211103");
                                    return;
                                }

                                // 게임에서 설정한 configuration 값이 없을 경우 default 값으로 설정한다.
                                if (configuration == null) {
                                    configuration = new PromotionViewConfiguration.Builder().build();
                                }

                                // Stored before the dialog exists, so getCallback returns it while
                                // the dialog is up. It is cleared in the dialog's onClosed and by
                                // /close.
                                callbackKit = callback;

                                // The close deep link starts right away, before the dialog is
                                // shown, not when the dialog closes.
                                if (!TextUtils.isEmpty(close)) {
                                    com.zalvovan.Log.d(TAG, "start close deeplink.");
                                    PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.getCloseUri(close));
                                }

                                if (koreaView != null) {
                                    // When exposedDate is positive, it is appended to the history
                                    // of each promotion about to be shown, and the history is
                                    // saved.
                                    long exposedDate = koreaView.optLong("exposedDate");
                                    if (exposedDate > 0)
                                        renewViewHistory(promotionList, exposedDate);
                                }

                                // configuration 기본 적용
                                PromotionViewConfiguration configuration = Promotion.this.configuration.copy();

                                // 클라이언트로 내려오는 stroke color와 dim 설정 적용
                                if (koreaView != null) {
                                    // A missing strokeColor is still passed on, as optString's
                                    // default. useDim overrides the copied value only on Y or N in
                                    // any letter case; any other value keeps it.
                                    String strokeColor = koreaView.optString("strokeColor");
                                    String useDim = koreaView.optString("useDim");
                                    configuration.setStrokeColor(strokeColor);
                                    if (useDim.equalsIgnoreCase("Y")) {
                                        configuration.setUseDim(true);
                                    } else if (useDim.equalsIgnoreCase("N")) {
                                        configuration.setUseDim(false);
                                    }
                                }

                                com.zalvovan.Log.d(TAG, location + " Configuration : " + configuration.toString());
                                // This listener belongs to the deep-link dialog. On close it
                                // starts the callback deep link when one was given and clears the
                                // call state. On reward it always starts the rewarded deep link.
                                // savedListener is not set on this path, so /callback does nothing
                                // for these dialogs.
                                showPromotionDialog(activity, promotionList, location, configuration, new UIView.UIViewListener() {
                                    @Override
                                    public void onOpened() {
                                        com.zalvovan.Log.d(TAG, "onDeepLink Promotion Opened");
                                    }

                                    @Override
                                    public void onClosed() {
                                        com.zalvovan.Log.d(TAG, "onDeepLink Promotion Closed");
                                        if (!TextUtils.isEmpty(callback)) {
                                            com.zalvovan.Log.d(TAG, "start callback deeplink.");
                                            PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.getCallbackUri(callback));
                                        }
                                        callbackKit = null;
                                        isCalledPromotion = false;
                                    }

                                    @Override
                                    public void onFailed() {
                                        com.zalvovan.Log.d(TAG, "onDeepLink Promotion Failed");
                                    }

                                    @Override
                                    public void onRewarded() {
                                        com.zalvovan.Log.d(TAG, "onDeepLink Promotion Rewarded");
                                        PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.getRewardedUri());
                                    }
                                });
                            } else {
                                com.zalvovan.Log.e(TAG, "Fail to get promotion data");
                                isCalledPromotion = false;

                                showAlertDialog(activity, "-5211102");
                            }
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    com.zalvovan.Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5211101");
                    return;
                }
                break;
            }
            case "/close": {
                if (promotionDialog != null) {
                    // The dialog sends its close log before it is dismissed. Dismissing runs its
                    // dismiss listener, which clears promotionDialog.
                    promotionDialog.sendWebViewCloseLog(3);
                    promotionDialog.dismiss();
                }
                callbackKit = null;
                isCalledPromotion = false;
                break;
            }
            case "/callback": {
                // Closes through the listener saved by showWebView, whose onClosed clears the
                // state and notifies the original caller. When no such listener is held, nothing
                // happens.
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            }
            case "/purchaseResult": {
                String resultCode = uri.getQueryParameter("resultCode");
                String resultMessage = uri.getQueryParameter("resultMsg");
                String productCode = uri.getQueryParameter("productCode");
                com.zalvovan.Log.d(TAG, "/purchaseResult resultCode: " + resultCode + ", resultMessage: " + resultMessage + ", productCode: " + productCode);

                // Purchase results reach a visible dialog only; with no dialog showing they are
                // dropped.
                if (promotionDialog != null && promotionDialog.isShowing()) {
                    promotionDialog.sendPurchaseResult(resultCode, resultMessage, productCode);
                }
                break;
            }
            default: {
                com.zalvovan.Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5210102");
                return;
            }
        }
    }

    public String getCallback() {
        // Non-null from the /show response that had a callback until that dialog closes or /close
        // arrives.
        return callbackKit;
    }

    /**
     * Promotion New Version 인지
     * @param context ApplicationContext
     * @return true: 새로운 버전, false: 이전 버전
     */
    boolean isNewVersion(Context context) {
        // On a mismatch with the stored version, VERSION is stored before true is returned, so a
        // second call in the same install returns false.
        if (PromotionDataManager.getVersion(context).equals(Promotion.VERSION)) {
            return false;
        }

        PromotionDataManager.setVersion(context, Promotion.VERSION);
        return true;
    }

    private boolean saveBitmapToFile(String urlStr, File file, File tempFile) {
        // Streams the URL into tempFile in 2048-byte chunks, then renames it onto file, so the
        // final name appears only after the copy completes. true means the stream was fully
        // copied; the rename outcome does not change it. Any IOException returns false.
        try {
            URL url = new URL(urlStr);
            InputStream is = url.openStream();
            OutputStream os = new FileOutputStream(tempFile);

            int length;
            byte[] stack = new byte[2048];
            while (true) {
                length = is.read(stack);
                // read returns -1 at end of stream; any other count is written out as read.
                if (length == -1) {
                    break;
                }
                os.write(stack, 0, length);
            }

            is.close();
            os.close();

            if (tempFile != null && tempFile.canRead()) {
                if (tempFile.renameTo(file)) {
                    tempFile.delete();
                }
            }

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    // PopUp을 호출 할때 함께 보여줄 image를 존재 할경우 이미 잘 저장이 되어 있는지 확인하고
    // 존재하지 않을경우 다시 image 를 내려 받을 수 있도록 한다.
    private boolean saveBitmapFromUrl(String imgUrl) {

        Context context = ActivityManager.getInstance().getApplicationContext();
        StringBuffer imageDownLogBuffer = new StringBuffer();

        imageDownLogBuffer.append("preLoading UiView imageUrl\n");
        imageDownLogBuffer.append(imgUrl);
        imageDownLogBuffer.append("\n");

        // The cache key is the last path segment: an image ending in /img/b.png is downloaded as
        // b.pngtemp and kept as b.png in the app's files directory, the same name
        // checkImageViewData and isAvailableHeapSize look for.
        String[] imageUrlSplit = imgUrl.split("/");
        String imgFileName = imageUrlSplit[imageUrlSplit.length - 1];
        String imgTempFileName = imgFileName + "temp";

        File file = new File(context.getFilesDir(), imgFileName);
        File tempFile = new File(context.getFilesDir(), imgTempFileName);

        // 이미지 파일이 존재하는 경우
        if (file != null && file.exists()) {
            imageDownLogBuffer.append("preLoading UiView image is already cached\n");
            imageDownLogBuffer.append("preLoading UiView End");
            com.zalvovan.Log.v(TAG, imageDownLogBuffer.toString());
            return true;
        }

        // 이미지를 새로 내려 받는 경우
        if (saveBitmapToFile(imgUrl, file, tempFile)) {
            imageDownLogBuffer.append("preLoading webViewPopUp image cache completed\n");
            com.zalvovan.Log.v(TAG, imageDownLogBuffer.toString());
        }
        // 이미지 다운로드에 실패
        else {
            if (file != null && file.exists()) {
                file.delete();
            }

            com.zalvovan.Log.v(TAG, imageDownLogBuffer.toString());
            return false;
        }
        return true;
    }

    private void getHTMLData(final String url) {
        // Downloads one HTML page, saves every image it references, rewrites the img sources to
        // local file paths and stores the result under the page's file name. The HTTP callback
        // hands the work to the shared pool, or to a new thread when there is none, because each
        // image download blocks.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final Context context = ActivityManager.getInstance().getApplicationContext();

        String[] urlSplit = url.split("/");
        final String webViewFileName = urlSplit[urlSplit.length - 1];

        new HttpAsyncTask(url, "GET").execute(new HashMap<String, String>(), new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(final Result result, final String response) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // image cached 처리를 위한 fileUrl
                        if (result.isSuccess()) {
                            boolean successDownload = true;
                            ArrayList<String> imgUrlArray = new ArrayList<String>();
                            // The lookbehind captures the text between <img src=" and the next
                            // double quote, so only that exact lowercase, single-space,
                            // double-quoted form is found.
                            Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
                            Matcher m = p.matcher(response);

                            while (m.find()) {
                                imgUrlArray.add(m.group());
                            }

                            int imageUrlCount = 0;
                            String[] imageFileArray = new String[imgUrlArray.size()];

                            String[] imgTagsArray = response.split("(?<=<img src=\")[^\"]*");

                            StringBuffer newImgTag = new StringBuffer();
                            StringBuffer newImgLinks = new StringBuffer();

                            // img array를 루프를 돌며 이미지 타입의 img list를 다운 받는 작업을 한다.
                            // fileUrl에 해당하는 Html 데이터를 기본적으로 그대로 유지하고 img tag만 로컬 이미지 링크로 변환한다.
                            for (imageUrlCount = 0; imageUrlCount < imgUrlArray.size(); imageUrlCount++) {
                                String imgUrl = imgUrlArray.get(imageUrlCount);

                                if (!saveBitmapFromUrl(imgUrl)) {
                                    successDownload = false;
                                    com.zalvovan.Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (imageUrlCount + 1) + "'s Image Download FAIL.");
                                } else {
                                    com.zalvovan.Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (imageUrlCount + 1) + "'s Image Download SUCCESS.");
                                }

                                String[] imageUrlSplit = imgUrl.split("/");
                                String imgFileName = imageUrlSplit[imageUrlSplit.length - 1];
                                imageFileArray[imageUrlCount] = imgFileName;
                            }

                            // 여기서 부터는 위에서 다운 받은 이미지들을 fileUrl의 html의 img tag부분만을 바꿔주는 작업을 한다
                            for (int htmlTokenCount = 0; htmlTokenCount < imgTagsArray.length; htmlTokenCount++) {
                                newImgTag.append(imgTagsArray[htmlTokenCount]);

                                // Token i is followed by file i for every token but the last,
                                // matching where split cut each URL out.
                                if (htmlTokenCount + 1 <= imageFileArray.length) {
                                    newImgTag.append("file://" + context.getFilesDir() + "/");
                                    newImgTag.append(imageFileArray[htmlTokenCount]);

                                    newImgLinks.append(imageFileArray[htmlTokenCount] + "/");
                                }
                            }

                            // 만약 이미지 성공적으로 내려 받았다면 기존 fileUrl의 Html데이터중 image tag 부분만을 인식하여 수정하고 DB에 적재한다.
                            if (successDownload) {
                                com.zalvovan.Log.v(TAG, "WebViewFileName : " + webViewFileName + " / Image Download COMPLETE.");
                                PromotionDataManager.insertHtmlToDB(context, webViewFileName, newImgTag.toString());
                            }
                        }
                    }
                };
                ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getThreadPool();
                if (executor == null) {
                    new Thread(task).start();
                } else {
                    executor.execute(task);
                }
            }
        });
    }

    // image를 미리 다운로드 하는 함수
    private void preLoading(JSONArray webViews) {
        // Rebuilds the location-to-seq map from the full popup list and records end dates,
        // fetching type 0 pages that are not yet stored. Items whose stored transaction date is
        // today are skipped entirely: not mapped, not dated and not preloaded. A JSONException
        // while copying stops the copy at that item and keeps the items before it.
        Context context = ActivityManager.getInstance().getApplicationContext();

        webViewSeqMap = new HashMap<>();
        int webViewCount, i;
        String todayDate = "";
        ArrayList<JSONObject> items = new ArrayList<>();
        try {
            for (i = 0; i < webViews.length(); i++) {
                items.add(webViews.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (webViewCount = 0; webViewCount < items.size(); webViewCount++) {
            String fileUrl = items.get(webViewCount).optString("fileUrl");

            // 오늘 이미 트렌젝션 이력이 존재할경우 api 콜을 하지 않는다.
            String transactionDate = PromotionDataManager.loadTransactions(context, fileUrl);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Today as an eight-digit yyyyMMdd string in the default time zone. It must match the
            // format PromotionDataManager stores for the comparison below to hit.
            todayDate = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

            if (!transactionDate.equals(todayDate)) {
                JSONObject item = items.get(webViewCount);
                String webViewType = item.optString("webViewTypeCd");
                StringBuffer imageDownLogBuffer = new StringBuffer();
                imageDownLogBuffer.append("preLoading UiView fileUrl\n");
                imageDownLogBuffer.append(fileUrl);
                imageDownLogBuffer.append("\n");
                // Only type 0 pages are downloaded and rewritten; other types are still mapped and
                // dated below.
                if (webViewType.equals("0")) {

                    String[] fileUrlSplit = fileUrl.split("/");
                    String webViewFileName = fileUrlSplit[fileUrlSplit.length - 1];

                    String existHtmlData = PromotionDataManager.getFileData(context, webViewFileName);

                    if (existHtmlData == null) {
                        com.zalvovan.Log.v(TAG, imageDownLogBuffer.toString());
                        getHTMLData(fileUrl);
                    } else {
                        imageDownLogBuffer.append("preLoading UiView fileUrl is already cached");
                        com.zalvovan.Log.v(TAG, imageDownLogBuffer.toString());
                    }
                }
                int webViewLoc = item.optInt("webViewLoc");
                int seq = item.optInt("seq");

                if (!webViewSeqMap.containsKey(webViewLoc)) {
                    webViewSeqMap.put(webViewLoc, new ArrayList<Integer>());
                }

                List<Integer> seqs = webViewSeqMap.get(webViewLoc);
                if (!seqs.contains(seq)) {
                    seqs.add(seq);
                }

                // A missing endDate is stored as 0, which removeExpiredPromotion treats as ended
                // long before any real exposedDate.
                long updateDate = item.optLong("endDate");

                try {
                    webViewEndDates.put(String.valueOf(seq), updateDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        com.zalvovan.Log.d(TAG, "preLoading -  [ViewStatus] webViewSeqMap : " + webViewSeqMap.toString());
        com.zalvovan.Log.d(TAG, "preLoading -  [ViewStatus] webViewEndDates : " + webViewEndDates.toString());
    }

    private void removeExpiredPromotion(long exposedDate) {
        // Drops the history of promotions that ended more than the retention period before
        // exposedDate and keeps the rest. With exposedDate E, an end of E minus 31 days is dropped
        // and E minus 29 days is kept. Seqs that have history but no end date are left as they
        // are. Both objects are then saved for the current player.
        JSONObject dates = new JSONObject();
        Iterator iterator = webViewEndDates.keys();
        while (iterator.hasNext()) {
            try {
                String seq = (String) iterator.next();
                long endedDate = webViewEndDates.getLong(seq);

                if (endedDate < (exposedDate - HISTORY_RETENTION_PERIOD)) {
                    webViewHistorys.remove(seq);
                } else {
                    dates.put(seq, endedDate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 만료된 record 제거
        webViewEndDates = dates;

        Context context = ActivityManager.getInstance().getApplicationContext();
        String playerID = SessionImpl.getInstance().getPlayerID();
        PromotionDataManager.setEndDate(context, playerID, webViewEndDates.toString());
        PromotionDataManager.setOpenHistory(context, playerID, webViewHistorys.toString());

        com.zalvovan.Log.d(TAG, "removeExpiredPromotion -  [ViewStatus] webViewEndDates : " + webViewEndDates.toString());
        com.zalvovan.Log.d(TAG, "removeExpiredPromotion -  [ViewStatus] webViewHistorys : " + webViewHistorys.toString());
    }

    private void renewViewHistory(List<JSONObject> promotionList, long exposedDate) {
        // Appends exposedDate to the history array of every promotion in the list, creating the
        // array on its first show, then saves the whole history. An item without seq is recorded
        // under 0 through optInt.
        if (promotionList != null) {
            for (JSONObject promotion: promotionList) {
                String seq = String.valueOf(promotion.optInt("seq"));

                // 이미 해당 seq 값에 대한 기록이 있을 경우
                if (webViewHistorys.has(seq)) {
                    try {
                        JSONArray openHistory = webViewHistorys.getJSONArray(seq);
                        openHistory.put(exposedDate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONArray openHistory = new JSONArray();
                        openHistory.put(exposedDate);
                        webViewHistorys.put(seq, openHistory);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Context context = ActivityManager.getInstance().getApplicationContext();
            String playerID = SessionImpl.getInstance().getPlayerID();
            PromotionDataManager.setOpenHistory(context, playerID, webViewHistorys.toString());

            com.zalvovan.Log.d(TAG, "renewViewHistory -  [ViewStatus] webViewHistorys : " + webViewHistorys.toString());
        }
    }

    // 프로모션 페이지의 이미지를 프리로딩하여 다음에 해당 페이지가 열릴때 빠르게 보여주기 위하여 호출되는 함수
    private void requestPromotionViewInfoForLoadImage() {
        // On success the preload and expiry cleanup run before popupStatus becomes 2. A failed
        // request, or a response without webView or webViews, sets it to 0. Either way the queued
        // showWebView retries then run on this callback thread, and with status 0 they fail at the
        // complete check.
        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject webViewInfo = jsonObject.getJSONObject("webView");

                        JSONArray webViews = webViewInfo.getJSONArray("webViews");
                        preLoading(webViews);

                        // A zero or missing exposedDate skips the expiry cleanup.
                        long exposedDate = webViewInfo.optLong("exposedDate");
                        if (exposedDate > 0) {
                            removeExpiredPromotion(exposedDate);
                        }
                        popupStatus = 2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        popupStatus = 0;
                    }
                } else {
                    popupStatus = 0;
                }
                Runnable routine;
                // pollQueued and queueWhileLoading share the instance lock, and popupStatus is
                // already final here, so each retry is either queued before this loop takes it or
                // runs itself in showWebView.
                while ((routine = pollQueued()) != null) {
                    com.zalvovan.Log.d(TAG,"queue poll...");
                    routine.run();
                }
            }
        };

        // A load already in flight is left to finish; its callback serves every retry queued
        // meanwhile.
        if(1 == popupStatus) {
            com.zalvovan.Log.v(TAG, "popupStatus : " + popupStatus);
            return;
        }
        SessionImpl ssInstance = SessionImpl.getInstance();
        // Set before the request is issued, since its callback may come on another thread before
        // the next line; the callback only overwrites it to 0 or 2.
        popupStatus = 1;
        PromotionNetwork.requestPromotionViewInfo(ActivityManager.getInstance().getApplicationContext(), ssInstance.getUrl("marblePopUrl"),
                ssInstance.getPlayerID(), listener);
    }

    /**
     * Queues a retry unless the popup info load has ended. The check and the add are one step
     * against the load callback's status update and drain, which come on an HTTP thread.
     */
    private synchronized boolean queueWhileLoading(Runnable routine) {
        if (1 != popupStatus) {
            return false;
        }
        queue.add(routine);
        return true;
    }

    private synchronized Runnable pollQueued() {
        // Takes the same lock as queueWhileLoading, so a poll never falls between that method's
        // status check and its add.
        return queue.poll();
    }

    /**
     * 프로모션 정보 요청
     * @param webViewLocation 프로모션 페이지 위치
     * @param history 노출 기록
     * @param listener 콜백 리스너
     */
    private void requestPromotionViewInfo(int webViewLocation, JSONArray history, HttpAsyncTask.HttpAsyncTaskListener listener) {
        SessionImpl ssInstance = SessionImpl.getInstance();
        Context context = ActivityManager.getInstance().getApplicationContext();

        String popupInfoUrl = ssInstance.getUrl("popupInfoUrl");
        // The session's popupInfoUrl is the base. When it is empty a fixed base is used, and the
        // same path suffix is appended either way.
        if (TextUtils.isEmpty(popupInfoUrl)) {
            popupInfoUrl = "http://popup.example";
        }
        PromotionNetwork.requestPromotionViewInfo(context, popupInfoUrl + "/v5/marblePop", ssInstance.getPlayerID(),
                webViewLocation, history, listener);
    }

    private ArrayList<JSONObject> parseResponse(String response) {
        ArrayList<JSONObject> showUrls = new ArrayList<>();
        Context context = ActivityManager.getInstance().getApplicationContext();
        Calendar calendar;
        SimpleDateFormat simpleDateFormat;
        String todayDate;
        try {
            JSONObject jsonObject = new JSONObject(response);
            int resCode = jsonObject.getInt("resCode");
            if (resCode == 0) {
                JSONObject webViewInfo = jsonObject.getJSONObject("webView");
                JSONArray webViews = webViewInfo.getJSONArray("webViews");

                for (int i = 0; i < webViews.length(); i++) {
                    JSONObject webView = webViews.getJSONObject(i);
                    String fileUrl = webView.optString("fileUrl");

                    String transactionDate = PromotionDataManager.loadTransactions(context, fileUrl);

                    calendar = Calendar.getInstance();
                    simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    todayDate = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

                    // 오늘 이미 트렌젝션 이력이 존재할 경우 목록에서 제외한다.
                    if (!transactionDate.equals(todayDate)) {
                        showUrls.add(webView);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return showUrls;
    }

    public void showWebView(final int webViewLocation, final PromotionViewConfiguration configuration, final UIView.UIViewListener showViewListener, final boolean complete)
    {
        // The gates run in a fixed order, and every refusal calls onFailed and clears
        // isCalledPromotion. complete is true only for queued retries, which may not wait again:
        // they fail unless the session is at least INITIALIZED and popupStatus is 2. A first call
        // is refused while another is in progress, and only MAIN is subject to the skip count.
        SessionImpl ssInstance = SessionImpl.getInstance();
        SessionStatus status = ssInstance.getStatus();
        if (complete && status.compare(SessionStatus.INITIALIZED) < 0) {
            com.zalvovan.Log.e(TAG, "Fail to get zalvovanS constants");
            if (showViewListener != null)
                showViewListener.onFailed();
            isCalledPromotion = false;
            return;
        }

        if (complete && 2 > popupStatus) {
            com.zalvovan.Log.e(TAG, "Fail to get popup Info");
            if (showViewListener != null)
                showViewListener.onFailed();
            isCalledPromotion = false;
            return;
        }

        if (!complete && isCalledPromotion) {
            com.zalvovan.Log.e(TAG, "Already API called : showPromotionView");
            if (showViewListener != null)
                showViewListener.onFailed();
            isCalledPromotion = false;
            return;
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            com.zalvovan.Log.w(TAG, "not authenticated.");
            if (showViewListener != null)
                showViewListener.onFailed();
            isCalledPromotion = false;
            return;
        }

        if (webViewLocation == MAIN) {
            String skipCountStr = SessionImpl.getInstance().getUrl("skipCount");
            int skipCount = 3;
            if (!TextUtils.isEmpty(skipCountStr)) {
                try {
                    skipCount = Integer.parseInt(skipCountStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    skipCount = 3;
                }

                if (skipCount < 0) {
                    skipCount = 3;
                }
            }

            long count = PromotionDataManager.getSkipCount(ActivityManager.getInstance().getApplicationContext(), SessionImpl.getInstance().getPlayerID());
            if (count <= skipCount) {
                com.zalvovan.Log.i(TAG, "skipped Promotion. (" + count + ")");
                if (showViewListener != null)
                    showViewListener.onFailed();
                isCalledPromotion = false;
                return;
            }
        }

        // Set before any waiting, so a second first call is refused while this one sits in a
        // queue.
        isCalledPromotion = true;
        // No session yet, so the retry goes on the session's queue and initialization starts. If
        // popup info is still not loaded when the retry runs, it fails at the popupStatus check
        // instead of waiting again.
        if (SessionStatus.NONE == status) {
            com.zalvovan.Log.d(TAG, "session not initialized. waiting...");
            Runnable routine = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLocation, configuration, showViewListener, true);
                }
            };
            ssInstance.getQueue().add(routine);
            ssInstance.initialize();
            return;
        }

        // The session is already initializing, so only the retry is queued; initialization is not
        // started twice.
        if (SessionStatus.INITIALIZING == status) {
            com.zalvovan.Log.d(TAG, "session initialing.. waiting...");
            Runnable routine = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLocation, configuration, showViewListener, true);
                }
            };
            ssInstance.getQueue().add(routine);
            return;
        }

        // Popup info was never loaded or the last load failed, so the retry is queued and a load
        // is started; the load's callback runs the retry.
        if (0 == popupStatus) {
            com.zalvovan.Log.d(TAG, "popup not initialized. waiting...");
            Runnable routine = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLocation, configuration, showViewListener, true);
                }
            };
            queue.add(routine);

            requestPromotionViewInfoForLoadImage();
            return;
        }

        if (1 == popupStatus ) {
            com.zalvovan.Log.d(TAG, "popup initialing.. waiting...");
            Runnable routine = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLocation, configuration, showViewListener, true);
                }
            };
            // The load may have ended since the check above, its callback finding the queue
            // empty; then nothing else would run the retry, so it runs here.
            if (!queueWhileLoading(routine)) {
                routine.run();
            }

            return;
        }

        // Only seqs with a recorded history are sent. Here has is checked first, so a seq without
        // history is skipped without an exception.
        final List<Integer> seqs = webViewSeqMap.get(webViewLocation);
        JSONArray array = new JSONArray();
        if (seqs != null) {
            for (int seq : seqs) {
                try {
                    if (webViewHistorys.has(String.valueOf(seq))) {
                        JSONArray histroys = webViewHistorys.getJSONArray(String.valueOf(seq));

                        JSONObject data = new JSONObject();
                        data.put("seq", seq);
                        data.put("dates", histroys);
                        array.put(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        requestPromotionViewInfo(webViewLocation, array, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String response) {
                // Runs on the HTTP callback thread; showPromotionDialog posts the dialog to the
                // main thread.
                if (result.isSuccess()) {
                    ArrayList<JSONObject> showUrls = new ArrayList<>();
                    Context context = ActivityManager.getInstance().getApplicationContext();
                    Calendar calendar;
                    SimpleDateFormat simpleDateFormat;
                    String todayDate;
                    JSONObject koreaView = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int resCode = jsonObject.getInt("resCode");
                        if (resCode == 0) {
                            JSONObject webViewInfo = jsonObject.getJSONObject("webView");
                            koreaView = webViewInfo;
                            JSONArray webViews = webViewInfo.getJSONArray("webViews");
                            for (int i = 0; i < webViews.length(); i++) {
                                JSONObject webView = webViews.getJSONObject(i);
                                String fileUrl = webView.optString("fileUrl");
                                String transactionDate = PromotionDataManager.loadTransactions(context, fileUrl);
                                calendar = Calendar.getInstance();
                                simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                todayDate = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
                                // 오늘 이미 트렌젝션 이력이 존재할 경우 목록에서 제외한다.
                                if (!transactionDate.equals(todayDate)) {
                                    showUrls.add(webView);
                                }

                                // A view without seq makes getInt throw, which ends the loop; the
                                // views collected so far are kept.
                                int webViewSeq = webView.getInt("seq");
                                if (seqs != null) {
                                    if (!seqs.contains(webViewSeq))
                                        seqs.add(webViewSeq);
                                } else {
                                    List<Integer> viewSeqList = new ArrayList<>();
                                    viewSeqList.add(webViewSeq);

                                    webViewSeqMap.put(webViewLocation, viewSeqList);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // adtControl false repeats the today check for each item inside
                    // getAvailablePromotionList, on top of the filter above.
                    List<JSONObject> promotionList = getAvailablePromotionList(webViewLocation, showUrls, false);
                    if (!open(promotionList)) {
                        com.zalvovan.Log.d(TAG, "WebViewPopup failed");
                        if (showViewListener != null)
                            showViewListener.onFailed();
                        isCalledPromotion = false;
                        return;
                    }

                    // Wraps the caller's listener, so that closing clears savedListener,
                    // callbackKit and isCalledPromotion before the caller hears onClosed. The
                    // caller can therefore show again from inside its own onClosed.
                    UIView.UIViewListener listener = new UIView.UIViewListener() {

                        @Override
                        public void onOpened() {
                            if (showViewListener != null)
                                showViewListener.onOpened();
                        }

                        @Override
                        public void onClosed() {
                            savedListener = null;
                            callbackKit = null;
                            isCalledPromotion = false;
                            if (showViewListener != null)
                                showViewListener.onClosed();
                        }

                        @Override
                        public void onFailed() {
                            if (showViewListener != null)
                                showViewListener.onFailed();
                        }

                        @Override
                        public void onRewarded() {
                            if (showViewListener != null)
                                showViewListener.onRewarded();
                        }
                    };
                    // Held so the /callback deep link can close the dialog through this wrapper.
                    savedListener = listener;

                    final Activity activity = ActivityManager.getInstance().getActivity();

                    if (koreaView != null) {
                        long exposedDate = koreaView.optLong("exposedDate");
                        if (exposedDate > 0)
                            renewViewHistory(promotionList, exposedDate);
                    }

                    // configuration 기본 적용
                    PromotionViewConfiguration configuration1 = configuration.copy();

                    // 클라이언트로 내려오는 stroke color와 dim 설정 적용
                    if (koreaView != null) {
                        String strokeColor = koreaView.optString("strokeColor");
                        String useDim = koreaView.optString("useDim");
                        configuration1.setStrokeColor(strokeColor);
                        if (useDim.equalsIgnoreCase("Y")) {
                            configuration1.setUseDim(true);
                        } else if (useDim.equalsIgnoreCase("N")) {
                            configuration1.setUseDim(false);
                        }
                    }

                    com.zalvovan.Log.d(TAG, webViewLocation + " Configuration : " + configuration1.toString());
                    showPromotionDialog(activity, promotionList, webViewLocation, configuration1, listener);
                } else {
                    com.zalvovan.Log.e(TAG, "Fail to get promotion data");
                    if (showViewListener != null)
                        showViewListener.onFailed();
                    isCalledPromotion = false;
                }

            }
        });
    }

    public void showPromotionDialog(final Activity activity, final List<JSONObject> showUrls, final int webViewLocation,
                                    final PromotionViewConfiguration configuration, final UIView.UIViewListener showViewListener) {
        // Posts to the main looper because the callers in this class run on HTTP callback threads
        // and the dialog must be built on the UI thread. Cookies are set first, then the shown
        // list is recorded for the close log, the dialog is built and shown, and onOpened fires
        // right after show.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                SessionImpl instance = SessionImpl.getInstance();
                String playerId = instance.getPlayerID();
                String gameKey = instance.getUrl("gameInfoUrl");

                // prepare cookies
                Map<String, String> cookies = instance.getCookieForPromotionView();
                CookieHelper.setZalvovanCookies(activity, cookies);
                cookies = instance.getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, cookies);

                // The close log (sendClosePromotionViewLog) looks the shown items up here.
                showUrlMap.put(webViewLocation, showUrls);
                currentLocation = webViewLocation;

                int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
                promotionDialog = new PromotionDialog(activity, webViewLocation, theme, showUrls, gameKey, playerId, configuration, showViewListener);

                promotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clears the field on any dismiss, whether by closeAll, /close or the
                        // user, so later calls see no dialog.
                        promotionDialog = null;
                    }
                });
                promotionDialog.show();
                com.zalvovan.Log.d(TAG, "WebViewPopup opened");

                if (showViewListener != null)
                    showViewListener.onOpened();
            }
        });
    }

    private boolean checkImageViewData(String fileData) {
        // Returns true when the page has no img tags or when every image's file name exists
        // locally, and false at the first missing one. Only the last path segment is checked,
        // matching how saveBitmapFromUrl names the files.
        List<String> imgUrlArray = new ArrayList<>();
        List<String> linkUrlArray = new ArrayList<>();
        Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher m = p.matcher(fileData);

        while (m.find()) {
            imgUrlArray.add(m.group());
        }

        Pattern p2 = Pattern.compile("(?<=<a href=\")[^\"]*");
        Matcher m2 = p2.matcher(fileData);

        while (m2.find()) {
            linkUrlArray.add(m2.group());
        }

        if (imgUrlArray.size() == 0)
        {
            return true;
        }

        int imageUrlCount;

        for (imageUrlCount = 0; imageUrlCount < imgUrlArray.size(); imageUrlCount++) {
            String imgUrl = imgUrlArray.get(imageUrlCount);
            String[] imageUrlSplit = imgUrl.split("/");
            String imgFileName = imageUrlSplit[imageUrlSplit.length - 1];
            Activity activity = ActivityManager.getInstance().getActivity();
            if(!Utils.isExistFile(activity, imgFileName))
            {
                return false;
            }
        }

        return true;
    }

    private boolean checkImageHeapData(String fileData) {
        // Estimates the memory all images would need at full size, reading only their bounds over
        // the network. Returns false if that estimate plus the current heap reaches 90% of the
        // maximum heap, or if any image could not be opened.
        List<String> imgUrlArray = new ArrayList<>();
        List<String> linkUrlArray = new ArrayList<>();
        int imageUrlCount = 0;
        long imageHeapSizeSum = 0;
        boolean exceptionFlag = false;

        Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher m = p.matcher(fileData);

        while (m.find()) {
            imgUrlArray.add(m.group());
        }

        Pattern p2 = Pattern.compile("(?<=<a href=\")[^\"]*");
        Matcher m2 = p2.matcher(fileData);

        while (m2.find()) {
            linkUrlArray.add(m2.group());
        }

        if (imgUrlArray.size() == 0)
        {
            return true;
        }

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;

        for (imageUrlCount = 0; imageUrlCount < imgUrlArray.size(); imageUrlCount++) {
            String imgUrl = imgUrlArray.get(imageUrlCount);

            try
            {
                BitmapFactory.decodeStream(new URL(imgUrl).openConnection().getInputStream(), null, op);
                // Four bytes per pixel, counted in whole megabytes per image: 1080 by 1920 is
                // 8,294,400 bytes, which integer division turns into 7.
                imageHeapSizeSum = imageHeapSizeSum + (op.outWidth) * (op.outHeight) * 4 / (1024*1024);
            }
            catch (IOException e)
            {
                exceptionFlag = true;
            }
        }

        long currentHeapSize = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        // Ninety percent of the maximum heap in megabytes, truncated; a 256 MB limit gives 230.
        long maxHeapSize = (long)(Runtime.getRuntime().maxMemory() / (1024 * 1024) * 0.9f);

        com.zalvovan.Log.v(TAG, "currentHeapSize : " + currentHeapSize);
        com.zalvovan.Log.v(TAG, "maxHeapSize : " + maxHeapSize);
        com.zalvovan.Log.v(TAG, "imageHeapSizeSum : " + imageHeapSizeSum);
        com.zalvovan.Log.v(TAG, "exceptionFlag : " + exceptionFlag);

        if ((currentHeapSize + imageHeapSizeSum) >= maxHeapSize) {
            return false;
        }
        else if(exceptionFlag)
        {
            return false;
        }

        return true;
    }

    private boolean checkPromotionList(List<JSONObject> promotionList) {
        // A single type 0 item must have stored HTML, all images on disk and a passing heap
        // estimate; a single item of another type passes with no checks. With several items, the
        // list passes as soon as one item is of another type or has its HTML and images. It fails
        // only when every item is a type 0 page lacking them, and the heap estimate is not applied
        // in this case.
        boolean retVal = true;
        Activity activity = ActivityManager.getInstance().getActivity();

        if (1 == promotionList.size()) {
            JSONObject item = promotionList.get(0);
            String webViewType = item.optString("webViewTypeCd", "");
            if (webViewType.equals("0") == true) {
                String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(item));
                if(TextUtils.isEmpty(fileData))
                {
                    retVal = false;
                    com.zalvovan.Log.v(TAG, "fileData is null");
                }
                else if (!checkImageViewData(fileData)) {
                    retVal = false;
                    com.zalvovan.Log.v(TAG, "imageViewData is null");
                } else if (!checkImageHeapData(fileData)) {
                    retVal = false;
                    com.zalvovan.Log.v(TAG, "heapSize is overflow");
                }
            }
        }
        else
        {
            // For a type 0 item with no HTML followed by an item of another type, the first sets
            // false and the second sets true and breaks, so the list opens.
            for (JSONObject item : promotionList) {
                String webViewType = item.optString("webViewTypeCd", "");
                if (webViewType.equals("0") == true) {
                    String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(item));
                    if(TextUtils.isEmpty(fileData) || !checkImageViewData(fileData))
                    {
                        retVal = false;
                    }
                    else
                    {
                        retVal = true;
                        break;
                    }
                } else {
                    retVal = true;
                    break;
                }
            }

            if (!retVal) {
                com.zalvovan.Log.v(TAG, "fileData is null or imageViewData is null");
            }
        }

        return retVal;
    }

    private boolean open(List<JSONObject> promotionList) {
        // A null or empty list never opens; otherwise the result is checkPromotionList's.
        if (promotionList == null) {
            com.zalvovan.Log.w(TAG, "promotionList is null");
            return false;
        }

        com.zalvovan.Log.v(TAG, "open. promotionList size : " + promotionList.size());
        com.zalvovan.Log.d(TAG, "promotionList: " + promotionList);

        if(promotionList.size() > 0){
            return checkPromotionList(promotionList);
        }
        else{
            com.zalvovan.Log.v(TAG, "open. showUrls size is 0");
            return false;
        }
    }

    private String getFileNameFromUrl(JSONObject item) {
        // Returns the last path segment of fileUrl, the key under which the page HTML is stored.
        // split drops trailing empty strings, so a URL ending in a slash yields the segment before
        // that slash.
        String fileUrl = item.optString("fileUrl", "");
        String[] fileUrlSplit = fileUrl.split("/");
        return fileUrlSplit[fileUrlSplit.length - 1];
    }

    private boolean isSameLocation(int webViewLocation, JSONObject item) {
        // A missing webViewLoc counts as 0.
        int showUrlLocation = item.optInt("webViewLoc", 0);
        return webViewLocation == showUrlLocation;
    }

    private boolean isAvailableToday(JSONObject item) {
        // Returns false when the stored transaction date for this fileUrl equals today in yyyyMMdd
        // form.
        Activity activity = ActivityManager.getInstance().getActivity();
        String fileUrl = item.optString("fileUrl");

        String transactionDate = PromotionDataManager.loadTransactions(activity.getApplicationContext(), fileUrl);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String todayDate = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

        // 오늘 이미 트렌젝션 이력이 존재할 경우 false를 반환한다.
        return !transactionDate.equals(todayDate);
    }

    private boolean isImageViewType(JSONObject item) {
        // Type code 0 marks pages that are preloaded as HTML with local images.
        String itemType = item.optString("webViewTypeCd");
        return itemType.equals("0");
    }

    private boolean isCached(JSONObject item) {
        // Cached means the HTML is stored and all of its images exist. When the HTML is present
        // but an image is missing, the files named after the page and its temp in filesDir are
        // deleted before returning false.
        Context context = ActivityManager.getInstance().getApplicationContext();
        String fileData = PromotionDataManager.getFileData(context, getFileNameFromUrl(item));
        if (TextUtils.isEmpty(fileData)) {
            return false;
        }
        if (checkImageViewData(fileData)) {
            return true;
        }

        File file = new File(context.getFilesDir(), getFileNameFromUrl(item));
        file.delete();

        file = new File(context.getFilesDir(), getTempFileNameFromUrl(item));
        file.delete();

        return false;
    }

    private String getTempFileNameFromUrl(JSONObject item) {
        String fileUrl = item.optString("fileUrl", "");
        String[] fileUrlSplit = fileUrl.split("/");
        return fileUrlSplit[fileUrlSplit.length - 1] + "temp";
    }

    private boolean isAvailableHeapSize(JSONObject item) {
        // Checks each image file on disk against the screen. The scale factor is the smaller of
        // the integer width and height ratios, so a 2160 by 3840 image on a 1080 by 1920 screen
        // scales by 2. The loop stops at the first image that fails, and a page with no img tags
        // returns false because the flag starts false.
        Activity activity = ActivityManager.getInstance().getActivity();
        String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(item));
        if(TextUtils.isEmpty(fileData))
        {
            return false;
        }

        boolean isAvailableHeapSize = false;
        List<String> imgUrlArray = new ArrayList<String>();
        Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher m = p.matcher(fileData);

        while (m.find()) {
            imgUrlArray.add(m.group());
        }

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int actualScreenWidth = display.getWidth();
        int actualScreenHeight = display.getHeight();

        int imageUrlCount = 0;
        int scaleFactor = 0;
        int bitmapHeight = 0;
        int bitmapWidth = 0;

        for (imageUrlCount = 0; imageUrlCount < imgUrlArray.size(); imageUrlCount++) {
            String imgUrl = imgUrlArray.get(imageUrlCount);
            String[] imageUrlSplit = imgUrl.split("/");
            String imgFileName = imageUrlSplit[imageUrlSplit.length - 1];

            BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
            optsDownSample.inJustDecodeBounds = true;
            // inJustDecodeBounds reads only the image header, so no pixel memory is allocated for
            // this check.
            BitmapFactory.decodeFile(activity.getFilesDir() + "/" + imgFileName, optsDownSample);

            bitmapWidth = optsDownSample.outWidth;
            bitmapHeight = optsDownSample.outHeight;

            int scaleFactorWidth = bitmapWidth / actualScreenWidth;
            int scaleFactorHeight = bitmapHeight / actualScreenHeight;
            scaleFactor = Math.min(scaleFactorWidth, scaleFactorHeight);

            isAvailableHeapSize = checkHeapSize(bitmapWidth, bitmapHeight, scaleFactor);
            if (!isAvailableHeapSize) {
                break;
            }
        }

        return isAvailableHeapSize;
    }

    private boolean checkHeapSize(int bitmapWidth, int bitmapHeight, int scaleFactor)
    {
        // Scale 0 means the image is smaller than the screen in at least one direction, and it is
        // treated as 1. The estimate is the scaled pixel count times 4, in megabytes. Below API 11
        // the native allocation replaces the Java heap figure. An unscaled image that would not
        // fit gets one more try at half width and height: 4000 by 4000 estimates 61 MB, half of it
        // 15 MB.
        if (scaleFactor == 0) {
            scaleFactor = 1;
        }

        long currentHeapSize = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        long maxHeapSize = (long)(Runtime.getRuntime().maxMemory() / (1024 * 1024) * 0.9f);
        long estimateBitmapSize = (bitmapWidth / scaleFactor) * (bitmapHeight / scaleFactor) * 4 / (1024 * 1024L);
        long currentNativeHeapSize = 0;

        if (Build.VERSION.SDK_INT < 11) {
            currentNativeHeapSize = Debug.getNativeHeapAllocatedSize() / (1024 * 1024);
            currentHeapSize = currentNativeHeapSize;
        }

        com.zalvovan.Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + estimateBitmapSize + " / Current Heap Size : " + currentHeapSize + " / Max Heap Size : " + maxHeapSize);

        if ((currentHeapSize + estimateBitmapSize) >= maxHeapSize) {
            if (scaleFactor == 1 && (currentHeapSize + (bitmapWidth / 2) * (bitmapHeight / 2) * 4 / (1024 * 1024L)) < maxHeapSize) {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    private List<JSONObject> getAvailablePromotionList(int webViewLocation, List<JSONObject> showUrls, boolean adtControl) {
        // Keeps, in input order, the items for this location that pass these checks: the today
        // check unless adtControl is set, then either a type other than 0, or a cached image page
        // whose images fit the heap.
        List<JSONObject> promotionList = new ArrayList<>();

        for (JSONObject item : showUrls) {
            if (isSameLocation(webViewLocation, item)) {
                if (adtControl || isAvailableToday(item)) {
                    if (!isImageViewType(item)) {
                        promotionList.add(item);
                    } else if (isCached(item)) {
                        if (isAvailableHeapSize(item)) {
                            promotionList.add(item);
                        }
                    }
                }
            }
        }

        return promotionList;
    }

    public void setIsCalledPromotion(boolean isCalledPromotion) {
        // Lets other classes set or clear the in-progress flag that showWebView checks.
        this.isCalledPromotion = isCalledPromotion;
    }

    public String getActionScript(String endPoint) {
        String actionScript = null;
        // Returns the text after the first action= for endpoints that start with the reward prefix
        // in either of the two casings listed, and null for any other endpoint. For example, that
        // prefix followed by ?action=reload() yields reload().
        if (endPoint.startsWith("http://receiveRewardOk") || endPoint.startsWith("http://receiverewardok")) {
            int index = endPoint.indexOf("action=");
            if (index > -1) {
                actionScript = endPoint.substring(index + "action=".length());
                com.zalvovan.Log.v(TAG, "reload url : " + actionScript);
            }
        }

        return actionScript;
    }

    public void sendClosePromotionViewLog(int webViewSeq)
    {
        // Sends the close log for a shown promotion, looked up by seq in the current location's
        // list; an unknown seq sends nothing. The segment ids default to -1 when segmentInfo or
        // any of its fields is missing.
        JSONObject item = getWebViewData(webViewSeq);
        if (item == null)
        {
            return;
        }

        int seq = item.optInt("seq", 0);

        int cs = -1;
        long hdfsId = -1;
        long screenId = -1;

        JSONObject _segmentInfo = item.optJSONObject("segmentInfo");
        if (_segmentInfo != null) {
            cs = _segmentInfo.optInt("csId", -1);
            hdfsId = _segmentInfo.optLong("hId", -1);
            screenId = _segmentInfo.optLong("sId", -1);
        }

        ZalvovanLog.closePopupView(currentLocation, seq, cs, hdfsId, screenId);
    }

    private JSONObject getWebViewData(int webViewSeq) {
        // Returns the first item with that seq in the list shown at currentLocation, or null. An
        // item without seq throws, which ends the search with null.
        if(!showUrlMap.containsKey(currentLocation)) {
            return null;
        }

        try {
            for (JSONObject jsonObject : showUrlMap.get(currentLocation)) {
                if (webViewSeq == jsonObject.getInt("seq")) {
                    return jsonObject;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setUseOrientation(boolean ignore)
    {
        // Accepts the flag only to log it; nothing else reads it.
        com.zalvovan.Log.d(TAG, "setUseOrientation " + ignore);
        com.zalvovan.Log.w(TAG, "setUseOrientation deprecated.");
    }
}
