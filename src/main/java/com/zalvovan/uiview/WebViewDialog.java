package com.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.util.Utils;

/**
 * Web-view dialog shared by the notice, common web view, customer support and review screens.
 * The views are looked up by name under one prefix ("nm_notice" finds nm_notice_view,
 * nm_notice_close, nm_notice_webview ...), and the subclass copies its screen configuration into
 * the protected fields before show(). The listener hears onClosed once, whichever way the dialog
 * goes away.
 */
public abstract class WebViewDialog extends ZalvovanDialog {
    private static final String TAG = WebViewDialog.class.getSimpleName();
    private static final int TITLE_MAX_LENGTH = 50;

    protected final Activity activity;
    protected final String url;
    protected final UIView.UIViewListener uiViewListener;
    private final String prefix;

    protected boolean useTitleBar;
    protected String strokeColor;
    protected boolean useDim;
    protected boolean useFloatingBackButton;
    protected boolean useControllerBar;
    /** back, forward, refresh, browser, share */
    protected boolean[] controllerButtons = {true, true, true, true, true};
    protected boolean useProgressBar = true;
    protected boolean useNotShowToday;
    /** ImmersiveMode value of the configurations: 0 NONE, 1 USE, 2 NOT_USE. */
    protected int immersiveMode;
    protected int systemUiVisibility;

    protected WebView webView;
    private boolean isError = false;
    private boolean isClosed = false;

    private TextView titleTextView;
    private View errorView;
    private Button floatingBackButton;
    private View controllerLayout;
    private View backButton, forwardButton, refreshButton, stopButton;
    private ProgressBar progressBar;

    protected WebViewDialog(Activity activity, int theme, String url, String prefix, UIView.UIViewListener uiViewListener) {
        super(activity, theme);
        this.activity = activity;
        this.url = url;
        this.prefix = prefix;
        this.uiViewListener = uiViewListener;
        this.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        Log.d(TAG, prefix + " url : " + url);
    }

    /** Saves the "not today" choice under the key the opener reads. */
    protected abstract void saveNotShowToday();

    /** Hands a link the page opens with a scheme other than http(s) to the kit's deep-link manager. */
    protected abstract void startDeepLink(Uri uri);

    /** A subclass takes a page URL here before the default handling; true means handled. */
    protected boolean handleUrl(WebView view, String url) {
        return false;
    }

    /** A subclass that lets the page pick files answers true and later calls back the callback. */
    protected boolean showFileChooser(ValueCallback<Uri[]> filePathCallback) {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(activity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        initViews();
        webView.loadUrl(url);
    }

    /** Rebuilds the views for the new orientation; the same WebView moves into the new layout. */
    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        if (webView != null) {
            initViews();
            updateViews(webView);
        }
    }

