/*
 * Shows a web page inside a dialog whose layout and views are looked up by resource name: a
 * WebView framed by back, close, title, progress and error views. onCreate binds the views and
 * then starts loading cafeUrl. The WebViewClient raises and clears an isError flag during each
 * load, and onPageFinished uses it to switch between the WebView and the error view and to decide
 * whether the back button shows. File chooser requests from the chrome client keep the page's
 * callback and start the uploader's picker. Because a dialog receives no activity results itself,
 * the host activity has to pass them to onActivityResult, which delivers the chosen Uri.
 */
package com.zalvovan.uiview.cafe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.FileUploader;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

/**
 * The CafeDialog class displays a ZalvovanS Cafe dialog. This class is used internally in SDK.
 */
public class CafeDialog extends ZalvovanDialog {
    private final String TAG = CafeDialog.class.getSimpleName();
    /**
     * Request code handed to FileUploader; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int CAFE_RESULT_CODE = 50414;
    private Activity activity;

    private String cafeUrl;

    private WebView webView;
    private FileUploader fileUploader;
    /**
     * Pending chooser callback for the older openFileChooser paths; it is cleared after it has
     * received a value so the next request starts fresh.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Pending chooser callback for onShowFileChooser, cleared the same way once answered.
     */
    private ValueCallback<Uri[]> valueCallbackForLollipop;
    private ProgressBar progressBar;
    private View errorView;
    private View strokeView;
    private Button backpressedButton;
    private Button closeButton;
    private TextView titleTextView;

    /**
     * Set by onReceivedError during a load and read when that load finishes; cleared at every page
     * start and on every overridden navigation.
     */
    private boolean isError = false;

    /**
     * Constructor for Cafe dialog
     * @param context activity
     * @param theme theme
     * @param url cafe url
     */
    public CafeDialog(Activity context, int theme, String url) {
        super(context, theme);

        cafeUrl = url;
        activity = context;

        Log.d(TAG, "FreeChargeDialog params\nurl : " + url + "\ncafeUrl : " + cafeUrl + "\nactivity : " + activity);
    }

    private String getWebViewTitle(WebView webView) {
        String title = webView.getTitle();

        if (TextUtils.isEmpty(title)) {
            return "";
        } else {
            if (title.contains("://") || title.length() > 50) {
                return "";
            }

            return title;
        }
    }

