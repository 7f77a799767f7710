/*
 * Shows a coupon web page in a dialog window and turns the page's special URLs into native
 * actions. The constructor sets up the window and captures shared state. onCreate then builds the
 * WebView once with createWebView and lays out the screen with initViews. Each init method looks
 * up its layout view, wires its listener and copies runtime state from the previous instance of
 * that view, so onConfigurationChanged can rebuild the layout without losing it. The inner
 * WebViewClient and WebChromeClient update the shared view fields as pages start, finish or fail.
 * dismiss destroys the WebView and clears its references.
 */
package com.zalvovan.uiview.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CouponViewConfiguration;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for webView.
 */
public class CouponDialog extends Dialog {

    /** Tag for debug. */
    private static final String TAG = "CouponDialog";

    /** Google Market URL */
    public static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

    /** The URL to run the application */
    public static final String RUN_URL = "run://";

    /** The query URL to compare. */
    public static final String couponUri = "/coupon/events";

    /** The string for check reward to compare */
    private final String REWARD_STRING_1 = "http://receiverewardok";

    /** The string for check reward to compare */
    private final String REWARD_STRING_2 = "http://receiveRewardOk";

    /** The query URL to compare. */
    private final String couponLogsUri = "/coupon/logs";

    /** Activity attached dialog. */
    private Activity activity;

    /** The URL of CouponView. */
    private String couponUrl;

    /** The URL of store page to install this application. */
    private String gameInfoUrl;

    /** The configuration of CouponView. */
    private CouponViewConfiguration configuration;

    /** The uiViewListener of CouponListener. */
    private UIView.UIViewListener uiViewListener;

    /** WebView. */
    private WebView webView;

    /** CouponWebViewClient */
    private CouponWebViewClient couponWebViewClient;

    /** CouponWebChromeClient */
    private CouponWebChromeClient couponWebChromeClient;

    /**
     * Marker searched for in reward URLs. Everything after its first occurrence is treated as the
     * follow-up page to load.
     */
    private final String ACTION_STRING = "action=";
    /**
     * Decor-view UI flags of the host activity, captured in the constructor. onWindowFocusChanged
     * writes them back onto this dialog when immersive mode is NONE, so the dialog matches the
     * activity's system bar state.
     */
    private int systemUiVisibility;
    /**
     * Per-dialog identifier passed to CouponDeepLinkManager.getPurchaseUri on every purchase from
     * this dialog instance.
     */
    private String trackingId = null;

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    /**
     * Constructor
     *
     * @param activity
     * @param themeId
     * @param url
     * @param gameInfoUrl
     * @param configuration
     * @param uiViewListener
     */
    public CouponDialog(final Activity activity, int themeId, String url, String gameInfoUrl, CouponViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        // The theme id is handed straight to Dialog. Window styling below is applied on top of it.
        super(activity, themeId );

        // Window features must be requested before any content view is set. The constructor runs
        // before onCreate calls setContentView, so requesting FEATURE_NO_TITLE here keeps
        // requestFeature from throwing.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible
            // and the default dialog frame is not drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens. The
            // WebView keeps its size while a coupon code field is focused.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------

        this.activity = activity;

        // Base address. onCreate appends couponUri to load the page, and the "not show today"
        // listeners save this same base value with the date.
        this.couponUrl = url;

        this.gameInfoUrl = gameInfoUrl;

        // Read on nearly every layout and page event: dim, title bar, controller bar, progress
        // bar, floating back, immersive mode and local-data flags all come from here.
        this.configuration = configuration;

        // May be null. Every reward path checks for null before calling onRewarded.
        this.uiViewListener = uiViewListener;

        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------

        if (Build.VERSION.SDK_INT >= 11) {
            // The flag is read from the activity's decor view, not the dialog's. This captures the
            // host's state before the dialog takes focus. The call is guarded because
            // getSystemUiVisibility exists only from API 11.
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        }

        // A random UUID with hyphens removed and upper-cased gives 32 hexadecimal characters.
        // Locale.ENGLISH keeps upper-casing independent of the device locale.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------

        String str_activity   = String.valueOf(activity);
        // String.valueOf turns a null listener or activity into the text "null", so the log line
        // below never throws.
        String str_showViewListener = String.valueOf(uiViewListener);

        Log.d( TAG, "CouponDialog params\nurl : " + url + "\ngameInfoUrl : " + gameInfoUrl + "\nactivity : " + str_activity + "\nshowViewListener : " + str_showViewListener );

    }