    public void close() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (!isClosed) {
            isClosed = true;
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }
        if (immersiveMode == 0) {
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else if (immersiveMode == 1) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private View find(String name) {
        return findViewById(Utils.getViewId(activity.getApplicationContext(), prefix + "_" + name));
    }

    private void initViews() {
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), prefix + (useDim ? "_dimmed_view" : "_view")));

        FrameLayout webViewFrame = (FrameLayout) find("webview");
        if (webView.getParent() != null) {
            ((FrameLayout) webView.getParent()).removeView(webView);
        }
        webViewFrame.addView(webView, 0);

        find("close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                dismiss();
            }
        });

        CharSequence title = titleTextView != null ? titleTextView.getText() : "";
        titleTextView = (TextView) find("title");
        titleTextView.setText(title);
        find("titlebar").setVisibility(useTitleBar ? View.VISIBLE : View.GONE);
        find("title_stroke_view").setVisibility(useTitleBar ? View.VISIBLE : View.GONE);
        initStroke();

        errorView = find("error_layout");
        errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        progressBar = (ProgressBar) find("progressbar");
        progressBar.setVisibility(View.GONE);

        floatingBackButton = (Button) find("floating_back");
        floatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        initController();

        View notShowToday = find("not_show_today");
        notShowToday.setVisibility(useNotShowToday ? View.VISIBLE : View.GONE);
        View.OnClickListener notShowTodayListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "User clicked not show today");
                saveNotShowToday();
                dismiss();
            }
        };
        find("checkbox").setOnClickListener(notShowTodayListener);
        find("textview").setOnClickListener(notShowTodayListener);

        updateViews(webView);
    }

    private void initStroke() {
        int color;
        try {
            color = Color.parseColor(TextUtils.isEmpty(strokeColor) ? "#FFCC00" : strokeColor);
        } catch (IllegalArgumentException e) {
            color = Color.parseColor("#FFCC00");
        }
        find("title_stroke_view").setBackgroundColor(color);
        if (useDim) {
            GradientDrawable drawable = (GradientDrawable) find("dimmed_stroke_view").getBackground().mutate();
            drawable.setStroke(Utils.dpToPixel(6, getContext()), color);
        }
    }

    private void initController() {
        controllerLayout = find("controller");
        controllerLayout.setVisibility(useControllerBar ? View.VISIBLE : View.GONE);

        backButton = find("backpressed");
        forwardButton = find("forward");
        refreshButton = find("refresh");
        stopButton = find("stop");
        final View browserButton = find("browser");
        View shareButton = find("share");
        refreshButton.setEnabled(controllerButtons[2]);
        stopButton.setEnabled(controllerButtons[2]);
        browserButton.setEnabled(controllerButtons[3]);
        shareButton.setEnabled(controllerButtons[4]);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) {
                    return;
                }
                if (v == backButton) {
                    webView.goBack();
                } else if (v == forwardButton) {
                    webView.goForward();
                } else if (v == refreshButton) {
                    webView.reload();
                } else if (v == stopButton) {
                    webView.stopLoading();
                    stopButton.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(webView.getUrl())) {
                    // browser or share: the current page goes to another app
                    Intent intent;
                    if (v == browserButton) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                    } else {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                        intent.setType("text/plain");
                    }
                    activity.startActivity(intent);
                }
            }
        };
        backButton.setOnClickListener(listener);
        forwardButton.setOnClickListener(listener);
        refreshButton.setOnClickListener(listener);
        stopButton.setOnClickListener(listener);
        browserButton.setOnClickListener(listener);
        shareButton.setOnClickListener(listener);
    }

    /** Brings the title, error view and buttons in line with the page the WebView shows. */
    private void updateViews(WebView view) {
        String title = view.getTitle();
        if (TextUtils.isEmpty(title) || title.contains("://") || title.length() > TITLE_MAX_LENGTH) {
            title = "";
        }
        titleTextView.setText(title);

        errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        view.setVisibility(isError ? View.GONE : View.VISIBLE);

        boolean showFloatingBack = !useControllerBar && useFloatingBackButton && view.canGoBack();
        floatingBackButton.setVisibility(showFloatingBack ? View.VISIBLE : View.GONE);

        backButton.setEnabled(controllerButtons[0] && view.canGoBack());
        forwardButton.setEnabled(controllerButtons[1] && view.canGoForward());
    }

    private void setLoading(boolean loading) {
        if (useProgressBar && progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (stopButton != null) {
            stopButton.setVisibility(loading ? View.VISIBLE : View.GONE);
            refreshButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            // a new load (a reload from the error view too) starts without the error
            isError = false;
            setLoading(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            if (handleUrl(view, url)) {
                return true;
            }
            String scheme = Uri.parse(url).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            startDeepLink(Uri.parse(url));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            setLoading(false);
            if (webView != null) {
                updateViews(view);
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

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(progress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            return showFileChooser(filePathCallback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return showJsDialog(message, result, false);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            return showJsDialog(message, result, true);
        }
    };

    /** Every way out of the alert answers the page's JsResult once. */
    private boolean showJsDialog(String message, final JsResult result, boolean withCancel) {
        if (activity.isFinishing()) {
            result.cancel();
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
        }
        builder.create().show();
        return true;
    }
}
