/*
 * Cafe is a single plugin instance that opens a full-screen cafe web dialog over the current
 * activity and relays its open/close events to a caller's listener. The static show checks that an
 * activity exists and wraps the caller's listener so every event is logged and then delivered on
 * the main looper. It then calls showCafe on the singleton. showCafe runs on the UI thread: it
 * writes cookies, switches the activity to sensor orientation, opens a CafeDialog on the cafe
 * gateway login URL, and restores the old orientation when the dialog is dismissed. The lifecycle
 * hooks pass resume, configuration changes and activity results to the stored dialog, and close
 * and onDestroy dismiss it.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.cafe.CafeDataManager;
import com.zalvovan.uiview.cafe.CafeDialog;
import com.zalvovan.uiview.cafe.CafeLog;
import com.zalvovan.util.CookieHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Cafe implements IUIView {
    /**
     * Written only by setLocation; being static, it holds one value for the whole process,
     * whichever instance sets it.
     */
    public static int CAFE;
    private static final String TAG = Cafe.class.getName();
    private static final String VERSION = "1.0.0.4000";

    /**
     * Null until the first showCafe and replaced by a new dialog on each call, so close and the
     * lifecycle hooks only ever reach the most recent dialog.
     */
    private CafeDialog cafeDialog;

    /**
     * With no activity, fails at once by calling listener.onFailed on the caller's own thread;
     * otherwise delegates to the singleton with a wrapped listener.
     */
    public static void show(String cafeID, final UIView.UIViewListener listener) {
        String param = "Parameters\n" +
                "cafeID : " + cafeID + "\n" +
                "listener : " + listener;
        Log.APICalled("void Cafe.show()", param);
        Log.d(TAG, param);

        if (ActivityManager.getInstance().getActivity() == null) {
            Log.e(TAG, "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.d(TAG, "Cafe.show_callback onFailed");
            Log.APICallback("void Cafe.show()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        } else {
            // Each wrapper method logs the event even when listener is null, then posts the real
            // callback to the main looper, so the caller's listener runs on the main thread
            // whichever thread raised the event.
            UIView.UIViewListener uiViewListener = new UIView.UIViewListener() {
                @Override
                public void onOpened() {
                    Log.d(TAG, "Cafe.show_callback onOpened");
                    Log.APICallback("void Cafe.show()", "onOpened");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onOpened();
                            }
                        }
                    });
                }

                @Override
                public void onClosed() {
                    Log.d(TAG, "Cafe.show_callback onClosed");
                    Log.APICallback("void Cafe.show()", "onClosed");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClosed();
                            }
                        }
                    });
                }

                @Override
                public void onFailed() {
                    Log.d(TAG, "Cafe.show_callback onFailed");
                    Log.APICallback("void Cafe.show()", "onFailed");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    });
                }

                @Override
                public void onRewarded() {
                    Log.d(TAG, "Cafe.show_callback onRewarded");
                    Log.APICallback("void Cafe.show()", "onRewarded");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onRewarded();
                            }
                        }
                    });
                }
            };

            // Goes through the singleton so the dialog is stored where close and the lifecycle
            // hooks look for it.
            Cafe.getInstance().showCafe(cafeID, uiViewListener);
        }
    }

    /**
     * Checks the activity again because the instance-level show(int, listener) enters here
     * directly without the static check; all dialog work is deferred to the activity's UI thread.
     */
    private void showCafe(final String cafeID, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Activity is null");
            if (listener != null) {
                listener.onFailed();
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionImpl session = SessionImpl.getInstance();
                    String cafeUrl = session.getUrl("cafeUrl");
                    Map<String, String> cookie = session.getCommonCookies();
                    // Cafe-specific cookies are written for the cafe domain first, then the
                    // session's common cookies are applied through CookieHelper.
                    setCafeCookie(activity.getApplicationContext(), cafeID, cafeUrl);
                    CookieHelper.setZalvovanCookies(activity, cookie);

                    String url = String.format("%s/gateway/login", cafeUrl);
                    // Captured before switching to sensor orientation so the dismiss listener can
                    // put back exactly what the activity had requested.
                    final int currentOrientation = activity.getRequestedOrientation();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    cafeDialog = new CafeDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, url);
                    // Any dismissal, whether from close, onDestroy or the dialog itself, restores
                    // the orientation and then reports onClosed.
                    cafeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            activity.setRequestedOrientation(currentOrientation);

                            if (listener != null) {
                                listener.onClosed();
                            }
                        }
                    });
                    cafeDialog.show();

                    // Fired right after show() returns, still on the UI thread, so onOpened always
                    // comes before onClosed for this dialog.
                    if (listener != null) {
                        listener.onOpened();
                    }
                }
            });
        }
    }

    @Override
    public void setLocation(int location, int upper) {
        // Stores the location in a static field shared by all callers; upper is ignored.
        CAFE = location;
    }

    @Override
    public void show(int location, @Nullable UIView.UIViewListener listener) {
        // The location is not used and cafeID is null, so setCafeCookie stores an empty cafeId
        // cookie.
        showCafe(null, listener);
    }

    @Override
    public void close() {
        // Dismissing here fires the dismiss listener set in showCafe, so the orientation is
        // restored and onClosed is delivered.
        if (null != cafeDialog && cafeDialog.isShowing()) {
            cafeDialog.dismiss();
        }
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onUpdatedSession(int reason) {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onCreatedSession() {
        // Sends the version report only on the first created session after the stored plugin
        // version differs from VERSION; isNewVersion then stores VERSION, so later sessions skip
        // it.
        if (Cafe.getInstance().isNewVersion(ActivityManager.getInstance().getApplicationContext()) == true) {
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            CafeLog.sendNewVersion("Cafe", VERSION, gameCode);
        }
    }

    @Override
    public void onResume() {
        if (null != cafeDialog && cafeDialog.isShowing()) {
            cafeDialog.onResume();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Unlike close, this dismisses without checking isShowing.
        if (cafeDialog != null) {
            cafeDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null != cafeDialog && cafeDialog.isShowing()) {
            cafeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (cafeDialog != null) {
            cafeDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Has a side effect: when the stored version differs it is overwritten with VERSION, so it
     * returns true only once per version change.
     */
    boolean isNewVersion(Context context) {
        String version = CafeDataManager.getVersion(context);
        if (version.equals(VERSION) == false) {
            CafeDataManager.setVersion(context, VERSION);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty or null region and cafeID are stored as empty strings, not left out, so every cookie
     * key is always present. If no domain can be taken from cafeUrl, nothing is written and
     * showCafe still opens the dialog.
     */
    private void setCafeCookie(Context context, String cafeID, String cafeUrl) {
        SessionImpl session = SessionImpl.getInstance();
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("gameToken", session.getGameToken());
        cookies.put("gameCode", com.zalvovan.Configuration.getGameCode());
        cookies.put("playerId", session.getPlayerID());
        cookies.put("NMSDKVersion", com.zalvovan.Configuration.getSDKVersion());
        cookies.put("NS_Lang", Locale.getDefault().toString());

        String region = session.getRegion();
        if (TextUtils.isEmpty(region) == true) {
            cookies.put("NS_Region", new String());
        } else {
            cookies.put("NS_Region", region);
        }

        cookies.put("channelingCode", "100");
        cookies.put("marketType", com.zalvovan.Configuration.getMarket());

        if (TextUtils.isEmpty(cafeID) == true) {
            cookies.put("cafeId", new String());
        } else {
            cookies.put("cafeId", cafeID);
        }

        String domain = getUrlWithoutProtocol(cafeUrl);
        if (TextUtils.isEmpty(domain) == true) {
            Log.w(TAG, "domain is null or empty");
            return;
        }

        Log.v(TAG, "domain : " + domain);
        // Written twice, once for the bare host and once for the leading-dot form, so the cookies
        // also reach subdomains.
        CookieHelper.setCookies(context, domain, cookies);
        CookieHelper.setCookies(context, "." + domain, cookies);
    }

    private String getUrlWithoutProtocol(String url) {
        if (null == url) {
            return null;
        }

        int protocolIndex = url.indexOf(':');
        if (-1 != protocolIndex){
            final int step = 3; // ://
            int index = protocolIndex + step;
            // For "a:bc" the index is 4, equal to the length, so an empty string is returned. For
            // "x:" the index 4 is past the length, so the exception is printed and the whole url
            // is returned.
            try {
                return url.substring(index);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    /**
     * The instance is built on the first getInstance call, and JVM class initialization creates it
     * exactly once.
     */
    private static class CafeHolder {
        static final Cafe instance = new Cafe();
    }

    /**
     * Private so getInstance is the only way to get an instance; logs the plugin version when the
     * singleton is created.
     */
    private Cafe() {
        android.util.Log.i(TAG, "[Plug-in Version] Cafe : " + VERSION);
    }

    public static Cafe getInstance() {
        return CafeHolder.instance;
    }
}