    /**
     * Is called when this Dialog is created and used to inflate the View.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // onCreate is the point where the view hierarchy is built. The WebView must exist before
        // initViews so that initWebView has something to attach.
        super.onCreate(savedInstanceState);

        // Requests hardware acceleration for this dialog's window, which HTML5 video and
        // full-screen custom views rely on.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );

        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------

        createWebView();

        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------

        initViews();

        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------

        if( webView == null || configuration.isUseLocalData() ) {
            return;
        }

        webView.loadUrl( couponUrl + couponUri );
    }

    /**
     * Is called when the user press back key.
     */
    @Override
    public void onBackPressed() {
        // Back is resolved in priority order. A visible full-screen custom view is closed first,
        // then WebView history is popped, and only when neither applies is the dialog dismissed
        // through the default handler.
        if( fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE ) {
            // Routing through the chrome client also calls the page's CustomViewCallback and
            // clears customView, not just hiding the container.
            couponWebChromeClient.onHideCustomView();
        } else if( webView != null && webView.canGoBack() ) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reached from the close button, from both "not show today" controls and from the default back
     * handling.
     */
    @Override
    public void dismiss() {
        // After super.dismiss() the WebView is destroyed and the references dropped. Listeners
        // that run later see null and return early. A second dismiss() call finds a null webView
        // and skips the destroy.
        super.dismiss();

        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------------------------------

        if (webView != null) {
            // destroy frees the WebView's native resources. Nulling the fields afterwards lets the
            // other guards here detect that the dialog is finished.
            webView.destroy();
        }
        webView = null;
        fullScreenView = null;
    }

    /**
     * Rebuilds the views after a configuration change.
     */
    public void onConfigurationChanged() {
        // setContentView inside initViews replaces the whole hierarchy. The WebView and
        // full-screen container are moved into the new layout, and each widget copies the
        // visibility and enabled state of its predecessor.
        initViews();
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * onWindowFocusChanged
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive flags reset whenever focus returns, for example after the keyboard or an alert
        // closes. They are therefore reapplied on every focus gain rather than once.
        super.onWindowFocusChanged(hasFocus);

        if ((Build.VERSION.SDK_INT >= 11) && (hasFocus)) {
            // Only NONE and USE are handled. Any other mode leaves the window's flags untouched.
            CouponViewConfiguration.ImmersiveMode immersiveMode = configuration.getUseImmersiveSticky();
            if(immersiveMode == CouponViewConfiguration.ImmersiveMode.NONE) {
                // NONE mirrors the activity's flags captured in the constructor, so the dialog
                // does not change the system bars.
                int flag = systemUiVisibility;
                getWindow().getDecorView().setSystemUiVisibility(flag);
            } else if(immersiveMode == CouponViewConfiguration.ImmersiveMode.USE) {
                // HIDE_NAVIGATION and FULLSCREEN hide both bars. The LAYOUT_* flags lay content
                // out as if they were hidden so nothing jumps. IMMERSIVE_STICKY lets a swipe show
                // the bars briefly without clearing the flags.
                int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    /** Close Button. */
    private void initCloseButton() {
        // Unlike the other views, the close button is mandatory. Without it the dialog could not
        // be closed from the layout, so a missing id aborts with an Error instead of a log.
        final Button closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_close"));
        if( closeButton == null ) {
            throw new Error("nm_coupon_view_close is not found. nm_coupon_view.xml is modified?");
        }

        closeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                // Goes through this class's dismiss override, so the WebView is destroyed too.
                dismiss();
            }
        });
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    /** Title bar and title of the current layout; initTitleBar carries their state over. */
    private LinearLayout titlebarLayout;

    /**
     * Kept as a field because setTitle and setErrorView write to it on every page finish, and
     * initTitleBar copies its text into the next layout.
     */
    private TextView titleTextView;

    /** Title Bar. */
    private void initTitleBar() {
        // Both title views must be found before any state is applied. If either is missing, the
        // fields keep pointing at the previous layout's views.
        final LinearLayout titleBarLayout = (LinearLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_titlebar"));
        if (titleBarLayout == null) {
            Log.w(TAG, "nm_coupon_view_titlebar is not found. nm_coupon_view.xml is modified?");
            return;
        }

        final TextView titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_coupon_view_title is not found. nm_coupon_view.xml is modified?");
            return;
        }

        if (configuration.isUseTitleBar()) {
            titleBarLayout.setVisibility(View.VISIBLE);
        } else {
            titleBarLayout.setVisibility(View.GONE);
        }

        // The previous title bar's visibility overrides the configuration value just set. On a
        // rebuild, runtime state wins; on first creation the field is null and the configuration
        // applies.
        if (this.titlebarLayout != null) {
            titleBarLayout.setVisibility(this.titlebarLayout.getVisibility());
        }
        this.titlebarLayout = titleBarLayout;

        if (this.titleTextView != null) {
            // Carries the last page title over so a rebuilt layout does not show an empty title
            // until the next page finishes.
            titleTextView.setText(this.titleTextView.getText());
        }
        this.titleTextView = titleTextView;
    }

    /** Stroke of Dialog. */
    private void initStroke() {
        // An empty or missing configured color falls back to the default hex value used throughout
        // this method.
        String strokeColor = configuration.getStrokeColor();
        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        // The title-bar stroke is drawn only when a title bar is used. A missing stroke view
        // returns from the whole method, so the dimmed-frame stroke below is skipped as well.
        if (configuration.isUseTitleBar()) {
            View titleBarStrockView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_title_stroke_view"));
            if (titleBarStrockView == null) {
                Log.w(TAG, "nm_coupon_stroke_view is not found. nm_coupon_view.xml is modified?");
                return;
            }

            try {
                // Color.parseColor throws IllegalArgumentException for an unknown color name or
                // malformed hex. NumberFormatException is its subclass and is caught first. Both
                // fall back to the default color.
                titleBarStrockView.setBackgroundColor(Color.parseColor(strokeColor));
            } catch (NumberFormatException e) {
                titleBarStrockView.setBackgroundColor(Color.parseColor("#FFCC00"));
            } catch (IllegalArgumentException e) {
                titleBarStrockView.setBackgroundColor(Color.parseColor("#FFCC00"));
            }
        }

        if (configuration.isUseDim()) {
            // The dimmed layout draws its frame as a stroke on this view's background.
            View dimmedView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_dimmed_stroke_view"));
            if (dimmedView == null) {
                Log.w(TAG, "nm_coupon_dimmed_stroke_view is not found. nm_coupon_view.xml is modified?");
                return;
            }

            // The frame is 6 dp wide, converted to pixels for this screen's density.
            int stroke = Utils.dpToPixel(6, getContext());
            // The cast requires the dimmed stroke view's background in the layout to be a
            // GradientDrawable. setStroke then recolors that drawable's border.
            GradientDrawable drawable = (GradientDrawable)dimmedView.getBackground();
            try {
                drawable.setStroke(stroke, Color.parseColor(strokeColor));
            } catch (NumberFormatException e) {
                drawable.setStroke(stroke, Color.parseColor("#FFCC00"));
            } catch (IllegalArgumentException e) {
                drawable.setStroke(stroke, Color.parseColor("#FFCC00"));
            }
        }
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    private View errorView;

    /** Error View. */
    private void initErrorView() {
        // The error layout is shown by setErrorView after a failed load. Tapping it reloads the
        // current page in the WebView.
        final View errorLayout = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_error_layout"));
        if (errorLayout == null) {
            Log.w(TAG, "nm_coupon_error_layout is not found. nm_game_guide_view.xml is modified?");
            return;
        }
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");
                // The WebView may already be destroyed by dismiss, so the reload is skipped when
                // the field is null.
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        // Visibility and enabled state move to the new layout, so an error screen stays up across
        // a rebuild.
        if (this.errorView != null) {
            errorLayout.setVisibility(this.errorView.getVisibility());
            errorLayout.setEnabled(this.errorView.isEnabled());
        }
        this.errorView = errorLayout;
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    /** WebView Frame Layout. */
    private FrameLayout webViewFrame;
    /**
     * Black container created in createWebView that holds HTML5 full-screen content. It is hidden
     * until onShowCustomView and is checked by onBackPressed.
     */
    private FrameLayout fullScreenView;

    /** WebView */
    private void initWebView() {
        // The frame that hosts the WebView is mandatory, like the close button. Without it the
        // page has nowhere to render.
        final FrameLayout webViewLayout = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_webview"));
        if (webViewLayout == null) {
            throw new Error("nm_coupon_webview is not found. nm_coupon_view.xml is modified?");
        }

        if (webView != null) {
            // A View can have only one parent. The WebView still belongs to the old layout's frame
            // after setContentView, so it must be detached before addView or addView throws.
            if (webView.getParent() != null) {
                ((FrameLayout) webView.getParent()).removeView(webView);    // UIView가 recrea될 에정이므로 parent 있으면 삭제함
            }
            // Index 0 puts the WebView beneath any other children declared in the frame.
            webViewLayout.addView(webView, 0);
        }

        // The full-screen container goes into the outermost frame so custom views can cover the
        // whole dialog, not just the web area.
        final FrameLayout fullScreenLayout = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_frame"));
        if (fullScreenView != null) {
            // Same detach-then-attach step as for the WebView, needed on every rebuild after the
            // first.
            if (fullScreenView.getParent() != null) {
                ((FrameLayout) fullScreenView.getParent()).removeView(fullScreenView);    // UIView가 recrea될 예정이므로 parent 있으면 삭제함
            }

            fullScreenLayout.addView(fullScreenView);
        }

        // Keeps the frame hidden if an error was showing before the rebuild.
        if (this.webViewFrame != null) {
            webViewLayout.setVisibility(this.webViewFrame.getVisibility());
            webViewLayout.setEnabled(this.webViewFrame.isEnabled());
        }
        this.webViewFrame = webViewLayout;
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    private Button floatingBackButton;

    /** Floating Back Button. */
    private void initFloatingBack() {
        // The floating back button is an alternative to the controller bar's back button.
        // setFloatingBack updates it on page events only while the controller bar is disabled.
        final Button floatingBackButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_floating_back"));
        if (floatingBackButton == null) {
            Log.w(TAG, "nm_coupon_floating_back is not found. nm_coupon_view.xml is modified?");
            return;
        }

        floatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : floatingBackButton");

                // History is checked at click time, since it may have changed since the button was
                // last shown.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        // Without the dim frame but with the "not show today" row, the button gets a bottom
        // margin. The value 16 is set in raw pixels, since it is not passed through dpToPixel.
        if (!configuration.isUseDim() && configuration.isUseNotShowToday()) {
            // The cast assumes the button's parent in the layout is a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)floatingBackButton.getLayoutParams();
            params.bottomMargin = 16;
            floatingBackButton.setLayoutParams(params);
        }

        // Initial visibility follows the current history: the button appears only when there is a
        // page to go back to.
        if (configuration.isUseFloatingBackButton()) {
            if (webView.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            } else {
                floatingBackButton.setVisibility(View.GONE);
            }
        }

        // On a rebuild, the previous button's state overrides the history-based choice above.
        if (this.floatingBackButton != null) {
            floatingBackButton.setVisibility(this.floatingBackButton.getVisibility());
            floatingBackButton.setEnabled(this.floatingBackButton.isEnabled());
        }
        this.floatingBackButton = floatingBackButton;
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    /** Controller */
    private LinearLayout controllerLayout;

    private ImageButton backButton;

    private ImageButton forwardButton;

    private ImageButton refreshButton;

    private ImageButton stopButton;

    private ImageButton browserButton;

    private ImageButton shareButton;

    /** Controller Bar. */
    private void initController() {
        // Each missing controller view ends the method early. Buttons after it then get neither
        // listeners nor configuration, and their fields keep the previous layout's instances.
        final LinearLayout controllerLayout = (LinearLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_controller"));
        if (controllerLayout == null) {
            Log.w(TAG, "nm_coupon_controller is not found. nm_coupon_view.xml is modified?");
            return;
        }

        final ImageButton backButton = (ImageButton)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_backpressed"));
        if (backButton == null) {
            Log.w(TAG, "nm_coupon_backpressed is not found. nm_coupon_view.xml is modified?");
            return;
        }
        // The listener re-checks canGoBack at click time instead of relying on the button's
        // enabled state.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backPressedButton");

                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        final ImageButton forwardButton = (ImageButton)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_forward"));
        if (forwardButton == null) {
            Log.w(TAG, "nm_coupon_forward is not found. nm_coupon_view.xml is modified?");
            return;
        }
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : forwardButton");

                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        final ImageButton refreshButton = (ImageButton)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_refresh"));
        if (refreshButton == null) {
            Log.w(TAG, "nm_coupon_refresh is not found. nm_coupon_view.xml is modified?");
            return;
        }
        // Refresh and stop share one slot. Starting a reload hides refresh and shows stop, and
        // stop does the reverse. The listeners go through the dialog fields so they act on the
        // buttons of the latest layout.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : refreshButton");

                if (webView != null) {
                    webView.reload();
                    CouponDialog.this.refreshButton.setVisibility(View.GONE);
                    CouponDialog.this.stopButton.setVisibility(View.VISIBLE);
                }
            }
        });

        final ImageButton stopButton = (ImageButton)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_stop"));
        if (stopButton == null) {
            Log.w(TAG, "nm_coupon_stop is not found. nm_coupon_view.xml is modified?");
            return;
        }
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : stopButton");

                // stopLoading normally means onPageFinished never arrives for the cancelled load,
                // so the buttons are swapped here rather than waiting for setRefresh.
                if (webView != null) {
                    webView.stopLoading();
                    CouponDialog.this.stopButton.setVisibility(View.GONE);
                    CouponDialog.this.refreshButton.setVisibility(View.VISIBLE);
                }
            }
        });

        final ImageButton browserButton = (ImageButton)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_browser"));
        if (browserButton == null) {
            Log.w(TAG, "nm_coupon_browser is not found. nm_coupon_view.xml is modified?");
            return;
        }
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : browserButton");

                if (webView == null) {
                    return;
                }

                // The URL is read at click time. An empty URL, for example before the first load,
                // leaves the click without effect.
                String shareUrl = webView.getUrl();
                if (TextUtils.isEmpty(shareUrl)) {
                    return;
                }

                // Hands the current page to whichever app handles ACTION_VIEW for its URL, outside
                // the dialog.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                activity.startActivity(intent);
            }
        });

        final ImageButton shareButton = (ImageButton)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_share"));
        if (shareButton == null) {
            Log.w(TAG, "nm_coupon_share is not found. nm_coupon_view.xml is modified?");
            return;
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : shareButton");

                if (webView == null) {
                    return;
                }

                String shareUrl = webView.getUrl();
                // Shares the current URL as plain text through the system chooser flow of
                // ACTION_SEND.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                intent.setType("text/plain");
                activity.startActivity(intent);
            }
        });

        // Each per-button flag only enables or disables the button. All six buttons stay laid out
        // whenever the controller bar itself is shown.
        if (configuration.isUseControllerBar()) {
            controllerLayout.setVisibility(View.VISIBLE);

            if (configuration.getControllerBarConfiguration().isUseBack()) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }

            // Both branches start with stop visible and refresh hidden. Only the enabled state
            // differs, so with refresh turned off the stop slot is shown but cannot be pressed.
            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                refreshButton.setEnabled(true);
            } else {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                stopButton.setEnabled(false);
                refreshButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseBrowser()) {
                browserButton.setEnabled(true);
            } else {
                browserButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseShare()) {
                shareButton.setEnabled(true);
            } else {
                shareButton.setEnabled(false);
            }
        } else {
            controllerLayout.setVisibility(View.GONE);
        }

        // As elsewhere, the previous instances' visibility and enabled state replace the
        // configuration-derived values whenever a previous instance exists.
        if (this.controllerLayout != null) {
            controllerLayout.setVisibility(this.controllerLayout.getVisibility());
            controllerLayout.setEnabled(this.controllerLayout.isEnabled());
        }
        this.controllerLayout = controllerLayout;

        if (this.backButton != null) {
            backButton.setVisibility(this.backButton.getVisibility());
            backButton.setEnabled(this.backButton.isEnabled());
        }
        this.backButton = backButton;

        if (this.forwardButton != null) {
            forwardButton.setVisibility(this.forwardButton.getVisibility());
            forwardButton.setEnabled(this.forwardButton.isEnabled());
        }
        this.forwardButton = forwardButton;

        if (this.refreshButton != null) {
            refreshButton.setVisibility(this.refreshButton.getVisibility());
            refreshButton.setEnabled(this.refreshButton.isEnabled());
        }
        this.refreshButton = refreshButton;

        if (this.stopButton != null) {
            stopButton.setVisibility(this.stopButton.getVisibility());
            stopButton.setEnabled(this.stopButton.isEnabled());
        }
        this.stopButton = stopButton;

        if (this.browserButton != null) {
            browserButton.setVisibility(this.browserButton.getVisibility());
            browserButton.setEnabled(this.browserButton.isEnabled());
        }
        this.browserButton = browserButton;

        if (this.shareButton != null) {
            shareButton.setVisibility(this.shareButton.getVisibility());
            shareButton.setEnabled(this.shareButton.isEnabled());
        }
        this.shareButton = shareButton;
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    /** ProgressBar. */
    private ProgressBar progressBar;

    private void initProgressBar() {
        // The bar's progress is driven by onProgressChanged and reset by setProgressBar at each
        // page start and finish.
        final ProgressBar progressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_coupon_view_progressbar is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // Initial visibility follows the configuration. A rebuild then copies the previous bar's
        // state, so a bar hidden after a finished load stays hidden.
        if (configuration.isUseProgressBar()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        if (this.progressBar != null) {
            progressBar.setVisibility(this.progressBar.getVisibility());
            progressBar.setEnabled(this.progressBar.isEnabled());
        }
        this.progressBar = progressBar;
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    private RelativeLayout notShowToday;

    private CheckBox notShowTodayCheckBox;

    private TextView notShowTodayTextView;

    private void initNotShowToday() {
        // These three fields are assigned directly and are not carried over between layouts. The
        // checkbox and its label both record the choice and close the dialog.
        notShowToday = (RelativeLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_not_show_today"));
        if (notShowToday == null) {
            Log.w(TAG, "nm_coupon_not_show_today is not found. nm_coupon_view.xml is modified?");
            return;
        }

        if (configuration.isUseNotShowToday()) {
            notShowToday.setVisibility(View.VISIBLE);
        } else {
            notShowToday.setVisibility(View.GONE);
        }

        // If the row itself was missing, the method has already returned, so the checkbox and
        // label have no listeners.
        notShowTodayCheckBox = (CheckBox)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_checkbox"));
        if (notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_coupon_checkbox is not found. nm_coupon_view.xml is modified?");
            return;
        }
        notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no coupon URL, nothing is saved, but the dialog still closes.
                if( !TextUtils.isEmpty(couponUrl) ) {
                    // The date is formatted with the default locale as eight digits, year then
                    // month then day. It is stored with the coupon base URL through
                    // CouponDataManager.saveTransaction.
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

                    JSONObject data = new JSONObject();
                    // put can throw JSONException. The exception is printed and the partly filled
                    // object is still saved.
                    try {
                        data.put("date", date);
                        data.put("url", couponUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + data);
                    CouponDataManager.saveTransaction(activity.getApplicationContext(), data);
                }

                // Closing here ends the dialog right after the choice is recorded.
                dismiss();
            }
        });

        // The label repeats the checkbox's action, so tapping either the text or the box behaves
        // the same.
        notShowTodayTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_textview"));
        if (notShowTodayTextView == null) {
            Log.w(TAG, "nm_coupon_textview is not found. nm_coupon_view.xml is modified?");
            return;
        }

        notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same recording step as the checkbox: the date and coupon URL are saved only when
                // a coupon URL is set, then the dialog closes.
                if( !TextUtils.isEmpty(couponUrl) ) {
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

                    JSONObject data = new JSONObject();
                    try {
                        data.put("date", date);
                        data.put("url", couponUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + data);
                    CouponDataManager.saveTransaction(activity.getApplicationContext(), data);
                }

                dismiss();
            }
        });
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        // =================================================================================================================
        // =================================================================================================================
        // =================================================================================================================

        webView = new WebView(activity);

        // MATCH_PARENT in both directions makes the WebView fill the frame it is attached to by
        // initWebView.
        LinearLayout.LayoutParams webItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT );
        webView.setLayoutParams(webItemParams);

        // =================================================================================================================
        // =================================================================================================================
        // =================================================================================================================

        webView.getSettings().setJavaScriptEnabled(true);

        // Sets the WebSettings plugin state to ON for this view.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);


        /**
         *
         *  Javascript의 window.open 허용
         *
         */
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Multiple-window support decides whether window.open reaches onCreateWindow. It is turned
        // on only below Lollipop, so on newer versions such calls stay in the current view.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setSupportMultipleWindows(true);
        } else {
            webView.getSettings().setSupportMultipleWindows(false);
        }

        /**
         *
         *  브라우저 레벨에서의 폰트 사이즈를 변경
         *
         */
        if (android.os.Build.VERSION.SDK_INT > 14) {
            // A fixed 100 percent text zoom keeps page text from scaling with the system font-size
            // setting, so the coupon layout renders as designed. The guard limits the call to API
            // 15 and later.
            webView.getSettings().setTextZoom(100);
        }

        // Scrollbars overlay the content at the view's edge instead of taking space from it.
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // =================================================================================================================
        // =================================================================================================================
        // =================================================================================================================

        couponWebViewClient = new CouponWebViewClient();
        // Both clients are kept in fields. onBackPressed calls the chrome client directly to close
        // a full-screen view.
        couponWebChromeClient = new CouponWebChromeClient();

        webView.setWebViewClient(couponWebViewClient);
        webView.setWebChromeClient(couponWebChromeClient);

        // The full-screen container is created together with the WebView and lives as long as it.
        // initWebView re-parents it into each new layout.
        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(frameLayoutParams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    private void initViews() {
        // The dim setting picks one of two layouts. Both are expected to declare the same view
        // ids, which the init methods look up by name.
        if(configuration.isUseDim()) {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_coupon_dimmed_view"));
        } else {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_coupon_view"));
        }

        // initWebView runs before initFloatingBack because the floating back button reads the
        // WebView's history. The other init methods only depend on their own views and the
        // configuration.
        initCloseButton();
        initTitleBar();
        initStroke();
        initErrorView();
        initWebView();
        initFloatingBack();
        initController();
        initProgressBar();
        initNotShowToday();
    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    private class CouponWebChromeClient extends WebChromeClient {

        /**
         * Callback for the currently shown custom view. It is set in onShowCustomView and called
         * once in onHideCustomView.
         */
        private WebChromeClient.CustomViewCallback customViewCallback;
        /**
         * Non-null exactly while a full-screen custom view is shown. It guards against showing a
         * second one or hiding twice.
         */
        private View customView;

        /**
         *
         * @param view
         * @param url
         * @param message
         * @param result
         * @return
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView the alert is handled. Every path must therefore
            // confirm or cancel the JsResult, or page scripts stay blocked.
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
                return true;
            }

            // A dialog cannot be shown on a finishing activity, so the alert is cancelled instead
            // of being displayed.
            if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
                return true;
            }

            // The alert has only an OK button. If it is dismissed another way, the JsResult is
            // cancelled.
            new AlertDialog.Builder(activity)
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
                    })
                    .create()
                    .show();

            return true;
        }

        /**
         *
         * @param view
         * @param url
         * @param message
         * @param result
         * @return
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Same precondition as onJsAlert: the result is cancelled when there is no live
            // activity to host the dialog.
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

            // OK confirms. Cancel, back or a touch outside all cancel, so window.confirm in the
            // page returns true only for OK.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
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

        /**
         * Called to notify the host application of a change in the progress level of a page load.
         * Provides the host application with an opportunity to use the incremental progress of a page load to provide
         * feedback to the user. newProgress is in the range 0 to 100. This method is called for the main frame as well as for any sub-frames.
         *
         * @param view     The WebView that initiated the callback.
         * @param progress float : The new load progress, between 0 and 100.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress is forwarded only while the bar is shown. Values arrive in the 0 to 100
            // range and are passed through unchanged.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(progress);
            }
        }

        /**
         * 플러그인 등의 커스텀 view를 보여주기 위해 호출됨
         * 비디오가 fullscreen으로 재생되거나, 디자인적으로 변경할 필요가 있는 view를 보여주기 위해 콜백을 재정의함
         * Notify the host application that the current page has entered fullscreen mode. The host application must show the custom View which
         * contains the web contents - video or other HTML content - in fullscreen mode. The host application must hide the content view.
         * This method will only be called if implemented when HTML5 fullscreen video is supported by this WebView.
         *
         * @param view           : This is the View object to be displayed.
         * @param customViewCallback
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
            Log.d( TAG, "onShowCustomView" );

            // A second request while a custom view is already shown is refused at once by calling
            // the new callback's onCustomViewHidden. The parameter shadows the field, so the
            // stored callback is left untouched.
            if (customView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }

            // The container becomes visible before the page's view is added, so it covers the
            // dialog from the first frame.
            fullScreenView.setVisibility(View.VISIBLE);
            fullScreenView.addView(view);

            customView = view;
            this.customViewCallback = customViewCallback;
        }

        /**
         * 플러그인 등의 커스텀 view를 보여주기 위해 호출됨
         * 비디오가 fullscreen으로 재생되거나, 디자인적으로 변경할 필요가 있는 view를 보여주기 위해 콜백을 재정의함
         * Notify the host application that the current page has entered fullscreen mode. The host application must show the custom View which
         * contains the web contents - video or other HTML content - in fullscreen mode. The host application must hide the content view.
         * This method will only be called if implemented when HTML5 fullscreen video is supported by this WebView.
         *
         * @param view               : This is the View object to be displayed.
         * @param requestedOrientation   : This is the orientation the host application wants to use for the view.
         * @param customViewCallback
         */
        @Override
        public void onShowCustomView( View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback ) {
            // The requested orientation is ignored. Both overloads share the same handling.
            onShowCustomView( view, customViewCallback );
        }

        /**
         * 커트텀 view를 그만 보여주기 위해 호출됨.
         * Notify the host application that the current page has exited fullscreen mode. The host application must hide the custom View, ie. the View
         * passed to {@link #onShowCustomView(View, WebChromeClient.CustomViewCallback)} when the content be explicitly re-visible to the user.
         * This method will only be called if implemented when HTML5 fullscreen video is supported by this WebView.
         */
        @Override
        public void onHideCustomView() {
            Log.d( TAG, "onHideCustomView" );
            // Returning early when nothing is shown makes repeated hide calls harmless. One comes
            // from onBackPressed and another may come from the WebView.
            if (customView == null) {
                return;
            }

            fullScreenView.setVisibility(View.GONE);
            fullScreenView.removeView(customView);
            // The WebView is told the view is gone only after it has been removed from the
            // container. customView is cleared last so a later show is accepted again.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }

        /**
         * Request the host application create a new window. If the host application chooses to honor this request,
         * it should return true from this method, create a new WebView to host the window, insert it into the View system and send the supplied
         * resultMsg message to its target with the new WebView as an argument. If the host application chooses not to honor the request, it should return
         * false from this method. The default implementation of this method does nothing and hence returns false.
         *
         * @param view      : The WebView from which the request for a new window originated.
         * @param isDialog    : True if the new window should be a dialog, rather than a full-size window.
         * @param isUserGesture : True if the request was initiated by a user gesture, such as the user clicking a link.
         * @param resultMsg   : The message to send when once a new WebView has been created. resultMsg.obj is a WebView.WebViewTransport object.
         *                    This should be used to transport the new WebView, by calling WebView.WebViewTransport.setWebView(WebView)
         *                    on the transport object.
         * @return boolean
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.v( TAG, "onCreateWindow" );

            // Kept final so the temporary client below can load the popup's URL into the original
            // view.
            final WebView currentWebView = view;

            // Popups are never displayed. A temporary WebView is handed to the engine only to
            // learn the URL the new window would open.
            WebView newWebView = new WebView(activity);
            final WebViewClient webViewClient = new WebViewClient() {
                /**
                 * Notify the host application that a page has started loading.
                 * This method is called once for each main frame load so a page with iframes or framesets will call onPageStarted
                 * one time for the main frame. This also means that onPageStarted will not be called when the contents of an
                 * embedded frame changes, i.e. clicking a link whose target is an iframe.
                 *
                 * @param view    : The WebView that is initiating the callback.
                 * @param url     : The url to be loaded.
                 * @param favicon : The favicon for this page if it already exists in the database.
                 */
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The first page start in the temporary view redirects that URL into the
                    // original view. The temporary view is then stopped and destroyed, so
                    // window.open behaves like same-window navigation.
                    currentWebView.loadUrl(url);
                    view.stopLoading();
                    view.destroy();
                }
            };

            newWebView.setWebViewClient(webViewClient);

            // ===================================================

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            // Returning true tells the WebView the request was honoured. It then waits for the
            // message just sent.
            return true;
        }

    }

    //==================================================================================================================
    //==================================================================================================================
    //==================================================================================================================

    private class CouponWebViewClient extends WebViewClient {

        /** Check error reload. */
        private boolean isError = false;

        public final static String COUPON_SCHEME = "coupon";
        public final static String COMMONWEBSHOP_SCHEME = "commonwebshop";
        public final static String DEEPLINK_PATH = "/deeplink";
        public final static String CLICK_HOST = "click";

        /**
         * Titles longer than this many characters are dropped by getWebViewTitle rather than
         * shortened.
         */
        private final static int TITLE_MAX_LENGTH = 50;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);

            // A new load clears the error flag. Only an onReceivedError between this start and the
            // matching finish shows the error view.
            isError = false;

            // Page start shows the progress bar, updates history-dependent buttons and swaps
            // refresh for stop. onPageFinished reverses the bar and button changes.
            setProgressBar(View.VISIBLE);
            setFloatingBack(view);
            setBackForward(view);
            setStop();

            // Below API 11 the reward URL is also handled here at page start, with the same reward
            // callback and action redirect as in shouldOverrideUrlLoading.
            if (Build.VERSION.SDK_INT < 11 &&
                    (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2))) {

                Log.d(TAG, "showViewListener. onRewarded");
                if (uiViewListener != null) {
                    Log.d(TAG, "showViewListener. onRewarded");
                    uiViewListener.onRewarded();
                }

                int startPosition = url.indexOf(ACTION_STRING);
                if (startPosition > -1) {
                    String url2 = url.substring(startPosition + ACTION_STRING.length());
                    Log.d("shouldOverrideUrlLoading - substring", url2);
                    if (isWebUrl(url2)) {
                        view.loadUrl(url2);
                        // Returning skips super.onPageStarted, since a new load has just been
                        // started for the action target.
                        return;
                    }
                    Log.w(TAG, "action url is not http(s) : " + url2);
                }
            }

            super.onPageStarted(view, url, favicon);
        }

        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
         * If WebViewClient is provided, return true means the host application handles the url. while return false means the current
         * WebView handles the url. This method is not called for requests using the POST "method".
         *
         * @param view : The WebView that is initiating the callback.
         * @param url  : The url to be loaded.
         * @return True if the host application wants to leave the current WebView; otherwise, false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);

            // Each intercepted navigation also resets the error flag.
            isError = false;

            // An empty URL is consumed and nothing loads.
            if (TextUtils.isEmpty(url)) {
                Log.e(TAG, "url is null");
                return true;
            }

            // Branches are tested in order and the first match wins. The coupon and commonwebshop
            // schemes use startsWith, while the run, reward and couponInput patterns use contains
            // anywhere in the URL.
            if (url.startsWith(COUPON_SCHEME)) {

                Uri uri = Uri.parse(url);

                String host = uri.getHost();
                String path = uri.getPath();

                // Any other coupon-scheme URL is still consumed, so the WebView never tries to
                // load a scheme it cannot handle.
                if (host.equals(CLICK_HOST) == true && path.equals(DEEPLINK_PATH)) {
                    String deeplink = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(deeplink)) {
                        CouponDeepLinkManager.startDeepLink(Uri.parse(deeplink));
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }

                return true;
            } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {

                Uri uri = Uri.parse(url);
                if (uri.getHost().equals(CLICK_HOST)) {
                    // purchase
                    purchase(uri);
                }

                return true;
            } else if (url.contains(RUN_URL)) {
                Log.d(TAG, "RUN WINDOW");

                String pname = url.substring(RUN_URL.length());

                DialogUtility.showRunorInstallGame( activity, gameInfoUrl, pname, 0, null );
                return true;
            } else if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
                Log.d(TAG, "showViewListener. onRewarded");

                // The listener is notified before any redirect, so the reward is reported even
                // when no valid action target follows.
                if (uiViewListener != null) {
                    uiViewListener.onRewarded();
                }

                // Extracts the follow-up URL after "action=" the same way as onPageStarted.
                // Without one, or with a non-web scheme, control falls to the default handling at
                // the end.
                int startPosition = url.indexOf(ACTION_STRING);
                if (startPosition > -1) {
                    String url2 = url.substring(startPosition + ACTION_STRING.length());
                    Log.d("shouldOverrideUrlLoading - substring", url2);
                    if (isWebUrl(url2)) {
                        view.loadUrl(url2);
                        return true;
                    }
                    Log.w(TAG, "action url is not http(s) : " + url2);
                }

            } else if (url.contains("couponInput") || url.contains("couponinput")) {

                // The clipboard text is read here and pushed into the page's inputApply function.
                String clipData = Utils.getClipData(activity);

                Log.v("clipData", clipData);

                if (!TextUtils.isEmpty(clipData)) {
                    // pass the clipboard text as an escaped JS string literal
                    String quoted = JSONObject.quote(clipData).replace("%", "\\x25");
                    view.loadUrl("javascript:inputApply(" + quoted + ")");
                } else {
                    Log.w(TAG, "clipData is null or empty");
                }

                return true;
            }

            // Unmatched URLs, and reward URLs without a usable action target, fall through to the
            // default WebViewClient decision.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Notify the host application that a page has finished loading.
         * This method is called only for main frame.
         * When onPageFinished() is called, the rendering picture may not be updated yet.
         *
         * @param webView : The WebView that is initiating the callback.
         * @param url     : The url of the page.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            // The title is set before setErrorView, which may then hide the title view if the load
            // failed.
            setTitle(webView);

            setProgressBar(View.GONE);

            // Uses isError, set by onReceivedError during this load, to choose between the web
            // content and the error layout.
            setErrorView(webView);

            setFloatingBack(webView);

            setBackForward(webView);

            // Swaps stop back to refresh once loading ends. It mirrors setStop in onPageStarted.
            setRefresh();

            super.onPageFinished(webView, url);
        }

        /**
         * Report an error to the host application. These errors are unrecoverable (i.e. the main resource is unavailable).
         * The errorCode parameter corresponds to one of the ERROR_* constants.
         *
         * @param view        : The WebView that is initiating the callback.
         * @param errorCode   : The error code corresponding to an ERROR_* value.
         * @param description : A String describing the error.
         * @param failingUrl  : The url that failed to load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);

            // Only the flag is set here. The visible switch to the error layout happens in
            // onPageFinished.
            isError = true;

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        ////////////////////////////////////////////////////////////////////////

        private boolean isWebUrl(String url) {
            String scheme = Uri.parse(url).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }

        private void setProgressBar(int visibility) {
            // Progress resets to 0 on both show and hide, so the next load starts from an empty
            // bar.
            if (configuration.isUseProgressBar() && (progressBar != null)) {
                progressBar.setProgress(0);
                progressBar.setVisibility(visibility);
            }
        }

        private void setFloatingBack(WebView view) {
            // The floating button is managed only when the controller bar is off and the floating
            // button is on. Otherwise its state is left as initFloatingBack set it.
            if (!configuration.isUseControllerBar() && configuration.isUseFloatingBackButton() && (floatingBackButton != null)) {
                if (view.canGoBack()) {
                    floatingBackButton.setVisibility(View.VISIBLE);
                } else {
                    floatingBackButton.setVisibility(View.GONE);
                }
            }
        }

        private void setBackForward(WebView webView) {
            // With the controller bar disabled, or not found in the layout, button states are not
            // updated.
            if (!configuration.isUseControllerBar() || (controllerLayout == null)) {
                return;
            }

            // Buttons disabled by configuration are skipped, so history changes never enable them.
            if (configuration.getControllerBarConfiguration().isUseBack() && (backButton != null)) {
                if (webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }
            }

            if (configuration.getControllerBarConfiguration().isUseForward() && (forwardButton != null)) {
                if (webView.canGoForward()) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }
        }

        private void setRefresh() {
            // Any missing piece, or refresh disabled in the configuration, leaves the refresh and
            // stop buttons as they are.
            if (
                    !configuration.isUseControllerBar() ||
                            (controllerLayout == null) ||
                            !configuration.getControllerBarConfiguration().isUseRefresh() ||
                            (refreshButton == null) ||
                            (stopButton == null)
                    ) {

                return;
            }

            // After a load finishes, refresh is the only useful action, so it replaces stop.
            stopButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }

        private void setStop() {
            if (
                    !configuration.isUseControllerBar() ||
                            (controllerLayout == null) ||
                            !configuration.getControllerBarConfiguration().isUseRefresh() ||
                            (refreshButton == null) ||
                            (stopButton == null)
                    ) {

                return;
            }

            // While a page loads, stop replaces refresh. This is the inverse of setRefresh.
            stopButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
        }

        private void setErrorView(WebView webView) {
            // All four views must be present. Otherwise the switch is skipped and whatever is
            // currently visible stays.
            if (webView == null) {
                Log.w(TAG, "webView is null");
                return;
            }

            if (errorView == null) {
                Log.w(TAG, "errorView is null");
                return;
            }

            if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            if (webViewFrame == null) {
                Log.w(TAG, "webViewFame is null");
                return;
            }

            // On error, the frame, WebView and title are hidden together and the error layout is
            // shown. A later successful load restores them.
            if (isError) {
                webViewFrame.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                webViewFrame.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        }

        private void setTitle(WebView webView) {
            if (webView == null) {
                Log.w(TAG, "webView is null");
                return;
            }

            if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            // The cleaned title may be empty, which clears any previous title.
            String title = getWebViewTitle(webView);
            titleTextView.setText(title);
        }

        private String getWebViewTitle(WebView webView) {
            String title = webView.getTitle();

            // Empty, URL-like titles (containing "://") and titles over TITLE_MAX_LENGTH all
            // become "". Example: a 51-character title is dropped.
            if (TextUtils.isEmpty(title)) {
                return "";
            }

            if (title.contains("://")) {
                return "";
            }

            if (title.length() > TITLE_MAX_LENGTH) {
                return "";
            }

            return title;
        }
    }

    private void purchase(Uri uri) {
        // The product code comes from the query string and is null when absent. It is combined
        // with this dialog's trackingId into the purchase deep link.
        String productCode = uri.getQueryParameter("productCode");
        Uri deeplink = CouponDeepLinkManager.getPurchaseUri(trackingId, productCode);

        CouponDeepLinkManager.startDeepLink(deeplink);
    }

}
