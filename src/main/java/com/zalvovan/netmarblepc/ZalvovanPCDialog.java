/*
 * Shows a sign-in web page inside a dialog and reports tokens back through SignInListener.
 * onCreate inflates the layout and looks up its views, then initWebView loads zalvovanPCUrl plus
 * "/mobile/signum" with the game code. The WebViewClient watches each navigation. A
 * pcCommonAuthUrl link opens its "url" query parameter in another activity, and a pcMemberUrl link
 * opens as it is. A URL containing the catchLogin path calls callbackSignIn, which reads the
 * tokens from the cookies, and then dismisses the dialog. The isError flag is shared between
 * onPageStarted, onReceivedError and onPageFinished, and decides whether the page or the error
 * layout is shown.
 */
package com.zalvovan.netmarblepc;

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

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class ZalvovanPCDialog extends ZalvovanDialog {
    private static final String TAG = ZalvovanPCDialog.class.getCanonicalName();

    /**
     * Both spellings are listed because contains() is case-sensitive. A URL containing either one
     * anywhere, including in its query, is treated as sign-in completion.
     */
    private final static String CATCH_LOGIN                 = "/catchLogin";
    private final static String CATCH_LOGIN_LOWER_CASE      = "/catchlogin";

    private Activity activity;

    /**
     * The start page URL is built from this value, and callbackSignIn reads the cookies stored for
     * it.
     */
    private String zalvovanPCUrl;
    /**
     * Matched with contains() against each navigated URL, so any URL that includes it as a
     * substring is sent to another activity.
     */
    private String pcMemberUrl;
    /**
     * Matched by substring, like pcMemberUrl. A matching URL is expected to carry the real
     * destination in its "url" query parameter.
     */
    private String pcCommonAuthUrl;
    private WebView webView = null;

    private ProgressBar progressBar = null;
    private TextView titleTextView  = null;
    private View errorView          = null;
    private View strokeView         = null;
    private Button closeButton      = null;
    /**
     * Stays null until setSignInListener is called. Every callback path checks it, so a result
     * produced without a listener is dropped.
     */
    private SignInListener signInListener;

    /**
     * Tracks only the current page: onPageStarted clears it, onReceivedError sets it, and
     * onPageFinished reads it.
     */
    private boolean isError = false;

    /**
     * Only stores the arguments. Views are looked up in onCreate, so none of the init methods can
     * run before the dialog is created.
     */
    public ZalvovanPCDialog(Activity activity, int theme, String zalvovanPCUrl, String pcMemberUrl, String pcCommonAuthUrl) {
        super(activity, theme);

        this.zalvovanPCUrl     = zalvovanPCUrl;
        this.pcMemberUrl        = pcMemberUrl;
        this.pcCommonAuthUrl    = pcCommonAuthUrl;
        this.activity           = activity;

        Log.d(TAG, "ZalvovanPCDialog params" +
                "\nurl : " + zalvovanPCUrl);
    }

    /**
     * Reads the tokens from the cookies set for zalvovanPCUrl. The listener is called once with
     * code 0 and both tokens, or with 65537 and null tokens when either is absent.
     */
    private void callbackSignIn() {
        CookieManager cookieManager = CookieManager.getInstance();
        // The CookieManager is process-wide, so turning acceptance on here also affects other
        // WebViews in the app.
        cookieManager.setAcceptCookie(true);

        String cookies = cookieManager.getCookie(zalvovanPCUrl);
        Log.v(TAG, "cookies exist : " + (cookies != null));

        if (cookies == null) {
            if (signInListener != null) {
                Result cbResult = new Result(65537, "cookie is null");
                signInListener.onSignIn(cbResult, null, null);
            }

            return;
        }

        // When a cookie name appears more than once, the later pair wins. A name such as
        // "xNM_PublicToken" also matches, because names are checked with contains().
        String publicToken = null, persistentToken = null;

        // Cookie string looks like "a=1; NM_PublicToken=x"; each pair is split on its first "=" and
        // the name matched by substring, so a leading space does not matter. A value may itself
        // contain "=".
        String[] cookie = cookies.split(";");
        for (String token : cookie) {
            String[] splitToken = token.split("=", 2);
            if (splitToken.length > 1) {
                if (splitToken[0].contains("NM_PublicToken")) {
                    publicToken = splitToken[1];
                    Log.v(TAG, "publicToken received");
                } else if (splitToken[0].contains("NM_persistentSignToken")) {
                    persistentToken = splitToken[1];
                    Log.v(TAG, "persistentToken received");
                }
            }
        }

        // An empty value fails here as well: "NM_PublicToken=" splits into ["NM_PublicToken", ""],
        // so publicToken is "" and the 65537 "token is null" result is sent.
        if (TextUtils.isEmpty(publicToken) || TextUtils.isEmpty(persistentToken)) {
            if (signInListener != null) {
                Result cbResult = new Result(65537, "token is null");
                signInListener.onSignIn(cbResult, null, null);
            }

            return;
        }

        if (signInListener != null) {
            Result cbResult = new Result(0, "Success");
            signInListener.onSignIn(cbResult, publicToken, persistentToken);
        }
    }

    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_close"));
        // A missing close button is fatal (an Error is thrown), whereas the progress bar, title,
        // error and stroke views are only logged when missing.
        if (closeButton == null) {
            throw new Error("nm_zalvovan_pc_view_close is not found. nm_zalvovan_pc_view.xml is modified?");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                // Uses cancel() rather than dismiss(), and this path never calls the listener.
                cancel();
            }
        });
    }

    /**
     * The null check is needed because initProgressBar only logs a missing view, and both page
     * callbacks call this method.
     */
    private void setProgressBar(int visibility) {
        if (progressBar == null) {
            Log.w(TAG, "progressBar is null");
            return;
        }

        progressBar.setVisibility(visibility);
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_zalvovan_pc_view_progressbar is not found. nm_zalvovan_pc_view.xml is modified?");
        }
    }

    private void initTitleTextView() {
        titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_zalvovan_pc_view_title is not found. nm_zalvovan_pc_view.xml is modified?");
        }
    }

    private void initErrorView() {
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_zalvovan_pc_view_error_layout is not found. nm_zalvovan_pc_view.xml is modified?");
        }
    }

    private void initStrokeView() {
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_zalvovan_pc_stroke_view is not found. nm_zalvovan_pc_view.xml is modified?");
            return;
        }

        // The colour is read from the session's URL map under "strokeColor"; when it is absent or
        // empty, "#FFCC00" is used.
        String color = SessionImpl.getInstance().getUrl("strokeColor");
        if (TextUtils.isEmpty(color)) {
            color = "#FFCC00";
        }

        // Color.parseColor throws IllegalArgumentException for an unknown colour name or bad hex.
        // The view then keeps its layout background.
        try {
            int intColor = Color.parseColor(color);
            strokeView.setBackgroundColor(intColor);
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
            // Each new page starts without error; onReceivedError sets it again for this page.
            isError = false;
            setProgressBar(View.VISIBLE);
            // Before API 11 the URLs are intercepted here instead of in shouldOverrideUrlLoading
            if (Build.VERSION.SDK_INT < 11) {
                if (url.contains(pcCommonAuthUrl)) {
                    Uri uri = Uri.parse(url);
                    String redirect_url = uri.getQueryParameter("url");

                    // Starts the activity with request code 0. If the "url" parameter is present
                    // it becomes the Intent's data URI.
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect_url)), 0);

                    webView.goBack();
                } else if (url.contains(pcMemberUrl)) {
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
                } else if (url.contains(CATCH_LOGIN) || url.contains(CATCH_LOGIN_LOWER_CASE)) {
                    Log.d(TAG, "PC SignIn Success.");
                    // The listener receives its result before the dialog is dismissed.
                    callbackSignIn();
                    dismiss();
                }
            }

            super.onPageStarted(view, url, favicon);
        }

        private void setTitle(WebView view) {
            if (view == null) {
                Log.w(TAG, "webView is null");
                return;
            }

            if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            String title = getWebViewTitle(view);
            titleTextView.setText(title);
        }

        // Returns "" when the title is empty, looks like a URL (contains "://"), or is longer than
        // 50 characters. For example, a 51-character title leaves the title bar blank.
        private String getWebViewTitle(WebView view) {
            String title = view.getTitle();
            if (TextUtils.isEmpty(title)) {
                return "";
            }

            if (title.contains("://") == true) {
                return "";
            }

            if (title.length() > 50) {
                return "";
            }

            return title;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);

            // Returning true stops the WebView from loading the URL, so the current page stays on
            // screen while the other activity opens or the dialog closes.
            if (Build.VERSION.SDK_INT >= 11) {
                if (url.contains(pcCommonAuthUrl)) {
                    Uri uri = Uri.parse(url);
                    String redirect_url = uri.getQueryParameter("url");

                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect_url)), 0);

                    return true;
                } else if (url.contains(pcMemberUrl)) {
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
                    return true;
                } else if (url.contains(CATCH_LOGIN) || url.contains(CATCH_LOGIN_LOWER_CASE)) {
                    Log.d(TAG, "PC SignIn Success.");
                    callbackSignIn();
                    dismiss();
                    return true;
                }
            }

            // Any URL that does not match, and every URL below API 11, gets the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            // The title is refreshed after every page finishes, including pages that failed.
            setTitle(view);
            setProgressBar(View.GONE);
            // errorView and titleTextView are only logged when missing, so a layout without them
            // fails here.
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
            isError = true;

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_webview"));
        if (webView == null) {
            throw new Error("nm_zalvovan_pc_view_webview is not found. nm_zalvovan_pc_view.xml is modified?");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT > 14) {
            webView.getSettings().setTextZoom(100);
        }

        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Both clients are field initializers, so they already exist here, and they are attached
        // before loadUrl so the first navigation is seen.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // For a base B and game code G this loads B + "/mobile/signum?zalvovanS=Y&gameCode=G"; G
        // is appended without URL encoding.
        String zalvovanPCUrl = (this.zalvovanPCUrl + "/mobile/signum?zalvovanS=Y&gameCode=" + ConfigurationImpl.getInstance().getGameCode());
        webView.loadUrl(zalvovanPCUrl);
    }

    /**
     * Shows JavaScript alert() and confirm() calls from the page as native AlertDialogs on the
     * activity.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String messase, final JsResult result) {
            // Each JsResult must be confirmed or cancelled exactly once, otherwise the page script
            // stays blocked. When the activity cannot host a dialog, the result is cancelled right
            // away.
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
                return true;
            }

            if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
                return true;
            }

            new AlertDialog.Builder(activity)
                    .setMessage(messase)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            // Returning true tells the WebView that this method handled the alert, so no default
            // dialog is shown.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
                return true;
            }

            if (activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
                return true;
            }

            // OK makes confirm() return true in the page. Cancel, Back or dismissing the dialog
            // makes it return false.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the init methods, because each one looks up its view with
        // findViewById.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_zalvovan_pc_view"));

        // Only logs whether cookies already exist; nothing is cleared or acted on here.
        String cookies = CookieManager.getInstance().getCookie(zalvovanPCUrl);
        Log.d(TAG, "cookie exists : " + (cookies != null));

        // Order matters: the progress bar, title and error views must exist before initWebView
        // starts loading, because the page callbacks use them.
        initProgressBar();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
        initStrokeView();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    public static interface SignInListener {
        /**
         * Called with code 0 and both tokens on success, or with 65537 and two null tokens when
         * the cookies or either token are missing.
         */
        void onSignIn(final Result result, final String publicToken, final String persistentToken);
    }

    /**
     * Must be set before the page reaches the catchLogin URL, otherwise callbackSignIn finds no
     * listener and the tokens are lost.
     */
    public void setSignInListener(SignInListener signInListener) {
        this.signInListener = signInListener;
    }
}
