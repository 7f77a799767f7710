/*
 * Shows a multi-step ad popup in a WebView supplied by the caller. loadUrl first fetches the page
 * through VirtualAdNetwork to confirm it can be reached, then loads the same URL into the WebView
 * on the main thread. A custom WebViewClient there starts a timeout, shows the view when the page
 * finishes and logs the impression. The page talks back by navigating to virtualad URLs, which
 * parseUrl sends to the next, click or close handlers; these log through VirtualAdLog, fire
 * deep-link intents and notify listeners. The flags, impressLogTime and the step kept in logData
 * are shared between the public methods and the client callbacks.
 */
package com.zalvovan.uiview.virtualad;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method and callback below works on the one WebView and the one VirtualAdLogData record
 * passed to the constructor; nothing here replaces either after construction.
 */
public class VirtualAdWebView {

    private static final String TAG = VirtualAdWebView.class.getName();

    static final String VAD_SCHEME = "virtualad";
    static final String VAD_NEXT_HOST = "next";
    static final String VAD_CLICK_HOST = "click";
    static final String VAD_CLOSE_HOST = "close";
    /**
     * The paths keep their leading slash because Uri.getPath returns it, and click() and close()
     * compare against them with equals.
     */
    static final String VAD_PURCHASE_PATH = "/purchase";
    static final String VAD_DEEPLINK_PATH = "/deeplink";
    static final String VAD_EXPLICIT_PATH = "/explicit";
    static final String VAD_IMPLICIT_PATH = "/implicit";

    /**
     * These are cause strings for VirtualAdLog.implicitCloseVirtualAD. Inside this class only
     * CAUSE_TIME_OVER is passed directly, for the /implicit close path; the others reach the log
     * through callers of cancelAndClose.
     */
    public static final String CAUSE_TIME_OVER = "time_over";
    public static final String CAUSE_OPEN_OTHER = "open_other";
    public static final String CAUSE_START_GAME = "start_game";
    public static final String CAUSE_NETWORK_ERROR = "network_error";
    public static final String CAUSE_DISMISS = "dismiss";

    private WebView webView;
    private VirtualAdLogData logData;
    /**
     * All listeners are optional, and every call to one is guarded by a null check.
     */
    private UIView.UIViewListener uiViewListener = null;
    private VirtualAdPopup.LoadingListener loadingListener = null;
    private OnDismissListener onDismissListener = null;
    private OnLoadCompleteListener onLoadCompleteListener = null;
    private WebViewClient webViewClient;

    /**
     * This is true from the start of loadUrl until the page finishes, fails with an error, or the
     * HTML fetch fails. cancel() only records a cancellation while it is true.
     */
    private boolean cancellable = false;
    /**
     * cancel() sets this flag. Whichever comes first, the fetch callback or onPageFinished, reads
     * it, resets it to false and reports the ad as not shown.
     */
    private boolean cancelled = false;
    /**
     * It starts true, so the delayed runnable posted in onPageStarted treats the load as failed.
     * onPageFinished and onReceivedError set it to false, which disarms any runnable still
     * pending.
     */
    private boolean timeout = true;
    /**
     * The timeout sets this before calling stopLoading. The onPageFinished that follows is then
     * only logged and not taken as a successful show. loadUrl clears it for each new load.
     */
    private boolean isStopLoad = false;

    /**
     * Holds the time in milliseconds of the first impression log, with 0 meaning none yet. It is
     * the base for time-on-step values. next() and getTimeOnCurrStep set it to now when it is
     * still 0, so the elapsed value comes out as 0 rather than the whole clock value.
     */
    private long impressLogTime = 0;

