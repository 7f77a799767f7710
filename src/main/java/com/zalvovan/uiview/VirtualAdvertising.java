/*
 * Shows web-based ad popups over the current activity and ties them to session, lifecycle and
 * game-log events. show(int, listener) asks the server for candidate webviews, keeps the one with
 * the lowest priority value and hands it through the private show(JSONObject, String) to the
 * public show(VirtualAdLogData, String, boolean, Rect); deep links reach the same public method
 * through show(Uri). One shared instance holds the current popup, loading dialog, listener and
 * activity, plus the cancellable/cancelled pair that lets cancel() turn a request still in flight
 * into a failure. Session callbacks record the plug-in version, set the network timeout and
 * refresh the SKU cache.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.virtualad.Rect;
import com.zalvovan.uiview.virtualad.SkuDataManager;
import com.zalvovan.uiview.virtualad.VirtualAdDataManager;
import com.zalvovan.uiview.virtualad.VirtualAdLoading;
import com.zalvovan.uiview.virtualad.VirtualAdLog;
import com.zalvovan.uiview.virtualad.VirtualAdLogData;
import com.zalvovan.uiview.virtualad.VirtualAdModalView;
import com.zalvovan.uiview.virtualad.VirtualAdModelessView;
import com.zalvovan.uiview.virtualad.VirtualAdNetwork;
import com.zalvovan.uiview.virtualad.VirtualAdPopup;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides virtual ad functionality.
 */
public class VirtualAdvertising implements IUIView, IDeepLink, ILogEvent {

    /**
     * Public and static, written only by setLocation from its first argument.
     */
    public static int VAD_BASE = 0;

    private static final String TAG = VirtualAdvertising.class.getName();
    /**
     * Logged by the constructor and compared with the stored value in isNewVersion.
     */
    private static final String VERSION = "1.1.0.4000";
    /**
     * Session URL key; a non-empty value becomes the request timeout in seconds.
     */
    private static final String GMC2_VIRTUAL_AD_TIME_SEC = "virtualADTimeOutSec";

    /**
     * True only while a server request is in flight: set just before getVirtualAdView and cleared
     * first thing in onReceive.
     */
    private boolean cancellable = false;
    /**
     * Set by cancel() only while cancellable is true; the next onReceive resets it and reports
     * failure instead of showing anything.
     */
    private boolean cancelled = false;

    /**
     * Refreshed by every show(int, listener); show(VirtualAdLogData, ...) fetches it only when
     * still null, so a deep-link show reuses the last captured activity.
     */
    private Activity activity;

    /**
     * At most one popup is referenced; a new show closes the previous one with closeByOtherAD.
     */
    private VirtualAdPopup virtualAdPopup;
    private VirtualAdLoading virtualAdLoading;

    /**
     * Replaced on each show(int, listener); deep-link shows reuse the last one, and it is also
     * handed to the popup.
     */
    private UIView.UIViewListener uiViewListener;

    /**
     * Only show(int, listener) checks this flag.
     */
    private boolean enabled = true;

    /**
     * Private so the instance can only come from VirtualAdvertisingHolder.
     */
    private VirtualAdvertising() {
        Log.i(TAG, "[Plug-in Version] Virtual AD : " + VERSION);
    }

    @Override
    public void setLocation(int location_default, int location_detail) {
        // Only location_default is stored; location_detail has no effect here.
        VAD_BASE = location_default;
    }