    private void initStrokeView() {
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_cafe_stroke_view is not found. nm_cafe_view.xml is modified?");
            return;
        }
    }

    private void initBackPressedButton() {
        // The back and close buttons and the WebView are required and throw an Error when missing,
        // which aborts onCreate. The progress bar, title, error and stroke views are optional and
        // only log a warning.
        backpressedButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_backpressed"));
        if (backpressedButton == null) {
            throw new Error("nm_cafe_view_backpressed is not found. nm_cafe_view.xml is modified?");
        }

        backpressedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backpressedButton");

                // Only steps back in page history; on the first page it does nothing, unlike the
                // system back key, which then dismisses the dialog.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        });
    }

    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_close"));
        if (closeButton == null) {
            throw new Error("nm_cafe_view_close is not found. nm_cafe_view.xml is modified?");
        }


        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : closeButton");

                CafeDialog.this.dismiss();
            }
        });
    }

    /**
     * Null-checked because the progress bar is optional in the layout.
     */
    private void setProgressBar(int visibility) {
        if (progressBar == null)
        {
            Log.w(TAG, "progressBar is null");
            return;
        }

        progressBar.setVisibility(visibility);
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_cafe_view_progressbar is not found. nm_cafe_view.xml is modified?");
            return;
        }
    }

    private void initTitleTextView() {
        titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_cafe_view_title is not found. nm_cafe_view.xml is modified?");
            return;
        }
    }

    private void initErrorView() {
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_cafe_view_error_layout is not found. nm_cafe_view.xml is modified?");
            return;
        }

        // Tapping the error view reloads. onPageStarted then clears isError, and if the load
        // succeeds onPageFinished shows the WebView again.
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.v(TAG, "errorView click");

                if (webView == null) {
                    return;
                }

                webView.reload();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_webview"));
        if (webView == null) {
            throw new Error("nm_cafe_view_webview is not found. nm_cafe_view.xml is modified?");
        }

        // The uploader is created before the JavaScript interface is added, because the page
        // reaches it as "ZalvovanS" and the chrome client calls it.
        fileUploader = new FileUploader(activity, webView, CAFE_RESULT_CODE);
        // JavaScript must be enabled for the page to reach the interface registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        // setTextZoom(100) keeps the system font size from scaling the page; the check limits it
        // to API levels above 14.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webView.getSettings().setTextZoom(100);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.addJavascriptInterface(fileUploader, "ZalvovanS");
        // Loading starts here, so both clients and the interface have to be attached above first.
        webView.loadUrl(cafeUrl);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any init method, since each one searches it with
        // findViewById.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_cafe_view"));

        // Logs only whether a cookie exists for the URL, not its value.
        Log.d(TAG, "cookie exists : " + (CookieManager.getInstance().getCookie(cafeUrl) != null));

        // The other views are bound before initWebView starts the load, so their fields are
        // assigned before any page callback reads them.
        initProgressBar();
        initBackPressedButton();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
        initStrokeView();
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The system back key first walks the WebView history; only on the first page does it fall
        // through and dismiss the dialog.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);

            // Every load, the error view's reload too, starts without the error.
            isError = false;
            setProgressBar(View.VISIBLE);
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

            String pageTitle = getWebViewTitle(view);
            titleTextView.setText(pageTitle);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);

            // A link-driven navigation also starts without an error. Returning the default lets
            // the WebView load the URL itself.
            isError = false;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            setTitle(view);

            setProgressBar(View.GONE);
            // A failed load hides the WebView and the title and shows the error view instead.
            if (isError) {
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
            } else {
                // Any URL containing cafeUrl, for example cafeUrl with a query appended, hides the
                // back button. Elsewhere it shows only when there is history to go back to.
                if (url.contains(cafeUrl)) {
                    backpressedButton.setVisibility(View.GONE);
                } else {
                    if (webView.canGoBack()) {
                        backpressedButton.setVisibility(View.VISIBLE);
                    } else {
                        backpressedButton.setVisibility(View.GONE);
                    }
                }

                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + cafeUrl);
            // The flag is read by onPageFinished for the same load.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            Log.v(TAG, "onShowFileChooser");
            // Returning true claims the request, so this callback must later receive a value, null
            // included, in onActivityResult.
            valueCallbackForLollipop = filePathCallback;
            fileUploader.openSelectImage();
            return true;
        }

        // For Android < 3.0
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            Log.v(TAG, "openFileChooser For Android < 3.0");
            valueCallback = filePathCallback;
            fileUploader.openSelectImage();
        }

        // For For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            Log.v(TAG, "openFileChooser For For Android 3.0+");
            valueCallback = filePathCallback;
            fileUploader.openSelectImage();
        }

        //For Android 4.1+
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            Log.v(TAG, "openFileChooser For For Android 4.1+");
            valueCallback = filePathCallback;
            fileUploader.openSelectImage();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // With no activity to host an alert, the result is cancelled at once so the page's
            // script is not left blocked waiting for it.
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
                return true;
            }

            // An activity that is finishing cannot show a new dialog, so the result is cancelled
            // the same way.
            if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
                return true;
            }

            // Returning true means this dialog must finish the JsResult; OK confirms it, back or
            // touching outside cancels it.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    result.cancel();
                                }
                            }).create().show();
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

            // OK confirms; the Cancel button, the back key and touching outside all cancel. Every
            // way out of the alert therefore finishes the JsResult.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    result.cancel();
                                }
                            })
                    .create().show();
            return true;
        }
    };

    /**
     * Routes a picker result: with no chooser callback pending, the Uri goes to
     * fileUploader.executeUpload; otherwise the pending callback receives it and is then cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAFE_RESULT_CODE) {
            // fileUploader is null only before initWebView has run.
            if (fileUploader != null && valueCallback == null && valueCallbackForLollipop == null) {
                if (data == null) {
                    Log.w(TAG, "data is null");
                    return;
                }

                Uri selectedImageUri = data.getData();
                fileUploader.executeUpload(selectedImageUri);
            }

            if (valueCallback != null) {
                // A null intent, as from a picker closed without choosing, still answers the
                // callback with null and clears it, so the page's upload request does not stay
                // open.
                if (data == null) {
                    valueCallback.onReceiveValue(null);
                    valueCallback = null;
                    Log.w(TAG, "data is null");
                    return;
                }
                // Any result other than RESULT_OK gives null; for example, RESULT_CANCELED with a
                // non-null intent still delivers null.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                valueCallback.onReceiveValue(result);
                valueCallback = null;
            }

            if (valueCallbackForLollipop != null) {
                // Same null-intent handling as above, for the array callback.
                if (data == null) {
                    valueCallbackForLollipop.onReceiveValue(null);
                    valueCallbackForLollipop = null;
                    Log.w(TAG, "data is null");
                    return;
                }
                // For the Lollipop callback, a cancel yields a null array.
                Uri[] result = data == null || resultCode != Activity.RESULT_OK ? null : new Uri[]{data.getData()};
                valueCallbackForLollipop.onReceiveValue(result);
                valueCallbackForLollipop = null;
            }
        }
    }
}
