/*
 * Shows a self-certification web page inside a dialog. onCreate binds the layout's views, posts
 * the game code, game token and player ID as a form body to the certification endpoint, and
 * records a show event under a fresh tracking ID. The WebViewClient watches navigations for the
 * success and failure marker paths; on a match it dismisses the dialog and reports onClosed or
 * onFailed to the listener. It sends any URL that does not contain the certification URL to an
 * external activity. The close button and the back key cancel the dialog with a failure event and
 * onFailed, and JavaScript alert and confirm calls are answered with native AlertDialogs on the
 * host activity.
 */
package com.zalvovan.uiview.selfcertification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

import java.util.Locale;
import java.util.UUID;

public class SelfCertificationDialog extends ZalvovanDialog {

    private static final String TAG = SelfCertificationDialog.class.getCanonicalName();

    /**
     * Marker paths are matched with String.contains, which is case-sensitive, so both the
     * mixed-case and the all-lowercase spelling are checked; other casings are not recognised.
     */
    private static final String CATCH_FAILED = "/catchMobileSelfAuthError";
    private static final String CATCH_SUCCESS = "/catchMobileSelfAuthComplete";
    private static final String CATCH_FAILED_LOWER_CASE = "/catchmobileselfautherror";
    private static final String CATCH_SUCCESS_LOWER_CASE = "/catchmobileselfauthcomplete";

    private UIView.UIViewListener uiViewListener;
    private Activity activity;
    private Button closeButton;
    private ProgressBar progressBar;
    private TextView titleTextView;
    private View errorView;
    private View strokeView;
    private WebView webView;

    /**
     * Set by onReceivedError, cleared by onPageStarted, and read by onPageFinished to choose
     * between the page and the error layout.
     */
    private boolean isError = false;
    private String selfCertificationUrl = "";
    /**
     * Set in onCreate and passed to every tracking event, so the show, failed and success records
     * of one dialog share it.
     */
    private String trackingId;

    public SelfCertificationDialog(Activity context, int theme, String selfCertificationUrl, UIView.UIViewListener uiViewListener) {
        super(context, theme);

        this.activity = context;
        this.selfCertificationUrl = selfCertificationUrl;
        this.uiViewListener = uiViewListener;

        Log.d(TAG, "SelfCertificationDialog params\n" + "url : " + selfCertificationUrl);
    }

    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_close"));