    /**
     * initWebView configures the view at once. The dismiss and load-complete listeners are not
     * constructor arguments, so they must be set before loadUrl if they are to hear its outcome.
     */
    public VirtualAdWebView(WebView webView, VirtualAdLogData logData,
                            UIView.UIViewListener uiViewListener,
                            VirtualAdPopup.LoadingListener loadingListener) {
        this.webView = webView;
        this.logData = logData;
        this.uiViewListener = uiViewListener;
        this.loadingListener = loadingListener;

        initWebView();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnLoadCompleteListener {
        void onLoadComplete();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.onLoadCompleteListener = listener;
    }

    /**
     * The page's HTML is fetched first, but the response body is not used. A successful fetch only
     * allows the WebView to load the URL, so a network failure is reported without the view ever
     * showing a blank page.
     */
    public void loadUrl(final String url) {
        // A missing view or URL fails at once. Each one reports failure and dismissal, and
        // onLoad(true) just as a cancelled load does.
        if (webView == null) {
            Log.e(TAG, "loadUrl: webView is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
            if (loadingListener != null) {
                loadingListener.onLoad(true);
            }
            return;
        }

        if (url == null) {
            Log.w(TAG, "loadUrl: url is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
            if (loadingListener != null) {
                loadingListener.onLoad(true);
            }
            return;
        }

        // The view stays hidden until onPageFinished makes it visible. Setting cancellable here
        // opens the window in which cancel() takes effect.
        webView.setVisibility(View.GONE);
        cancellable = true;
        isStopLoad = false;

        // Step 1 uses VirtualAdNetwork.TIME_OUT_SEC and later steps use the configured HTTP
        // timeout. onPageStarted applies the same rule to its own timer.
        int timeOutSec = VirtualAdNetwork.TIME_OUT_SEC;
        if (logData.getStep() > 1) {
            timeOutSec = ConfigurationImpl.getInstance().getHttpTimeOutSec();
        }

        VirtualAdNetwork.getVirtualAdHtml(url, timeOutSec, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // Even when the fetch succeeds, a cancel() that arrived meanwhile wins: the
                // WebView load is skipped and failure is reported.
                if (result.isSuccess()) {
                    if (cancelled) {
                        cancelled = false;
                        Log.d(TAG, "virtual ad cancelled");

                        if (uiViewListener != null) {
                            uiViewListener.onFailed();
                        }

                        if (onDismissListener != null) {
                            onDismissListener.onDismiss();
                        }

                        if (loadingListener != null) {
                            loadingListener.onLoad(true);
                        }
                    } else {
                        // A WebView must be driven from the main thread, so the load is posted to
                        // the main looper whatever thread delivers this result.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        });
                    }
                } else {
                    // A failed fetch closes the cancel window and reports onLoad(false). A
                    // cancelled one reports onLoad(true), so the loading listener can tell a
                    // network failure from a cancellation.
                    cancellable = false;
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }

                    if (onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }

                    if (loadingListener != null) {
                        loadingListener.onLoad(false);
                    }
                }
            }
        });
    }

    /**
     * This goes back through the WebViewClient, so onPageStarted posts a fresh timeout. The flags
     * are not reset, so isStopLoad and cancelled keep their current values.
     */
    public void reload() {
        if (webView == null) {
            Log.e(TAG, "reload: webView is null");
            return;
        }

        webView.reload();
    }

    public boolean isCancellable() {
        return cancellable;
    }

    /**
     * Outside the loading window this does nothing. Inside it, only the flag is set and the load
     * in progress is not stopped; the cancellation is reported when the fetch returns or the page
     * finishes.
     */
    public void cancel() {
        if (isCancellable()) {
            cancelled = true;
        }
    }

