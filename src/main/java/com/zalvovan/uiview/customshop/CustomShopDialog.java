/*
 * Shows a web shop in a WebView inside a dialog and bridges it to native code. The page URL is
 * assembled from configuration, session, an optional nickname and an optional product code when
 * onCreate runs, and page loads switch between the loading, error and web views. Navigations to
 * customshop URLs are intercepted and routed by host: impress events are logged, a click launches
 * a purchase deep link, and finish runs the page's savedItems script. One tracking ID made at
 * construction ties this dialog's impress, click and close logs and its purchase Uri together.
 */
package com.zalvovan.uiview.customshop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.virtualad.WebViewSessionStorage;
import com.zalvovan.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomShopDialog extends ZalvovanDialog {
    private static final String TAG = CustomShopDialog.class.getName();

    /**
     * Navigations whose URL starts with this prefix are handled natively in parseUrl instead of
     * being loaded.
     */
    public static final String CUSTOMSHOP_SCHEME = "customshop";

    private Activity activity;
    private UIView.UIViewListener listener;
    private String url;
    /**
     * Holds 32 uppercase hex characters and stays fixed for the dialog's life.
     */
    private String trackingId;
    /**
     * Set when the shop impression arrives; 0 means not opened or already closed, which closeShop
     * reads as a zero duration.
     */
    private long openDateTimeMillis;
    /**
     * Set by onReceivedError, cleared at each page start or intercepted URL, and read in
     * onPageFinished to choose between the error view and the web view.
     */
    private boolean isError;
    private View loadingLayout;
    private View errorLayout;
    private WebView webView;

    /**
     * nickname and displayProductCode take effect only if set before onCreate, since
     * getCustomShopUrl reads them once when the WebView first loads.
     */
    private String nickname;
    private String displayProductCode;
    private String personId;

    public CustomShopDialog(Activity activity, int themeResId, String url, UIView.UIViewListener listener) {
        super(activity, themeResId);
        this.activity = activity;
        this.url = url;
        this.listener = listener;
        createTrackingId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide nm_customshop_webview, or initWebView throws an Error; a missing
        // close button, error layout or loading layout is only logged as a warning.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_customshop"));
        initWebView();
        initCloseButton();
        initErrorLayout();
        initLoadingLayout();
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only when no history is left is the close logged and
        // the dialog closed.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeShop();
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // Clearing activity makes later JavaScript alerts and confirms cancel instead of showing
        // on an activity that is gone.
        activity = null;
        url = null;
        listener = null;
        super.dismiss();
    }

    private void createTrackingId() {
        // Example: the UUID 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123E4567E89B12D3A456426614174000; Locale.ENGLISH keeps the case change independent of
        // the device locale.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customshop_webview"));
        if (null == webView) {
            throw new Error("nm_customshop_webview is not found.");
        }

        // Colour 0 is fully transparent, so the dialog's own background shows through the WebView.
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted : " + url);
                // Each load resets the error flag, shows the loading view and hides the error
                // view; the WebView's own visibility is left as it was.
                isError = false;
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading : " + url);
                isError = false;
                // Returning true cancels the navigation, so a customshop URL never replaces the
                // current page; any other URL falls through to the default behaviour.
                if (url.startsWith(CustomShopDialog.CUSTOMSHOP_SCHEME)) {
                    CustomShopDialog.this.parseUrl(url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished : " + url);

                // After every finished load, the SKU list stored by CustomShopDataManager is
                // pushed into the page's session storage under the key SkuList; when none is
                // stored, an empty map is passed.
                Context context = ActivityManager.getInstance().getApplicationContext();
                CustomShopDataManager customShopDataManager = new CustomShopDataManager(context);
                String skuList = customShopDataManager.getSkuList();
                Map<String, String> itemMap = new HashMap<String, String>();
                if (!TextUtils.isEmpty(skuList)) {
                    itemMap.put("SkuList", skuList);
                }

                WebViewSessionStorage sessionStorage = new WebViewSessionStorage(view);
                sessionStorage.setItems(itemMap);

                loadingLayout.setVisibility(View.GONE);
                // isError here reflects any main-frame error since onPageStarted, so a failed load
                // ends with the error view shown and the WebView hidden.
                if (isError) {
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Only main-frame failures are forwarded to the older overload, so a failed image
                // or script leaves the page visible.
                if (req.isForMainFrame()) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.w(TAG, "onReceivedError : " + failingUrl);
                // The WebView is hidden at once, but the error layout only appears in
                // onPageFinished.
                isError = true;
                webView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView the app owns the dialog, so result must always be
            // confirmed or cancelled or the page's script keeps waiting; every branch here does
            // one of the two, including dismissal by back through the cancel listener.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (activity == null) {
                    Log.w(TAG, "onJsAlert. activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.w(TAG, "onJsAlert. activity is finishing");
                    result.cancel();
                } else {
                    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    result.cancel();
                                }
                            }).create().show();
                }

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (activity == null) {
                    Log.w(TAG, "onJsConfirm. activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.w(TAG, "onJsConfirm. activity is finishing");
                    result.cancel();
                } else {
                    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    result.cancel();
                                }
                            })
                            .create().show();
                }

                return true;
            }
        });
        // Loading starts here, so nickname and display product code must be set before the dialog
        // is shown.
        webView.loadUrl(getCustomShopUrl());
    }

    private void initCloseButton() {
        Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customshop_close_button"));
        if (null == closeButton) {
            Log.w(TAG, "nm_customshop_close_button is not found.");
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // closeShop runs first so the visit is logged while the dialog state is
                    // intact; cancel and dismiss then close the dialog.
                    CustomShopDialog.this.closeShop();
                    cancel();
                    dismiss();
                }
            });
        }
    }

    private void initErrorLayout() {
        errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customshop_error_layout"));
        if (null == errorLayout) {
            Log.w(TAG, "nm_customshop_error_layout is not found.");
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void initLoadingLayout() {
        loadingLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customshop_loading_layout"));
        if (null == loadingLayout) {
            Log.w(TAG, "nm_customshop_loading_layout is not found.");
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void parseUrl(String url) {
        Log.d(TAG, "parseUrl url : " + url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme.equals(CustomShopDialog.CUSTOMSHOP_SCHEME)) {
            String host = uri.getHost();
            if (host.equals(CustomShopDeepLinkManager.CUSTOMSHOP_FINISH_HOST)) {
                // Loading a javascript URL runs the script in the current page instead of
                // navigating away from it.
                webView.loadUrl("javascript:savedItems()");
            }else if (host.equals(CustomShopDeepLinkManager.CUSTOMSHOP_IMPRESS_HOST)) {
                String path = uri.getPath();
                switch (path) {
                    case CustomShopDeepLinkManager.CUSTOMSHOP_SHOP_PATH:
                        impressShop(uri);
                        break;

                    case CustomShopDeepLinkManager.CUSTOMSHOP_ITEM_PATH:
                        impressItem(uri);
                        break;

                    default:
                        Log.w(TAG, "parseUrl: unknown path");
                }

            } else if (host.equals(CustomShopDeepLinkManager.CUSTOMSHOP_CLICK_HOST)) {
                click(uri);
            } else {
                Log.w(TAG, "parseUrl: unknown host");
            }
        }
    }

    private void impressShop(Uri uri) {
        // Marks the shop badge as read and starts the visit timer that closeShop measures.
        CustomShopBadgeManager.getInstance().setRead();
        openDateTimeMillis = Utils.getCurrentTimeMillis();
        personId = uri.getQueryParameter("personId");
        // products is expected as JSON array text; a missing, empty or malformed value is logged
        // with a null product list.
        String products = uri.getQueryParameter("products");
        JSONArray productlist = null;
        if (!TextUtils.isEmpty(products)) {
            try {
                productlist = new JSONArray(products);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CustomShopLog.impressShop(trackingId, personId, productlist);
    }

    private void impressItem(Uri uri) {
        // Each event overwrites personId, so closeShop logs whichever person the page reported
        // last.
        personId = uri.getQueryParameter("personId");
        String productCode = uri.getQueryParameter("productCode");
        String patternCode = uri.getQueryParameter("patternCode");
        String campaignId = uri.getQueryParameter("campaignId");
        CustomShopLog.impressItem(trackingId, personId, productCode, patternCode, campaignId);
    }

    private void click(Uri uri) {
        personId = uri.getQueryParameter("personId");
        String productCode = uri.getQueryParameter("productCode");
        String patternCode = uri.getQueryParameter("patternCode");
        String campaignId = uri.getQueryParameter("campaignId");
        // The purchase is handed to the IAP handler through a deep link before the click is
        // logged; a missing handler only prints a stack trace, so the click is still logged.
        Uri purchaseUri = CustomShopDeepLinkManager.getPurchaseUri(trackingId, personId, productCode, patternCode, campaignId);
        CustomShopDeepLinkManager.startDeepLink(purchaseUri);
        CustomShopLog.clickItem(trackingId, personId, productCode, patternCode, campaignId);
    }

    private void closeShop() {
        // Example: opened at 10000 ms and closed at 25000 ms, the visit logs 15000; a clock moved
        // backwards gives a negative gap, which is clamped to 0.
        long closeDateTimeMillis = Utils.getCurrentTimeMillis();
        long timeInterval = 0L;
        if (0L != openDateTimeMillis) {
            timeInterval = closeDateTimeMillis - openDateTimeMillis;
            if (0 > timeInterval) {
                timeInterval = 0L;
            }
        }

        CustomShopLog.closeShop(trackingId, personId, timeInterval);
        // Reset so that a second close without a new shop impression logs 0 rather than the whole
        // time since the first opening.
        openDateTimeMillis = 0L;
    }

    private String getCustomShopUrl() {
        StringBuilder customShopUrl = new StringBuilder();
        // Result shape:
        // url/GAMECODE?language=en_US&playerId=...&kindType=C&marketCode=...&countryCode=...,
        // followed by optional nickName, displayProductCode and worldId.
        customShopUrl.append(url).append("/").append(ConfigurationImpl.getInstance().getGameCode());

        try {
            // "?language=" is appended before encode runs, so even if encoding threw, the query
            // start stays in place and the later & parameters remain well formed.
            customShopUrl.append("?").append("language").append("=").append(URLEncoder.encode(Locale.getDefault().toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only language and nickname are URL-encoded; player ID, market, country, product code and
        // world are appended as they are.
        customShopUrl.append("&").append("playerId").append("=").append(SessionImpl.getInstance().getPlayerID());
        customShopUrl.append("&").append("kindType").append("=").append("C");
        customShopUrl.append("&").append("marketCode").append("=").append(ConfigurationImpl.getInstance().getMarket());
        customShopUrl.append("&").append("countryCode").append("=").append(SessionImpl.getInstance().getCountryCode());
        if (!TextUtils.isEmpty(nickname)) {
            // If encoding fails, the nickName key is still sent, with an empty value.
            String encodedNickname ="";
            try {
                encodedNickname = URLEncoder.encode(nickname, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            customShopUrl.append("&").append("nickName").append("=").append(encodedNickname);
        }

        if (!TextUtils.isEmpty(displayProductCode)) {
            customShopUrl.append("&").append("displayProductCode").append("=").append(displayProductCode);
        }

        String world = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(world)) {
            customShopUrl.append("&").append("worldId").append("=").append(world);
        }

        Log.d(TAG, "customShopUrl: " + customShopUrl.toString());
        return customShopUrl.toString();
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setDisplayProductCode(String productCode) {
        this.displayProductCode = productCode;
    }

    /**
     * Passes the purchase outcome back into the page by calling the page's purchaseResult
     * function.
     */
    public void purchaseResult(String resultCode) {
        // Does nothing when the view was never created. String.valueOf turns a null code into the
        // text "null".
        if(null != webView) {
            // escape so the value stays inside the single-quoted JavaScript string
            String escaped = String.valueOf(resultCode).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            webView.loadUrl("javascript:purchaseResult(\'"
                    + escaped + "')");
        }
    }
}
