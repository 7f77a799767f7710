/*
 * Shows a web page in a dialog over the current activity, started either by a direct call to the
 * static show methods or by a "/show" deep link, and passes the dialog's events on to a listener.
 * Both routes end in showDialog, which posts the work to the main thread and keeps the new dialog
 * in a lazily created singleton. The singleton also holds the listener of the last direct show
 * call and the callback value from the last "/show" deep link, and deep links for "/close" and
 * "/callback" act on that state. onCreatedSession records the activity's requested orientation,
 * which is restored when the dialog is dismissed; until it runs, savedOrientation holds 0. A date
 * stored per URL stops the dialog from showing again on the same day.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.common.CommonWebViewDataManager;
import com.zalvovan.uiview.common.CommonWebViewDeepLinkManager;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.common.CommonWebViewLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CommonWebView implements IUIView, IDeepLink {

    public static final String VERSION = "1.4.0.4007.11";
    private static final String TAG = CommonWebView.class.getName();
    /**
     * Written by setLocation with its location argument; the upper argument is discarded.
     */
    public static int COMMON_WEBVIEW;

    /**
     * Static, so it is shared by every dialog: showDialog applies it when rotation is not enabled,
     * and the dismiss listener restores it.
     */
    private static int savedOrientation;

    /**
     * Reference to the most recently created dialog; showDialog replaces it without closing the
     * one it held before.
     */
    private CommonWebViewDialog commonWebViewDialog;
    /**
     * Set only by the static show path and cleared by that path's onClosed; the "/callback" deep
     * link fires it.
     */
    private UIView.UIViewListener savedListener;
    /**
     * Callback value from the last "/show" deep link, cleared on close or by "/close".
     */
    private String callbackKit;

    private CommonWebView() {
        android.util.Log.i(TAG, "[Plug-in Version] CommonWebView : " + VERSION);
    }

    /**
     * The nested holder class is initialised on the first call to getInstance, so the constructor,
     * and its version log, runs once and only when first needed, under the JVM's
     * class-initialisation locking.
     */
    private static class CommonWebViewHolder {
        static final CommonWebView instance = new CommonWebView();
    }

    public static CommonWebView getInstance() {
        return CommonWebViewHolder.instance;
    }

    @Override
    public void setLocation(int location, int upper) {
        CommonWebView.COMMON_WEBVIEW = location;
    }

    @Override
    public void show(int location, @Nullable UIView.UIViewListener listener) {
        Log.w(TAG, "Cannot know url to load");
        Log.w(TAG, "Use this API: show(String url, UIViewListener listener)");
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void close() {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.close();
        }
    }

    @Override
    public void onCreatedSession() {

        // isNewVersion also stores the current version, so the new-version log is sent only once
        // after each version change.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CommonWebViewLog.sendNewVersion("CommonWebView", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        // Recorded before any dialog changes the orientation, so later restores go back to the
        // activity's own setting.
        savedOrientation = ActivityManager.getInstance().getActivity().getRequestedOrientation();
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onUpdatedSession(final int reason) {
    }

    @Override
    public void onSignedSession() {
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

        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Non-null only between a "/show" deep link that carried a callback and the close of that
     * dialog or a "/close" deep link.
     */
    public String getCallback() {
        return callbackKit;
    }

    // 1. show Dialog
    public static void show(final String url, final UIView.UIViewListener uiViewListener) {

        String parameter = "Parameters" + "\nurl : " + url + "\nlistener : " + uiViewListener;
        Log.APICalled("void CommonWebView.show()", parameter);
        Log.d(TAG, parameter);

        // A default configuration, which showDialog then checks for rotation.
        CommonWebViewConfiguration configuration = new CommonWebViewConfiguration.Builder().build();
        CommonWebView.show(url, configuration, uiViewListener);
    }

    public static void show(final String url, final CommonWebViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {

        String parameter = "Parameters" + "\nurl : " + url + "\nconfiguration : " + configuration + "\nlistener : " + uiViewListener;
        Log.APICalled("void CommonWebView.show()", parameter);
        Log.d(TAG, parameter);

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // The stored value is compared as text with today's date in year, month, day digits, so
        // the hiding lasts until the local date changes.
        String saveTime = CommonWebViewDataManager.loadTransactions(activity.getApplicationContext(), url);
        String currentTime = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        if (saveTime.equals(currentTime)) { // hidden for today by the user
            Log.i(TAG, "Not Show Today");
            // Reported as closed rather than failed, so callers handle a hidden dialog like a
            // normal end.
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }
            return;
        }

        // handling listener
        UIView.UIViewListener listener = new UIView.UIViewListener() {

            @Override
            public void onOpened() {
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                // Cleared first, so a later "/callback" deep link finds no listener and cannot
                // fire onClosed a second time.
                getInstance().savedListener = null;
                getInstance().callbackKit = null;

                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }
            }

            @Override
            public void onFailed() {
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }

            @Override
            public void onRewarded() {
                if (uiViewListener != null) {
                    uiViewListener.onRewarded();
                }
            }
        };

        // Stored before the dialog exists, so a "/callback" deep link that arrives while it is
        // open can route to this listener.
        getInstance().savedListener = listener;
        getInstance().showDialog(activity, url, configuration, listener);
    }

    @Override
    public void onDeepLink(Uri deepLinkUri) {
        Log.d(TAG, "onDeepLink: " + deepLinkUri);

        String path;
        String url;
        String callback;
        String close;
        AlertDialog.Builder alert;
        String message;
        String positive;

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (deepLinkUri == null) {
            Log.w(TAG, "onDeepLink: uri is null");

            alert = new AlertDialog.Builder(activity);
            message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"));
            positive = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm"));
            alert.setMessage(message + " [-5010100]");
            alert.setNegativeButton(positive, null);

            alert.create().show();
            return;
        }

        path = deepLinkUri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");

            alert = new AlertDialog.Builder(activity);
            message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"));
            positive = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm"));
            alert.setMessage(message + " [-5010101]");
            alert.setNegativeButton(positive, null);

            alert.create().show();
            return;
        }

        switch (path) {
            case "/show":

                // getQueryParameter returns null for an absent key; only url is required, while
                // callback and close may be missing.
                url = deepLinkUri.getQueryParameter("url");
                callback = deepLinkUri.getQueryParameter("callback");
                close = deepLinkUri.getQueryParameter("close");

                Log.d(TAG, "/show url: " + url + ", callback: " + callback + ", close: " + close);

                if (TextUtils.isEmpty(url)) {
                    Log.w(TAG, "url is null or empty.");

                    alert = new AlertDialog.Builder(activity);
                    message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"));
                    positive = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm"));
                    alert.setMessage(message + " [-5011002]");
                    alert.setNegativeButton(positive, null);

                    alert.create().show();
                    return;
                }

                callbackKit = callback;

                // The close deep link is started before the new dialog is posted, so it runs ahead
                // of the dialog's appearance.
                if (!TextUtils.isEmpty(close)) {
                    Log.d(TAG, "start close deeplink.");
                    CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCloseUri(close));
                }

                // A final copy, because the anonymous listener must capture an effectively final
                // value and callback is reassigned in other branches.
                final String callbackC = callback;
                CommonWebViewConfiguration configuration = new CommonWebViewConfiguration.Builder().build();
                // Unlike the static path, this listener does not replace savedListener, so during
                // a deep-link dialog "/callback" still reaches the listener of the last direct
                // show, if one is set.
                UIView.UIViewListener listener = new UIView.UIViewListener() {

                    @Override
                    public void onOpened() {
                        Log.d(TAG, "onDeepLink CommonWebView Opened");
                    }

                    @Override
                    public void onClosed() {
                        Log.d(TAG, "onDeepLink CommonWebView Closed");
                        if (!TextUtils.isEmpty(callbackC)) {
                            Log.d(TAG, "start callback deeplink.");
                            CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCallbackUri(callbackC));
                        }

                        // Cleared after the callback deep link is started, so getCallback returns
                        // the value throughout the close handling.
                        callbackKit = null;
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "onDeepLink CommonWebView Failed");
                    }

                    @Override
                    public void onRewarded() {
                        Log.d(TAG, "onDeepLink CommonWebView Rewarded");
                        CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getRewardedUri());
                    }
                };

                // Called on this instance, but showDialog reads and writes the singleton; the two
                // are the same object, since the constructor is private.
                showDialog(activity, url, configuration, listener);

                break;

            case "/close":

                if (commonWebViewDialog != null) {
                    // dismiss rather than close; the dismiss listener set in showDialog still
                    // restores savedOrientation.
                    commonWebViewDialog.dismiss();
                }
                callbackKit = null;
                break;

            case "/callback":

                if (savedListener != null) {
                    // The wrapper's onClosed clears savedListener, so a repeated "/callback" does
                    // nothing.
                    savedListener.onClosed();
                }
                break;

            default:
                Log.w(TAG, "undefined path.");

                alert = new AlertDialog.Builder(activity);
                message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"));
                positive = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm"));
                alert.setMessage(message + " [-5010102]");
                alert.setNegativeButton(positive, null);

                alert.create().show();
                break;
        }
    }

    /**
     * Callers may be on any thread, so all view work is posted to the main looper; onOpened is
     * reported from the same post, right after show.
     */
    private void showDialog(final Activity activity, final String url, final CommonWebViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {

        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                int theme;
                theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
                // Cookies are set before the dialog is built, so the page it loads can use them.
                Map<String, String> cookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, cookies);

                // A null configuration counts as no rotation: the activity is locked to
                // savedOrientation.
                if (configuration != null && configuration.isUseRotation()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    activity.setRequestedOrientation(savedOrientation);
                }

                CommonWebView instance = CommonWebView.getInstance();
                instance.commonWebViewDialog = new CommonWebViewDialog(activity, theme, url, configuration, uiViewListener);
                instance.commonWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Uses the activity that ActivityManager holds at dismiss time, not the
                        // activity captured for this dialog.
                        ActivityManager.getInstance().getActivity().setRequestedOrientation(savedOrientation);
                    }
                });
                instance.commonWebViewDialog.show();

                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * The stored version is overwritten whenever it differs, so two calls in a row return true and
     * then false.
     */
    boolean isNewVersion(Context context) {
        if (!CommonWebViewDataManager.getVersion(context).equals(VERSION)) {
            CommonWebViewDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }
}