    /**
     * Logs an explicit close with the time since the impression and calls onClosed. Unlike
     * cancelAndClose, it does not call onDismiss.
     */
    public void closeByBackButton() {
        if (webView == null) {
            Log.e(TAG, "closeByBackButton: webView is null");
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);

                long timeOnCurrStep = getTimeOnCurrStep();
                VirtualAdLog.explicitCloseVirtualAD(logData, timeOnCurrStep);

                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }
            }
        });
    }

    /**
     * Logs an implicit close with the caller's cause, then calls both onClosed and onDismiss. The
     * work is posted to the main thread because it changes the view's visibility.
     */
    public void cancelAndClose(final String cause) {
        if (webView == null) {
            Log.e(TAG, "cancelAndClose: webView is null");
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);

                long timeOnCurrStep = getTimeOnCurrStep();
                VirtualAdLog.implicitCloseVirtualAD(logData, timeOnCurrStep, cause);

                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }

                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * If the view is null nothing is configured, and every later public method logs and returns
     * early for the same reason.
     */
    private void initWebView() {
        if (webView == null) {
            Log.e(TAG, "initWebView: webView is null");
            return;
        }

        webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: " + url);

                final String url1 = url;
                // The runnable reads timeout when it fires, not when it is posted. A page that has
                // already finished or failed therefore leaves it doing nothing.
                Runnable totalNetworkingTimeout = new Runnable() {
                    @Override
                    public void run() {
                        if (timeout) {
                            Log.d(TAG, "timeout: " + url1);
                            if ( webView != null ) {
                                isStopLoad = true;
                                webView.stopLoading();
                            }

                            if (uiViewListener != null) {
                                uiViewListener.onFailed();
                            }

                            if (onDismissListener != null) {
                                onDismissListener.onDismiss();
                            }

                            if (loadingListener != null) {
                                loadingListener.onLoad(false);
                            }
                        }
                    }
                };

                // For example, at step 1 the delay is VirtualAdNetwork.TIME_OUT_SEC seconds,
                // multiplied by 1000 to give the milliseconds that postDelayed expects.
                int timeOutSec = VirtualAdNetwork.TIME_OUT_SEC;
                if (logData.getStep() > 1) {
                    timeOutSec = ConfigurationImpl.getInstance().getHttpTimeOutSec();
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(totalNetworkingTimeout, timeOutSec * 1000);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);

                // Returning true stops the WebView from navigating to the virtualad URL, so the
                // page stays on screen while parseUrl acts on it. Any other URL gets the default
                // handling.
                if (url.startsWith(VAD_SCHEME)) {
                    Log.d(TAG, "url: " + url);

                    parseUrl(url);

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public void onPageFinished(final WebView view, String url) {

                // After a timeout, the finish callback caused by stopLoading must not show the
                // view or log an impression.
                if ( true == isStopLoad ) {
                    Log.d(TAG, "stopLoading: " + url);
                } else {
                    Log.d(TAG, "onPageFinished: " + url);

                    // Clearing both flags here closes the cancel window and disarms the pending
                    // timeout before any listener is told.
                    cancellable = false;
                    timeout = false;
                    if (cancelled) {
                        cancelled = false;
                        Log.d(TAG, "virtual ad cancelled");

                        // A cancellation only reports onFailed on step 1. On later steps, only the
                        // dismiss and loading listeners hear of it.
                        if (1 == logData.getStep()) {
                            if (uiViewListener != null) {
                                uiViewListener.onFailed();
                            }
                        }

                        if (onDismissListener != null) {
                            onDismissListener.onDismiss();
                        }

                        if (loadingListener != null) {
                            loadingListener.onLoad(true);
                        }
                    } else {
                        // The stored SKU list is written to the page's sessionStorage under the
                        // key SkuList before the view is shown. When the list is empty, an empty
                        // map is passed instead.
                        Context context = ActivityManager.getInstance().getApplicationContext();

                        SkuDataManager skuDataManager = new SkuDataManager(context);
                        String skuList = skuDataManager.getSkuList();

                        Map<String, String> sessionStorageData = new HashMap<String, String>();
                        if (!TextUtils.isEmpty(skuList)) {
                            sessionStorageData.put("SkuList", skuList);
                        }
                        Log.d(TAG, "session storage data: " + sessionStorageData.toString());

                        WebViewSessionStorage sessionStorage = new WebViewSessionStorage(view);
                        sessionStorage.setItems(sessionStorageData);
                        // The view becomes visible only after sessionStorage is filled, so the
                        // page is not shown before that data has been handed to it.
                        webView.setVisibility(View.VISIBLE);

                        // 노출로그를 쏘지 않았다면 노출로그를 쌓는다.
                        if (0L == impressLogTime) {
                            VirtualAdLog.impressVirtualAD(logData);

                            impressLogTime = Utils.getCurrentTimeMillis();

                            // onOpened and onLoadComplete fire only with the first impression and
                            // only on step 1. A reload, or a later in-page step, does not repeat
                            // them.
                            if (1 == logData.getStep()) {
                                if (uiViewListener != null) {
                                    uiViewListener.onOpened();
                                }

                                if (null != onLoadCompleteListener) {
                                    onLoadCompleteListener.onLoadComplete();
                                }
                            }
                        }

                        // onLoad(true) is called on every successful finish, including after a
                        // reload.
                        if (loadingListener != null) {
                            loadingListener.onLoad(true);
                        }

                        super.onPageFinished(view, url);
                    }
                }
            }

            // This newer overload forwards only main-frame errors to the older one. A failed
            // subresource, such as an image, therefore does not close the ad.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            // It disarms the timeout and closes the cancel window, hides the view, and reports
            // failure with onLoad(false).
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "onReceivedError: " + failingUrl);

                cancellable = false;
                timeout = false;
                webView.setVisibility(View.GONE);

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }

                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }

                if (loadingListener != null) {
                    loadingListener.onLoad(false);
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };

        // JavaScript lets the page navigate to virtualad URLs, and DOM storage is needed for the
        // sessionStorage that onPageFinished fills. A transparent background lets only the page
        // content show over the screen behind it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setBackgroundColor(Color.TRANSPARENT);

        /* 리플렉션으로 소프트웨어 레이어 렌더링으로 전환 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Any exception from the reflective call is swallowed, and the view keeps its current
            // layer type.
            try {
                Method mLayerType = View.class.getMethod("setLayerType", int.class, Paint.class);
                mLayerType.invoke(webView, View.LAYER_TYPE_SOFTWARE, new Paint());
            } catch (Exception e) {
                /* ignored */
            }
        }
    }

    private void parseUrl(String url) {
        Uri uri = Uri.parse(url);

        if (uri.getScheme().equals(VAD_SCHEME)) {
            String host = uri.getHost();

            if (host.equals(VAD_NEXT_HOST)) {
                next(uri);
            } else if (host.equals(VAD_CLICK_HOST)) {
                click(uri);
            } else if (host.equals(VAD_CLOSE_HOST)) {
                close(uri);
            } else {
                Log.w(TAG, "parseUrl: unknown host");
            }
        }
    }

    /**
     * Advances the step and stores the time since the impression as timeOnPrevStep. For example,
     * an impression at 10000 ms and a call at 13500 ms give 3500. Without a url parameter, the
     * page moved on in place, so a new impression is logged for the new step. With one, the popup
     * is dismissed and a deep link to the next file is launched.
     */
    private void next(Uri uri) {
        int step = logData.getStep();
        step++;
        logData.setStep(step);

        long currentTime = Utils.getCurrentTimeMillis();
        if (0L == impressLogTime ) {
            impressLogTime = currentTime;
        }

        long timeOnPrevStep = currentTime - impressLogTime;
        logData.setTimeOnPrevStep(timeOnPrevStep);

        // The step is already incremented above, so createNextUri carries the new step number.
        String fileUrl = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(fileUrl)) {
            VirtualAdLog.impressVirtualAD(logData);

        } else {
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }

            Uri nextUri = createNextUri(fileUrl);
            deepLink(nextUri);
        }
    }

    /**
     * An empty path counts as a failure. Otherwise the click is logged before acting on it. Either
     * way, onClosed and onDismiss fire even when the path is unknown or its required parameter is
     * missing.
     */
    private void click(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "click event: path is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }

            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }

            if (loadingListener != null) {
                loadingListener.onLoad(true);
            }
        } else {
            long timeOnCurrStep = getTimeOnCurrStep();
            VirtualAdLog.clickVirtualAD(logData, timeOnCurrStep);

            if (path.equals(VAD_PURCHASE_PATH)) {
                String itemId = uri.getQueryParameter("itemId");
                if (!TextUtils.isEmpty(itemId)) {
                    Uri purchaseUri = createPurchaseUri(itemId);
                    // Purchases go through a deep link built with createPurchaseUri. A /deeplink
                    // click instead opens its url parameter as given.
                    deepLink(purchaseUri);
                } else {
                    Log.e(TAG, "click event: itemId is null");
                }
            } else if (path.equals(VAD_DEEPLINK_PATH)) {
                String deepLinkUrl = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(deepLinkUrl)) {
                    Uri deepLinkUri = Uri.parse(deepLinkUrl);
                    deepLink(deepLinkUri);
                } else {
                    Log.e(TAG, "click event: deeplink url is null");
                }
            } else {
                Log.e(TAG, "click event: unknown path");
            }

            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }

            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        }
    }

    /**
     * Both known paths hide the view and log the close with the time on the current step;
     * /implicit records the cause as CAUSE_TIME_OVER. An unknown path only logs, yet the listeners
     * are still told the popup closed.
     */
    private void close(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "close event: path is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }

            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }

            if (loadingListener != null) {
                loadingListener.onLoad(true);
            }
        } else {
            long timeOnCurrStep = getTimeOnCurrStep();

            if (path.equals(VAD_EXPLICIT_PATH)) {
                webView.setVisibility(View.GONE);
                VirtualAdLog.explicitCloseVirtualAD(logData, timeOnCurrStep);
            } else if (path.equals(VAD_IMPLICIT_PATH)) {
                webView.setVisibility(View.GONE);
                VirtualAdLog.implicitCloseVirtualAD(logData, timeOnCurrStep, CAUSE_TIME_OVER);
            } else {
                Log.e(TAG, "close event: unknown path");
            }

            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }

            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        }
    }

    /**
     * If no impression has been logged yet, it sets the base to now and returns 0. Otherwise it
     * returns the milliseconds since the first impression.
     */
    private long getTimeOnCurrStep() {
        long currentTime = Utils.getCurrentTimeMillis();
        if (0L == impressLogTime ) {
            impressLogTime = currentTime;
        }
        long timeOnCurrStep = currentTime - impressLogTime;

        return timeOnCurrStep;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from the WebView's context even if that context
     * is not an activity. If no app handles the URI, the exception is only printed and no listener
     * is told.
     */
    private void deepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        Context context = webView.getContext();
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The defaults are a modal popup at position 0,0 with size 100 by 100.
     */
    private Uri createNextUri(String fileUrl) {
        return createNextUri(fileUrl, true, 0f, 0f, 100f, 100f);
    }

    /**
     * The URI has the scheme nm plus the game code and the authority virtual.ad. It carries all
     * the tracking fields of logData together with the popup geometry; isModal is written as Y or
     * N, and the floats as Float.toString strings such as 100.0.
     */
    private Uri createNextUri(String fileUrl, boolean isModal, float posX, float posY,
                              float width, float height) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("virtual.ad");

        builder.appendQueryParameter("popupId", logData.getPopupId());
        builder.appendQueryParameter("campaignId", logData.getCampaignId());
        builder.appendQueryParameter("patternCode", logData.getPatternCode());
        builder.appendQueryParameter("trackingId", logData.getTrackingId());
        builder.appendQueryParameter("personId", logData.getPersonId());
        builder.appendQueryParameter("step", Integer.toString(logData.getStep()));
        builder.appendQueryParameter("timeOnPrevStep", Long.toString(logData.getTimeOnPrevStep()));
        builder.appendQueryParameter("fileUrl", fileUrl);
        builder.appendQueryParameter("isModal", isModal ? "Y" : "N");
        builder.appendQueryParameter("posX", Float.toString(posX));
        builder.appendQueryParameter("posY", Float.toString(posY));
        builder.appendQueryParameter("width", Float.toString(width));
        builder.appendQueryParameter("height", Float.toString(height));

        Uri nextUri = builder.build();

        Log.i(TAG, nextUri.toString());

        return nextUri;
    }

    /**
     * The URI uses the scheme nmiap plus the game code and the authority purchase. It combines
     * store and player data from the configuration and session with the campaign tracking fields.
     * worldId is added only when the session has a non-empty world.
     */
    private Uri createPurchaseUri(String itemId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getIAPScheme());
        builder.authority("purchase");
        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", itemId);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");
        builder.appendQueryParameter("campaignId", logData.getCampaignId());
        builder.appendQueryParameter("patternCode", logData.getPatternCode());
        builder.appendQueryParameter("trackingId", logData.getTrackingId());
        builder.appendQueryParameter("personId", logData.getPersonId());

        String worldId = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(worldId)) {
            builder.appendQueryParameter("worldId", worldId);
        }

        Uri purchaseUri = builder.build();

        Log.i(TAG, purchaseUri.toString());

        return purchaseUri;
    }

    /**
     * For example, a game code of abc gives nmabc here and nmiapabc from getIAPScheme.
     */
    private String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    private String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