        // The close button and the WebView are required, and a missing one throws Error; the other
        // views only log a warning and stay null.
        if (null == closeButton) {
            throw new Error("nm_zalvovan_pc_view_close is not found. nm_zalvovan_pc_view.xml is modified?");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                // Closing logs a failure event before cancel, and the listener is told onFailed
                // after the dialog is already cancelled.
                SelfCertificationLog.failedSelfCertification(trackingId);
                cancel();

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }
        });
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
     */
    private void setProgressBar(int isVisible) {
        if (null == progressBar) {
            Log.w(TAG, "progressBar is null");
            return;
        }
        progressBar.setVisibility(isVisible);
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_progressbar"));

        if (null == progressBar) {
            Log.w(TAG, "nm_zalvovan_pc_view_progressbar is not found. nm_zalvovan_pc_view.xml is modified?");
        }
    }

    private void initTitleTextView() {
        titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_title"));

        if (null == titleTextView) {
            Log.w(TAG, "nm_zalvovan_pc_view_title is not found. nm_zalvovan_pc_view.xml is modified?");
        }
    }

    private void initErrorView() {
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_error_layout"));

        if( null == errorView ) {
            Log.w(TAG, "nm_zalvovan_pc_view_error_layout is not found. nm_zalvovan_pc_view.xml is modified?");
        }
    }

    private void initStrokeView() {
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_stroke_view"));

        if(null == strokeView) {
            Log.w(TAG, "nm_zalvovan_pc_stroke_view is not found. nm_zalvovan_pc_view.xml is modified?");
            return;
        }

        // The stroke colour comes from the session's "strokeColor" entry, with a fixed fallback
        // when that entry is null or empty.
        String colorString = SessionImpl.getInstance().getUrl("strokeColor");
        if (TextUtils.isEmpty(colorString)) {
            colorString = "#FFCC00";
        }

        // Color.parseColor throws IllegalArgumentException for an unknown colour, and
        // NumberFormatException is a subclass of it; both catches only print the trace and leave
        // the view's background as it was.
        try {
            int strokeColor = Color.parseColor(colorString);
            strokeView.setBackgroundColor(strokeColor);

        } catch (NumberFormatException e) {
            e.printStackTrace();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            // Every load starts without the error of an earlier one.
            isError = false;
            setProgressBar(View.VISIBLE);

            // Below API level 11 the marker checks run here at page start, because
            // shouldOverrideUrlLoading only checks them from level 11 up; onPageStarted cannot
            // block the load, so it only dismisses.
            if (Build.VERSION.SDK_INT < 11) {
                if (url.contains(CATCH_SUCCESS) || url.contains(CATCH_SUCCESS_LOWER_CASE)) {
                    Log.d(TAG, "Self Certification Success.");
                    SelfCertificationLog.successSelfCertification(trackingId);
                    dismiss();
                    if (uiViewListener != null) {
                        uiViewListener.onClosed();
                    }
                } else if (url.contains(CATCH_FAILED) || url.contains(CATCH_FAILED_LOWER_CASE)) {
                    Log.d(TAG, "Self Certification Failed.");
                    dismiss();
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        private void setTitle(WebView webView) {

            if (null == webView) {
                Log.w(TAG, "webView is null");
                return;
            }

            if (null == titleTextView) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            String webViewTitle = getWebViewTitle(webView);
            titleTextView.setText(webViewTitle);
        }

        private String getWebViewTitle(WebView webView) {

            String realTitle = webView.getTitle();
            if( true == TextUtils.isEmpty(realTitle)) {
                return "";
            }

            if( true == realTitle.contains("://")) {
                return "";
            }

            // 50자를 넘는 제목은 표시하지 않는다.
            if( realTitle.length() > 50 ) {
                return "";
            }

            return realTitle;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);

            // Returning true stops the WebView from loading the URL itself, so on API level 11 and
            // up the marker pages are never loaded.
            if (Build.VERSION.SDK_INT >= 11) {
                if (url.contains(CATCH_SUCCESS) || url.contains(CATCH_SUCCESS_LOWER_CASE)) {
                    Log.d(TAG, "Self Certification Success.");
                    SelfCertificationLog.successSelfCertification(trackingId);
                    dismiss();
                    if (uiViewListener != null) {
                        uiViewListener.onClosed();
                    }
                    return true;
                } else if(url.contains(CATCH_FAILED) || url.contains(CATCH_FAILED_LOWER_CASE)) {
                    Log.d(TAG, "Self Certification Failed.");
                    dismiss();
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                    return true;
                }
            }

            // Any URL not containing selfCertificationUrl is handed to an ACTION_VIEW activity
            // with request code 0. If selfCertificationUrl is empty, contains always matches and
            // every URL stays in the WebView.
            if (false == url.contains(selfCertificationUrl)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivityForResult(intent, 0);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            setTitle(view);

            // Visibility switches on isError and uses the webView field rather than the view
            // argument; when there is an error, the error layout replaces the page and the title
            // is hidden.
            setProgressBar(View.GONE);
            // errorView and titleTextView are dereferenced here without a null check.
            if (isError == true) {
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);

            } else {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);
            // Only the flag is set here; the error layout is shown when onPageFinished runs for
            // the failed load.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // Returning true means this code owns the dialog, so every path must confirm or cancel
            // the JsResult, or the page's script stays blocked. With no usable activity the result
            // is cancelled at once.
            if (null == activity) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
                return true;
            }

            if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
                return true;
            }

            // OK confirms; cancelling the dialog, for example with the back key, cancels the
            // result.
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            b.create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            if (null == activity) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
                return true;
            }

            if (activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
                return true;
            }

            // For confirm(), OK makes the script see true, while the Cancel button or cancelling
            // the dialog makes it see false.
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            b.create().show();
            return true;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_webview"));

        if (null == webView) {
            throw new Error("nm_zalvovan_pc_view_webview is not found. nm_zalvovan_pc_view.xml is modified?");
        }
        // JavaScript is enabled so the page's alert and confirm calls reach webChromeClient.
        // Caching, form data and password saving are turned off, so each load fetches fresh
        // content and the WebView keeps nothing typed.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Above ICE_CREAM_SANDWICH the text zoom is pinned to 100 percent, so the system font size
        // setting does not rescale the page.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webView.getSettings().setTextZoom(100);
        }
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        Uri.Builder uriBuilder = new Uri.Builder();
        // Uri.Builder percent-encodes each value, and getEncodedQuery yields the form body; for
        // example, gameCode=g1&gameToken=t1&playerId=a%20b when the player ID is "a b".
        Uri postData = uriBuilder.appendQueryParameter("gameCode", Configuration.getGameCode())
                .appendQueryParameter("gameToken", Session.getInstance().getGameToken())
                .appendQueryParameter("playerId", Session.getInstance().getPlayerID())
                .build();

        // postUrl sends that body as a POST to the base URL plus /s3/mobileSelfAuth. The bytes use
        // the platform default charset, which leaves the percent-encoded ASCII unchanged.
        webView.postUrl(selfCertificationUrl + "/s3/mobileSelfAuth", postData.getEncodedQuery().getBytes());
    }

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // The layout must be set before the init methods run, since each one finds its view in it.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_zalvovan_pc_view"));

        // The cookie is read only to log whether one exists for the certification URL.
        String cookies = CookieManager.getInstance().getCookie(selfCertificationUrl);
        Log.d(TAG, "cookie exists : " + !TextUtils.isEmpty(cookies));

        initProgressBar();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
        initStrokeView();

        // A random UUID with dashes removed and letters upper-cased; for example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567E89B12D3A456426614174000, 32
        // characters.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        SelfCertificationLog.showSelfCertification(trackingId);

        if (uiViewListener != null) {
            uiViewListener.onOpened();
        }
    }

    @Override
    public void onBackPressed() {
        SelfCertificationLog.failedSelfCertification(trackingId);
        cancel();
        if (uiViewListener != null) {
            uiViewListener.onFailed();
        }
    }
}
