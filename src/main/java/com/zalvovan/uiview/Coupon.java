/*
 * Shows a coupon web page in a dialog through a single plugin instance driven by the IUIView
 * callbacks. show() falls back to a default CouponViewConfiguration when none was set. Before
 * anything is displayed, it checks for a current activity, a couponUrl from the session and the
 * stored not-today marker. The dialog is built on the UI thread after session cookies are written
 * for the coupon host. The listener hears onOpened once the dialog is shown and onClosed when it
 * is dismissed or skipped for the day. close, onDestroy and onConfigurationChanged act on the
 * dialog only while it is showing, and onCreatedSession reports the plugin version once per
 * version change.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.coupon.CouponDataManager;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.coupon.CouponLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Coupon implements IUIView {

    private static final String TAG = Coupon.class.getName();
    private static final String VERSION = "1.1.0.4002.3";

    /**
     * Static, so the value stored by setLocation is a single value for the whole class rather than
     * one per instance.
     */
    public static int COUPON;

    /**
     * Holds the last dialog created by showCoupon; each show replaces it, and the lifecycle
     * methods act only on this latest one.
     */
    private CouponDialog couponDialog;
    /**
     * Null until setViewConfiguration or the first show; once set, later shows reuse it.
     */
    private CouponViewConfiguration configuration;

    @Override
    public void setLocation(int base, int upper) {
        // Writes the base value into the static COUPON field shared by all callers. The upper
        // argument is ignored.
        this.COUPON = base;
    }

    @Override
    public void show(int location, @Nullable final UIView.UIViewListener uiViewListener) {
        // The default is built once and kept, so later shows reuse the same settings unless
        // setViewConfiguration replaces them.
        if (configuration == null) {
            this.configuration = new CouponViewConfiguration.Builder().build();
        }

        showCoupon(configuration, uiViewListener);
    }

    private void showCoupon(final CouponViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // Looked up on every show rather than cached, so the current session value is always used.
        final String couponUrl = SessionImpl.getInstance().getUrl("couponUrl");
        if (TextUtils.isEmpty(couponUrl)) {
            Log.e(TAG, "couponUrl is null or empty.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // Skip when the user chose not to see the coupon again today.
        String lastTransactions = CouponDataManager.loadTransactions(activity.getApplicationContext(), couponUrl);
        // Formats the device's current date as yyyyMMdd with the default locale. The stored marker
        // matches only on the same calendar day, so the coupon can appear again the next day.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        if (lastTransactions.equals(today)) {
            Log.i(TAG, "Not Show Today");
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }
            return;
        }

        // Cookie writes, orientation changes and dialog creation run on the UI thread, while the
        // checks above run on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int theme = Configuration.UIVIEW_DEFAULT_THEME;

                setCouponCookie(activity.getApplicationContext(), couponUrl);
                Map<String, String> commonCookies =  SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                // Captured before the sensor orientation is forced, so the dismiss listener can
                // restore exactly what the activity requested before.
                final int requestedOrientation = activity.getRequestedOrientation();
                if(configuration.isUseRotation()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

                String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");

                couponDialog = new CouponDialog(activity, theme, couponUrl, gameInfoUrl, configuration, uiViewListener);
                // Restores the orientation only when rotation was forced, mirroring the check
                // above, then reports onClosed. Both a user dismissal and close() reach this path.
                couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(configuration.isUseRotation()) {
                            activity.setRequestedOrientation(requestedOrientation);
                        }

                        if (uiViewListener != null) {
                            uiViewListener.onClosed();
                        }
                    }
                });
                // The show log and onOpened follow show(), so the listener hears onOpened only
                // after the dialog has been asked to display.
                couponDialog.show();

                CouponLog.showCoupon();
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Static entry point that writes into the singleton; it affects only shows started after the
     * call.
     */
    public static void setViewConfiguration(CouponViewConfiguration configuration) {
        getInstance().configuration = configuration;
    }

    @Override
    public void close() {
        if (couponDialog != null) {
            if (couponDialog.isShowing()) {
                couponDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Forwarded only while the dialog is visible; a hidden or never-created dialog gets
        // nothing.
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int reason) {

    }

    @Override
    public void onCreatedSession() {
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CouponLog.sendNewVersion("Coupon", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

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

    /**
     * Returns true once per change of VERSION, because it stores the new version before returning.
     * onCreatedSession relies on this to send the version report only once after each change.
     */
    boolean isNewVersion(Context context) {
        String version = CouponDataManager.getVersion(context);
        if (version.equals(VERSION)) {
            return false;
        } else {
            CouponDataManager.setVersion(context, VERSION);
            return true;
        }
    }

    /**
     * Maps googleplay to 001 and onestore to 003, ignoring case; any other code also yields 001.
     */
    private String convertMarketType(String channelingCode) {
        String marketType = "001";

        if (true == channelingCode.equalsIgnoreCase("googleplay")) {
            marketType = "001";
        } else if (true == channelingCode.equalsIgnoreCase("onestore")) {
            marketType = "003";
        }

        return marketType;
    }

    /**
     * The same cookie set is written to the coupon URL's host and its leading-dot domain form,
     * which covers both the host and its subdomains. channelingCode is always sent as "100".
     */
    private void setCouponCookie(Context context, String couponUrl) {
        // Every value is read when the dialog is about to show, so the cookies carry the current
        // game token, player id and region.
        SessionImpl session = SessionImpl.getInstance();
        Map<String, String> cookies = new HashMap<>();
        cookies.put("marketType", Configuration.getMarket());
        cookies.put("gameCode", Configuration.getGameCode());
        cookies.put("gameToken", session.getGameToken());
        cookies.put("channelingCode", "100");
        cookies.put("userId", session.getPlayerID());
        cookies.put("reference", couponUrl);
        cookies.put("couponVersion", Configuration.getSDKVersion());
        cookies.put("timeZone", Utils.getTimeZone());
        cookies.put("NS_Lang", Locale.getDefault().toString());
        cookies.put("NS_Region", session.getRegion());

        String domain = Uri.parse(couponUrl).getHost();
        CookieHelper.setCookies(context, domain, cookies);
        CookieHelper.setCookies(context, "." + domain, cookies);
    }

    /**
     * Private so that the holder below is the only creator; it logs the plugin version when the
     * instance is made.
     */
    private Coupon() {
        android.util.Log.i(TAG, "[Plug-in Version] Coupon : " + VERSION);
    }

    public static Coupon getInstance() {
        return Coupon.CouponHolder.instance;
    }

    /**
     * Holder idiom: the JVM initialises this class on the first getInstance call, creating the
     * single Coupon lazily and only once without explicit locking.
     */
    private static class CouponHolder {
        final static Coupon instance = new Coupon();
    }
}