    @Override
    public void show(int location, @Nullable UIView.UIViewListener listener) {
        // Stored before any check so every failure path below, including the async callback,
        // reports to this listener.
        this.uiViewListener = listener;

        activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "activity is null");
            if (this.uiViewListener != null)
                this.uiViewListener.onFailed();
            return;
        }

        if (!enabled) {
            com.zalvovan.Log.e(TAG, "VirtualAD is disabled");
            if (this.uiViewListener != null)
                this.uiViewListener.onFailed();
            return;
        }

        // A new request is refused while the current popup reports an interaction.
        if (virtualAdPopup != null && virtualAdPopup.hasInteraction()) {
            if (this.uiViewListener != null)
                this.uiViewListener.onFailed();
            return;
        }

        String url = SessionImpl.getInstance().getUrl("popupUrl");
        // Boxed so the request can also carry a null location, as the no-argument overload passes.
        VirtualAdNetwork.VirtualAdRequestInfos virtualAdRequestInfos = createVirtualAdRequestInfos(Integer.valueOf(location));

        // Raised before the request starts so a cancel() arriving while it runs marks it
        // cancelled.
        cancellable = true;
        VirtualAdNetwork.getVirtualAdView(url, virtualAdRequestInfos, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {

                // Cleared on every outcome, success or not, so later cancel() calls no longer mark
                // a finished request.
                cancellable = false;

                // Resetting the flag keeps one cancellation from swallowing the next request.
                if (cancelled) {
                    cancelled = false;
                    com.zalvovan.Log.d(TAG, "virtual ad cancelled");
                    if (uiViewListener != null)
                        uiViewListener.onFailed();
                    return;
                }

                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(data);

                        int errorCode = json.getInt("errorCode");
                        if (errorCode == 0) {
                            json = json.getJSONObject("resultData");

                            JSONArray myArray = json.getJSONArray("webviews");
                            // Strict comparison keeps the first of equal priorities: values [3, 1,
                            // 1] select index 1. An entry with priority Integer.MAX_VALUE can
                            // never be chosen, since MAX_VALUE > MAX_VALUE is false.
                            int priority = Integer.MAX_VALUE;
                            JSONObject min = null;
                            // pick the webview with the lowest priority value
                            for(int i = 0, size = myArray.length(); i < size; i++) {
                                JSONObject objectInArray = myArray.getJSONObject(i);
                                int tmp = objectInArray.getInt("priority");
                                if(priority > tmp) {
                                    priority = tmp;
                                    min = objectInArray;
                                }
                            }

                            // Reached when the array is empty or every entry has priority
                            // Integer.MAX_VALUE.
                            if (min == null) {
                                com.zalvovan.Log.i(TAG, "VirtualAdNetwork.getVirtualAdView : no data");
                                if (uiViewListener != null)
                                    uiViewListener.onFailed();
                                return;
                            }

                            // personId comes from resultData, not from the chosen entry; a missing
                            // key throws JSONException and ends in onFailed through the catch
                            // below.
                            String personId = json.getString("personId");
                            // Missing popupId, campaignId, patternCode or fileUrl in the chosen
                            // entry also throws JSONException here and lands in the same catch.
                            show(min, personId);

                        } else {
                            // Any non-zero errorCode is logged with the server message and
                            // reported as a failure.
                            String errorMessage = json.getString("errorMessage");
                            com.zalvovan.Log.w(TAG, "[ERROR] VirtualAdNetwork.getVirtualAdView");
                            com.zalvovan.Log.w(TAG, "errorCode: " + errorCode);
                            com.zalvovan.Log.w(TAG, "errorMessage: " + errorMessage);
                            if (uiViewListener != null)
                                uiViewListener.onFailed();
                        }

                    } catch (JSONException e) {
                        // Malformed or incomplete JSON anywhere in the response is reported only
                        // as a failure.
                        e.printStackTrace();
                        if (uiViewListener != null)
                            uiViewListener.onFailed();
                    }

                } else {
                    // Network or HTTP failure as reported by Result.
                    if (uiViewListener != null)
                        uiViewListener.onFailed();
                }
            }
        });
    }

    @Override
    public void close() {
        // Only a showing popup is closed; the reference itself is kept.
        if (virtualAdPopup != null && virtualAdPopup.isShow()) {
            virtualAdPopup.close();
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
        // Same as close(): the popup is closed only if it is showing.
        if (virtualAdPopup != null && virtualAdPopup.isShow()) {
            virtualAdPopup.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The loading dialog re-lays itself out only while visible.
        if (virtualAdLoading != null && virtualAdLoading.isShowing()) {
            virtualAdLoading.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreatedSession() {
        // True only once per change of VERSION, because isNewVersion stores the new value when it
        // differs.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            VirtualAdLog.sendNewVersion("VirtualAD", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        String time_sec = SessionImpl.getInstance().getUrl(GMC2_VIRTUAL_AD_TIME_SEC);
        if (!TextUtils.isEmpty(time_sec)) {
            // Stored in a static field, so it applies to every later request; a non-numeric value
            // throws NumberFormatException from Integer.parseInt.
            VirtualAdNetwork.TIME_OUT_SEC = Integer.parseInt(time_sec);
        }
    }

    @Override
    public void onSignedSession() {
        // The SKU list is re-cached on sign-in and on the two player updates handled below.
        cacheSkuList();
    }

    @Override
    public void onUpdatedSession(int reason) {
        // Other update reasons leave the cached SKU list as it is.
        if (SessionImpl.UPDATE_LOADED_CHANNEL_PLAYER == reason || SessionImpl.UPDATE_COPIED_PLAYER == reason) {
            cacheSkuList();
        }
    }

    @Override
    public void onDeepLink(Uri uri) {
        // Goes straight to the URI path: the enabled flag is not checked and the listener is not
        // replaced.
        show(uri);
    }

    @Override
    public void onLog(int channelName, int gameStep, Map<String, Object> elem) {
        // Channel 3 with game step 1 cancels any pending request and closes a showing popup
        // through closeByStartGame.
        if (isGameStartLog(channelName, gameStep)) {
            cancel();
            if (virtualAdPopup != null && virtualAdPopup.isShow()) {
                virtualAdPopup.closeByStartGame();
            }
        }
    }

    /**
     * Static entry that works on the shared instance: cancels a pending request, then closes a
     * showing popup with closeByDismiss.
     */
    public static void dismiss() {
        VirtualAdvertising instance = VirtualAdvertising.getInstance();

        instance.cancel();

        if (instance.virtualAdPopup != null && instance.virtualAdPopup.isShow()) {
            instance.virtualAdPopup.closeByDismiss();
        }
    }

    /**
     * Disabling dismisses first and then stores the flag; enabling only stores it and opens
     * nothing.
     */
    public static void setEnabled(boolean enabled) {
        if (!enabled) {
            dismiss();
        }

        VirtualAdvertising.getInstance().enabled = enabled;
    }

    /**
     * Compares the stored version with VERSION and, on a mismatch, writes VERSION back, so a
     * second call with the same VERSION returns false.
     */
    boolean isNewVersion(Context context) {
        String version = VirtualAdDataManager.getVersion(context);
        boolean isNewVersion = false;
        if (!version.equals(VERSION)) {
            VirtualAdDataManager.setVersion(context, VERSION);
            isNewVersion = true;
        }

        return isNewVersion;
    }

    /**
     * Gathers market, game code and player id from configuration and session and hands them to a
     * fresh SkuDataManager.
     */
    private void cacheSkuList() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String market = ConfigurationImpl.getInstance().getMarket();
        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        String playerId = SessionImpl.getInstance().getPlayerID();
        SkuDataManager sku = new SkuDataManager(context);
        sku.setSkuList(market, gameCode, playerId);
    }

    private boolean isCancellable() {
        return cancellable;
    }

    /**
     * The two effects are independent: a pending request is marked cancelled, and a popup that
     * allows it is cancelled too.
     */
    private void cancel() {
        if (isCancellable()) {
            cancelled = true;
        }

        if (virtualAdPopup != null && virtualAdPopup.isCancellable()) {
            virtualAdPopup.cancel();
        }
    }

    /**
     * True only for channel 3 combined with game step 1.
     */
    private boolean isGameStartLog(int channel, int game_step) {
        return (3 == channel) && (1 == game_step);
    }

    private String createTrackingId() {
        // Random UUID as 32 uppercase hex characters; Locale.ENGLISH keeps the uppercasing
        // independent of the device locale.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * Server-selected popups always start at step 1 with no previous-step time, so the loading
     * dialog shown for steps above 1 is never created on this path.
     */
    private void show(JSONObject virtualData, String personId) throws JSONException {
        String popupId = virtualData.getString("popupId");
        String campaignId = virtualData.getString("campaignId");
        String patternCode = virtualData.getString("patternCode");
        String trackingId = createTrackingId();
        int step = 1;
        long timeOnPrevStep = 0;
        VirtualAdLogData vadLogData = createVirtualAdLogData(popupId, campaignId, patternCode,
                trackingId, personId, step, timeOnPrevStep);

        String url = virtualData.getString("fileUrl");
        // Missing position or size keys fall back to 0, 0, 100, 100, the same defaults as the URI
        // path.
        float posX = (float) virtualData.optDouble("posX", 0);
        float posY = (float) virtualData.optDouble("posY", 0);
        float width = (float) virtualData.optDouble("width", 100);
        float height = (float) virtualData.optDouble("height", 100);
        Rect rect = new Rect(posX, posY, width, height);
        // Only the exact string "Y" selects a modal view; absence means modeless.
        boolean isModal = virtualData.optString("isModal", "N").equals("Y");

        show(vadLogData, url, isModal, rect);
    }

    /**
     * Every field comes from the URI query, including trackingId, which is carried over rather
     * than generated.
     */
    private void show(Uri uri) {
        String popupId = uri.getQueryParameter("popupId");
        String campaignId = uri.getQueryParameter("campaignId");
        String patternCode = uri.getQueryParameter("patternCode");
        String trackingId = uri.getQueryParameter("trackingId");
        String personId = uri.getQueryParameter("personId");
        // A missing step becomes 0, which the public show rejects; a non-numeric step or time
        // throws NumberFormatException out of onDeepLink.
        int step = uri.getQueryParameter("step") == null ? 0 : Integer.parseInt(uri.getQueryParameter("step"));
        long timeOnPrevStep = uri.getQueryParameter("timeOnPrevStep") == null ? 0 : Long.parseLong(uri.getQueryParameter("timeOnPrevStep"));

        VirtualAdLogData vadLogData = createVirtualAdLogData(popupId, campaignId, patternCode,
                trackingId, personId, step, timeOnPrevStep);

        // getQueryParameter already decodes the one encoding VirtualAdWebView gave it.
        String url = uri.getQueryParameter("fileUrl");
        // Non-numeric coordinates throw NumberFormatException here as well.
        float posX = uri.getQueryParameter("posX") == null ? 0 : Float.parseFloat(uri.getQueryParameter("posX"));
        float posY = uri.getQueryParameter("posY") == null ? 0 : Float.parseFloat(uri.getQueryParameter("posY"));
        float width = uri.getQueryParameter("width") == null ? 100 : Float.parseFloat(uri.getQueryParameter("width"));
        float height = uri.getQueryParameter("height") == null ? 100 : Float.parseFloat(uri.getQueryParameter("height"));
        Rect rect = new Rect(posX, posY, width, height);

        // Null-safe: a missing isModal parameter means modeless.
        boolean isModal = uri.getQueryParameter("isModal") != null && uri.getQueryParameter("isModal").equals("Y");

        show(vadLogData, url, isModal, rect);
    }

    /**
     * Validates the URL and step, makes sure an activity exists, then does all view work on the UI
     * thread.
     */
    public void show(VirtualAdLogData vadLogData, String URL, boolean isModal, Rect rect) {

        if (URL == null) {
            com.zalvovan.Log.e(TAG, "cannot show: url is null");
            if (this.uiViewListener != null)
                this.uiViewListener.onFailed();
            return;
        }

        // Step 0 is what a deep link without a step parameter produces.
        if (vadLogData.getStep() == 0) {
            com.zalvovan.Log.e(TAG, "cannot show: step is null");
            if (this.uiViewListener != null)
                this.uiViewListener.onFailed();
            return;
        }

        // Final copies so the anonymous Runnable and listeners below can capture them.
        final VirtualAdLogData logData = vadLogData;
        final String url = URL;
        final boolean isModalView = isModal;
        final Rect rt = rect;

        // The activity is fetched again only when none was captured earlier.
        if (activity == null) {
            activity = ActivityManager.getInstance().getActivity();
            if (activity == null) {
                com.zalvovan.Log.e(TAG, "activity is null");
                if (this.uiViewListener != null)
                    this.uiViewListener.onFailed();
                return;
            }
        }

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (virtualAdPopup != null && virtualAdPopup.isShow()) {
                    virtualAdPopup.closeByOtherAD();
                    virtualAdPopup = null;
                }

                if (isModalView) {
                    // Full-screen translucent theme with no title bar for the modal variant.
                    int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
                    virtualAdPopup = new VirtualAdModalView(activity, theme);
                } else {
                    virtualAdPopup = new VirtualAdModelessView(activity);
                }

                // Adds the default locale as a language parameter with the right separator: "page"
                // becomes "page?language=en_US" and "page?a=1" becomes "page?a=1&language=en_US".
                StringBuilder sb = new StringBuilder(url);
                if (url.contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                sb.append("language").append("=").append(Uri.encode(Locale.getDefault().toString()));
                String URL = sb.toString();

                // The loading listener drives the loading dialog that exists only for steps above
                // 1.
                virtualAdPopup.initialize(logData, URL, rt, uiViewListener, new VirtualAdPopup.LoadingListener() {
                    @Override
                    public void onLoad(final boolean result) {

                        // Posting to the main looper keeps dialog changes on the main thread
                        // whatever thread calls onLoad.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Success dismisses and drops the loading dialog; failure switches
                                // it to its retry view. Both do nothing when no dialog is showing.
                                if (result) {
                                    if (virtualAdLoading != null && virtualAdLoading.isShowing()) {
                                        virtualAdLoading.dismiss();
                                        virtualAdLoading = null;
                                    }
                                } else {
                                    if (virtualAdLoading != null && virtualAdLoading.isShowing()) {
                                        virtualAdLoading.setRetryView();
                                    }
                                }
                            }
                        });
                    }
                });

                // The loading dialog below is created only after the popup has been opened.
                virtualAdPopup.open();

                // Any earlier loading dialog is dismissed first, so at most one exists.
                if (logData.getStep() > 1) {
                    if (virtualAdLoading != null && virtualAdLoading.isShowing()) {
                        virtualAdLoading.dismiss();
                        virtualAdLoading = null;
                    }

                    // Receives the URL without the added language parameter.
                    virtualAdLoading = new VirtualAdLoading(activity, logData, url, isModalView, rt);
                    // Cancelling the dialog logs an implicit close with reason "network_error",
                    // cancels pending work and closes the popup.
                    virtualAdLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            com.zalvovan.Log.i(TAG, "Virtual AD Loading Dialog onCancel");
                            VirtualAdLog.implicitCloseVirtualAD(logData, 0, "network_error");
                            cancel();
                            if (virtualAdPopup != null)
                                virtualAdPopup.close();
                        }
                    });
                    virtualAdLoading.show();
                }
            }
        });
    }

    private VirtualAdNetwork.VirtualAdRequestInfos createVirtualAdRequestInfos() {
        return createVirtualAdRequestInfos(null);
    }

    /**
     * Collects request fields from configuration, session and the default locale; location stays
     * null when the no-argument overload is used.
     */
    private VirtualAdNetwork.VirtualAdRequestInfos createVirtualAdRequestInfos(Integer location) {
        VirtualAdNetwork.VirtualAdRequestInfos virtualAdRequestInfos = new VirtualAdNetwork.VirtualAdRequestInfos();
        virtualAdRequestInfos.gameCode = ConfigurationImpl.getInstance().getGameCode();
        virtualAdRequestInfos.playerId = SessionImpl.getInstance().getPlayerID();
        virtualAdRequestInfos.market = ConfigurationImpl.getInstance().getMarket();
        virtualAdRequestInfos.location = location;
        virtualAdRequestInfos.countryCode = SessionImpl.getInstance().getCountryCode();
        virtualAdRequestInfos.joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
        virtualAdRequestInfos.language = Locale.getDefault().toString();
        virtualAdRequestInfos.region = SessionImpl.getInstance().getRegion();
        virtualAdRequestInfos.worldId = SessionImpl.getInstance().getWorld();
        return virtualAdRequestInfos;
    }

    /**
     * Plain field-by-field copy into a new VirtualAdLogData; no value is checked here.
     */
    private VirtualAdLogData createVirtualAdLogData(String popupId, String campaignId,
                                                    String patternCode, String trackingId,
                                                    String personId, int step, long timeOnPrevStep) {
        VirtualAdLogData vadLogData = new VirtualAdLogData();
        vadLogData.setPopupId(popupId);
        vadLogData.setCampaignId(campaignId);
        vadLogData.setPatternCode(patternCode);
        vadLogData.setTrackingId(trackingId);
        vadLogData.setPersonId(personId);
        vadLogData.setStep(step);
        vadLogData.setTimeOnPrevStep(timeOnPrevStep);
        return vadLogData;
    }

    /**
     * Returns the singleton instance of this class.
     * @return the singleton instance of this class
     */
    public static VirtualAdvertising getInstance() {
        // The holder class is initialised on the first call, which creates the instance and logs
        // the version at that moment.
        return VirtualAdvertisingHolder.instance;
    }

    /**
     * Manages the singleton instance of this class.
     */
    private static class VirtualAdvertisingHolder {

        /**
         * Class initialisation runs once and is thread-safe under the JVM's class-loading rules,
         * so every caller gets this single instance.
         */
        static final VirtualAdvertising instance = new VirtualAdvertising();

    }
}
