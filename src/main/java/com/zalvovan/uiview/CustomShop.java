/*
 * Provides a custom shop plug-in as a single lazily created instance that receives session
 * lifecycle events and deep links. Opening the shop checks for an Activity, an existing dialog and
 * a configured shop URL, writes the session's common cookies, then builds and shows a
 * CustomShopDialog on the UI thread. The open dialog, the listener of the last successful open
 * request and the nickname are shared across calls. Deep links arriving later are dispatched by
 * path: "/badge" goes to the badge manager, "/show" opens the shop and "/purchase" reports a
 * purchase result to the stored listener and to the open dialog.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.customshop.CustomShopBadgeManager;
import com.zalvovan.uiview.customshop.CustomShopDataManager;
import com.zalvovan.uiview.customshop.CustomShopDeepLinkManager;
import com.zalvovan.uiview.customshop.CustomShopDialog;
import com.zalvovan.uiview.customshop.CustomShopLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.util.Map;

public class CustomShop implements IUIView, IDeepLink {

    public interface BadgeCountCallback {
        void onResponse(Result result, int badgeCount);
    }

    /**
     * Set only through setLocation; it holds whatever base location the host passes.
     */
    public static int CUSTOM_SHOP;

    private static final String VERSION = "1.0.0.4000";
    private static final String TAG = CustomShop.class.getName();
    private String nickname;
    /**
     * At most one dialog exists at a time; it is non-null from creation on the UI thread until
     * close, onDestroy or its own dismiss listener clears it.
     */
    private CustomShopDialog customShopDialog;
    /**
     * Kept from the last open request that passed the checks, so a later "/purchase" deep link can
     * call onRewarded on it.
     */
    private UIView.UIViewListener uiViewListener;

    @Override
    public void setLocation(int base, int upper) {
        // Only the base value is kept; upper is ignored.
        CUSTOM_SHOP = base;
    }

    @Override
    public void close() {
        if (customShopDialog != null) {
            customShopDialog.dismiss();
            customShopDialog = null;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (customShopDialog != null) {
            customShopDialog.dismiss();
            customShopDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        CustomShopDataManager customShopDataManager = new CustomShopDataManager(context);
        String versionKit = customShopDataManager.getKitVersion();
        // The kit version is logged and stored only when the stored value is absent or differs, so
        // this runs once per version change rather than on every session.
        if (versionKit == null || !versionKit.equals(VERSION)) {
            CustomShopLog.kitVersion(VERSION);
            customShopDataManager.setKitVersion(VERSION);
        }

        CustomShopBadgeManager.getInstance().setIntervalMillis();
    }

    @Override
    public void onInitializedSession() {
        // Re-initialising the session drops badge state and the nickname, so callers must call
        // setNickname again afterwards.
        CustomShopBadgeManager.getInstance().reset();
        nickname = null;
    }

    @Override
    public void onSignedSession() {
        Uri skuListUri = CustomShopDeepLinkManager.getSkuListUri();
        // This only issues the SKU list deep link; when it comes back to parseUri, the "/skulist"
        // case does nothing in this class.
        CustomShopDeepLinkManager.startDeepLink(skuListUri);
    }

    @Override
    public void onUpdatedSession(int reason) {
        CustomShopBadgeManager.getInstance().reset();
        nickname = null;
    }

    @Override
    public void onDeepLink(Uri uri) {
        parseUri(uri);
    }

    @Override
    public void show(int location, @Nullable UIView.UIViewListener uiViewListener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        showCustomShop(activity, null, uiViewListener);
    }

    private void showCustomShop(Activity activity, String displayProductCode, UIView.UIViewListener uiViewListener) {
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // Only one shop can be open; a second request fails through the listener instead of
        // replacing the dialog.
        if (customShopDialog != null) {
            Log.e(TAG, "Already API called : showCustomShop");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }


        final String customShopUrl = SessionImpl.getInstance().getUrl("customShopUrl");
        if (TextUtils.isEmpty(customShopUrl)) {
            Log.e(TAG, "customShopUrl is null or empty ");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
        // Cookies are written before the dialog is created.
        CookieHelper.setZalvovanCookies(activity, commonCookies);

        this.uiViewListener = uiViewListener;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
                Log.d(TAG, "customShopUrl : " + customShopUrl);
                // The dialog is assigned inside the UI-thread runnable, so customShopDialog stays
                // null until this runnable runs.
                customShopDialog = new CustomShopDialog(activity, theme, customShopUrl, uiViewListener);
                customShopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (uiViewListener != null) {
                            uiViewListener.onClosed();
                        }
                        // Clearing the field here lets showCustomShop open the shop again after
                        // the user closes it.
                        customShopDialog = null;
                    }
                });

                // Nickname and product code are read when the dialog is built, so a later
                // setNickname does not affect a dialog that is already open.
                customShopDialog.setNickname(nickname);
                customShopDialog.setDisplayProductCode(displayProductCode);
                customShopDialog.show();
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    private void parseUri(Uri uri) {
        Log.d(TAG, "parseUri Uri : " + uri.toString());
        String path = uri.getPath();
        // The shop's deep links are told apart only by path; query parameters are read by the
        // handler for each path.
        switch (path) {
            case "/badge":
                CustomShopBadgeManager.getInstance().badge(uri);
                break;
            case "/show":
                show(uri);
                break;
            case "/purchase":
                purchase(uri);
                break;
            case "/skulist":
                break;
            default:
                Log.w(TAG, "onDeepLink: unknown path");
        }
    }

    private void show(Uri uri) {
        // A missing parameter yields null, which opens the shop the same way as the plain
        // show(int, listener).
        String displayProductCode = uri.getQueryParameter("displayProductCode");
        Activity activity = ActivityManager.getInstance().getActivity();
        // This listener replaces any stored uiViewListener, so a later purchase reward triggers
        // the rewarded deep link instead of a host callback.
        showCustomShop(activity, displayProductCode, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                Log.d(TAG, "CustomShop Opened");
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "CustomShop Closed");
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "CustomShop Failed");
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "CustomShop Rewarded");
                Uri skuInfoUri = CustomShopDeepLinkManager.getRewardedUri();
                CustomShopDeepLinkManager.startDeepLink(skuInfoUri);
            }
        });
    }

    private void purchase(Uri uri) {
        String resultCode = uri.getQueryParameter("resultCode");

        // Only the exact string "0" counts as success; any other code, or none, shows a failure
        // alert.
        if (!TextUtils.isEmpty(resultCode) && resultCode.equals("0")) {
            if (uiViewListener != null) {
                uiViewListener.onRewarded();
            }
        } else {
            showAlertDialog(resultCode);
        }

        // The open dialog is told the result whether the purchase succeeded or failed.
        if (customShopDialog != null) {
            customShopDialog.purchaseResult(resultCode);
        }
    }

    private void showAlertDialog(final String resultCode) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Strings are looked up by resource name at run time through Utils.getStringId.
                String message = activity.getString(Utils.getStringId(activity, "nm_failed_to_purchase"));
                String buttonText = activity.getString(Utils.getStringId(activity, "nm_uiview_ok"));
                AlertDialog.Builder purchaseFailureAlert = new AlertDialog.Builder(activity);
                purchaseFailureAlert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                // The result code is appended in parentheses, e.g. code "3" gives the message
                // followed by "(3)", and a missing code gives "(null)".
                purchaseFailureAlert.setMessage(message + "(" + resultCode + ")");
                purchaseFailureAlert.show();
            }
        });
    }

    public static void setNickname(String nickname) {
        String params = "Parameters\nnickname : " + nickname;
        Log.APICalled("void CustomShop.setNickname()", params);

        // An empty or null nickname is ignored, so the previous nickname, if any, is kept.
        if (TextUtils.isEmpty(nickname)) {
            Log.d(TAG, "nickname is null or empty");
        } else {
            // The method is static but writes to the singleton, so the value is used by the next
            // dialog that is opened.
            CustomShopHolder.instance.nickname = nickname;
        }
    }

    public static void requestBadgeCount(BadgeCountCallback callback) {
        String params = "Parameters\ncallback : " + callback;
        Log.APICalled("void CustomShop.requestBadgeCount()", params);

        // Only logs the call and delegates; the callback receives a Result and a badge count from
        // the badge manager.
        CustomShopBadgeManager.getInstance().requestBadgeCount(callback);
    }

    private CustomShop() {
        android.util.Log.i(TAG, "[Plug-in Version] " + "CustomShop" + " : " + VERSION);
    }

    public static CustomShop getInstance() {
        return CustomShopHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialisation makes
     * the creation lazy and done once even with concurrent callers.
     */
    private static class CustomShopHolder {
        static final CustomShop instance = new CustomShop();
    }
}
