package com.zalvovan.uiview.v2.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the promotions of one location one after another (layout nm_promotion_view): closing a
 * page, with "not today" ticked or not, brings the next; after the last the dialog goes and the
 * listener hears onClosed once, whichever way it went. An image promotion (webViewTypeCd "0")
 * shows the HTML cached at preload; any other loads its fileUrl.
 */
public class PromotionDialog extends ZalvovanDialog {
    private static final String TAG = PromotionDialog.class.getName();
    private static final String RUN_URL = "run://";
    private static final String REWARD_URL = "http://receiverewardok";

    /** Close types of sendWebViewCloseLog: the user, the game (closeAll), a /close deep link (3). */
    public static final int CLOSE_BY_USER = 1;
    public static final int CLOSE_BY_GAME = 2;

    private final Activity activity;
    private final int location;
    private final List<JSONObject> promotions;
    private final String gameInfoUrl;
    private final PromotionViewConfiguration configuration;
    private final UIView.UIViewListener listener;
    private final int requestedOrientation;

    private int current;
    private boolean isError;
    private boolean isClosed;

    private WebView webView;
    private View errorView;
    private View loadingView;
    private CheckBox notShowTodayCheckBox;

    public PromotionDialog(Activity activity, int location, int theme, List<JSONObject> urls, String gameInfoUrl,
                           String playerId, PromotionViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, theme);
        this.activity = activity;
        this.location = location;
        this.promotions = urls;
        this.gameInfoUrl = gameInfoUrl;
        this.configuration = configuration;
        this.listener = listener;
        this.requestedOrientation = activity.getRequestedOrientation();
        Log.d(TAG, "location " + location + ", player " + playerId + ", promotions " + urls.size());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(configuration.isUseDim() ? 0x99000000 : Color.TRANSPARENT));
        super.onCreate(savedInstanceState);

        if (configuration.isUseRotation()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        initViews();
        showPage(0);
    }

    private View find(String name) {
        return findViewById(Utils.getViewId(activity.getApplicationContext(), name));
    }

    private void initViews() {
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_promotion_view"));

        FrameLayout frame = (FrameLayout) find("nm_promotion_framelayout");
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        frame.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        find("nm_promotion_layout").setBackgroundColor(Color.parseColor(configuration.getStrokeColor()));

        loadingView = find("nm_promotion_loading");
        loadingView.setVisibility(View.GONE);
        errorView = find("nm_promotion_error_layout");
        errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        boolean wasChecked = notShowTodayCheckBox != null && notShowTodayCheckBox.isChecked();
        notShowTodayCheckBox = (CheckBox) find("nm_promotion_checkbox");
        notShowTodayCheckBox.setChecked(wasChecked);
        int notShowToday = configuration.isUseNotShowToday() ? View.VISIBLE : View.GONE;
        notShowTodayCheckBox.setVisibility(notShowToday);
        find("nm_promotion_textview").setVisibility(notShowToday);
        find("nm_promotion_closebutton").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                closePage();
            }
        });
    }

    private JSONObject currentPromotion() {
        return promotions.get(current);
    }

    private void showPage(int index) {
        current = index;
        if (notShowTodayCheckBox != null) {
            notShowTodayCheckBox.setChecked(false);
        }
        JSONObject promotion = currentPromotion();
        String fileUrl = promotion.optString("fileUrl");
        Log.d(TAG, "show promotion " + promotion.optInt("seq") + " : " + fileUrl);
        if ("0".equals(promotion.optString("webViewTypeCd"))) {
            String[] parts = fileUrl.split("/");
            String html = PromotionDataManager.getFileData(activity.getApplicationContext(), parts[parts.length - 1]);
            // the cached page's images are file:// paths in the files directory
            webView.loadDataWithBaseURL("file://" + activity.getFilesDir() + "/", html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(fileUrl);
        }
    }

    /** Closes the page shown (saving "not today" when ticked) and shows the next, or ends. */
    private void closePage() {
        if (notShowTodayCheckBox.isChecked()) {
            saveNotShowToday(currentPromotion().optString("fileUrl"));
        }
        sendWebViewCloseLog(CLOSE_BY_USER);
        if (current + 1 < promotions.size()) {
            showPage(current + 1);
        } else {
            dismiss();
        }
    }

    /** Promotion leaves out a fileUrl saved with today's date (loadTransactions). */
    private void saveNotShowToday(String fileUrl) {
        JSONObject transaction = new JSONObject();
        try {
            transaction.put("date", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
            transaction.put("noticeUrl", fileUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PromotionDataManager.saveTransaction(activity.getApplicationContext(), transaction);
    }

    /** The close log of the page shown: ZalvovanLog.closePopupView with its seq and segment. */
    public void sendWebViewCloseLog(int closeType) {
        if (promotions.isEmpty()) {
            return;
        }
        Log.d(TAG, "close log type " + closeType + " location " + location);
        Promotion.getInstance().sendClosePromotionViewLog(currentPromotion().optInt("seq"));
    }

    /** Hands a purchase result to the page: javascript:purchaseResult('code','message','product'). */
    public void sendPurchaseResult(String code, String message, String productCode) {
        if (webView != null) {
            webView.loadUrl("javascript:purchaseResult('" + escape(code) + "','" + escape(message) + "','"
                    + escape(productCode) + "')");
        }
    }

    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /** Closes every page at once (the game's close or its activity's end). */
    public void closeAll() {
        if (isShowing()) {
            sendWebViewCloseLog(CLOSE_BY_GAME);
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        if (webView != null) {
            initViews();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closePage();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && configuration.getUseImmersiveSticky() == PromotionViewConfiguration.ImmersiveMode.USE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (configuration.isUseRotation()) {
            activity.setRequestedOrientation(requestedOrientation);
        }
        if (!isClosed) {
            isClosed = true;
            if (listener != null) {
                listener.onClosed();
            }
        }
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;
            if (configuration.isUseProgressBar()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            if (url.toLowerCase(Locale.ENGLISH).startsWith(REWARD_URL)) {
                if (listener != null) {
                    listener.onRewarded();
                }
                String action = Promotion.getInstance().getActionScript(url);
                if (action != null) {
                    view.loadUrl(action);
                }
                return true;
            }
            if (url.startsWith(RUN_URL)) {
                DialogUtility.showRunorInstallGame(activity, gameInfoUrl, url.substring(RUN_URL.length()), 0, null);
                return true;
            }
            String scheme = Uri.parse(url).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            PromotionDeepLinkManager.startDeepLink(Uri.parse(url));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
            view.setVisibility(isError ? View.GONE : View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };
}
