/*
 * Shows a terms-of-service dialog and a location-terms dialog for the current player, and tracks
 * location-terms agreement both on the device and on a server. A singleton receives the host's
 * lifecycle callbacks. setLocation assigns the two location ids, and show routes each request:
 * location terms first check stored agreement flags and may ask the server, then both kinds go to
 * the private show. That method either waits on the session queue or opens a TermsOfServiceDialog
 * on the UI thread. Results reach the caller only through the UIViewListener's onOpened, onClosed
 * and onFailed, while the dialog field and isAddedTermsOfServiceView carry state between a
 * request, its queued retry and the dismiss handler.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.tos.TosLog;
import com.zalvovan.uiview.tos.TosNetwork;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfService implements IUIView {

    private static final String TAG = com.zalvovan.uiview.TermsOfService.class.getName();
    private static final String VERSION = "1.1.1.4000";

    /**
     * Location ids compared against the location passed to show; both stay 0 until setLocation
     * runs, so a location of 0 then matches TERMS_OF_SERVICE first.
     */
    public static int TERMS_OF_SERVICE;
    public static int LOCATION_INFO;

    /**
     * Set while a request waits in the session queue or a dialog is up, and cleared on dismissal
     * or early exits; a fresh show call that finds it set fails instead of opening a second
     * dialog.
     */
    private boolean isAddedTermsOfServiceView = false;
    /**
     * Holds the last dialog built on the UI thread; the lifecycle methods act on it only while it
     * is non-null, and each new dialog replaces it.
     */
    private TermsOfServiceDialog termsOfServiceDialog = null;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once even across threads.
     */
    private static class TermsOfServiceHolder {
        static final TermsOfService instance = new TermsOfService();
    }

    private TermsOfService() {
        android.util.Log.i(TAG, "[Plug-in Version] Terms of Service : " + VERSION);
    }

    public static TermsOfService getInstance() {
        return TermsOfServiceHolder.instance;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onUpdatedSession(int reason) {
    }

    /**
     * The location terms always use the id right after the base terms id. For example,
     * setLocation(5, v) makes TERMS_OF_SERVICE 5 and LOCATION_INFO 6. The upper value is not used.
     */
    @Override
    public void setLocation(int location, int upper) {
        TERMS_OF_SERVICE = location;
        LOCATION_INFO = location + 1;
    }

    @Override
    public void show(final int location, final UIView.UIViewListener listener) {
        // The activity is checked here as well as in the private show because the location path
        // reads stored flags through it before any dialog exists.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        if (TERMS_OF_SERVICE == location) {
            show(location, listener, false);
        } else if (LOCATION_INFO == location) {
            // Location terms are offered only when the session's country code is KR; any other
            // country is reported as closed, not failed, so the caller carries on.
            final String countryCode = SessionImpl.getInstance().getCountryCode();
            if (!countryCode.equals("KR")) {
                if (listener != null) {
                    listener.onClosed();
                }
                return;
            }

            String playerId = SessionImpl.getInstance().getPlayerID();
            // Agreement is kept per player in two flags: local means this device recorded it,
            // server means the server confirmed it.
            boolean localAgree = TosDataManager.getLocalLBSAgreement(activity, playerId);
            boolean serverAgree = TosDataManager.getServerLBSAgreement(activity, playerId);
            // Whenever the local flag is set no dialog is shown, whatever the server flag says; a
            // missing server confirmation is sent later by onSignedSession.
            if (localAgree) {
                Log.d(TAG, "local agree is true");
                if (serverAgree) {
                    Log.d(TAG, "server agree is true");
                    Log.d(TAG, "The user has already agreed");
                    if (listener != null) {
                        listener.onClosed();
                    }
                } else {
                    Log.d(TAG, "server agree is false");

                    if (listener != null) {
                        listener.onClosed();
                    }
                }
            } else {
                Log.d(TAG, "local agree is false");
                // The server has agreed but the device has not recorded it: the agreement is
                // copied to the local flag and the request closes without a dialog.
                if (serverAgree) {
                    TosDataManager.setLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                    if (listener != null) {
                        listener.onClosed();
                    }
                } else {
                    // Neither flag is set, so the server is asked before deciding whether to show
                    // the dialog.
                    String agreementUrl = SessionImpl.getInstance().getUrl("agreementUrl");
                    if (agreementUrl == null) {
                        Log.d(TAG, "invalid parameter");
                        if (listener != null) {
                            listener.onFailed();
                        }
                        return;
                    }

                    String playerID = SessionImpl.getInstance().getPlayerID();
                    String gameCode = ConfigurationImpl.getInstance().getGameCode();
                    String token = SessionImpl.getInstance().getGameToken();
                    // If any credential is missing, this reports failure to the listener and
                    // returns.
                    if (playerID == null || gameCode == null || token == null) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                        return;
                    }

                    TosNetwork.requestLBSAgreement(agreementUrl,
                            playerID,
                            gameCode,
                            token,
                            new HttpAsyncTask.HttpAsyncTaskListener() {
                                @Override
                                public void onReceive(Result result, String response) {
                                    Log.v(TAG, "requestLBSAgreement response : " + response);
                                    // The reply's errorCode picks the outcome: 0 sets both flags
                                    // and closes, 30001 leads to the dialog, and any other value,
                                    // including the default -1 when the field is absent, fails.
                                    if (result.isSuccess()) {
                                        JSONObject json = null;
                                        try {
                                            json = new JSONObject(response);
                                            int errorCode = json.optInt("errorCode", -1);

                                            if (errorCode == 0) {
                                                Log.d(TAG, "The user has already agreed");
                                                TosDataManager.setLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                                                TosDataManager.setServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                                                if (listener != null) {
                                                    listener.onClosed();
                                                }
                                            } else if (30001 != errorCode) {
                                                String errorMessage = "ZalvovanS.Tag Server error(" + errorCode + ") : " + json.optString("errorMessage");
                                                Log.w(TAG, errorMessage);
                                                if (listener != null) {
                                                    listener.onFailed();
                                                }
                                            } else {
                                                // Not agreed yet: show the location terms dialog
                                                show(location, listener, false);
                                            }
                                        } catch (JSONException e) {
                                            // A response that is not valid JSON is logged and
                                            // reported to the listener as a failure.
                                            e.printStackTrace();
                                            if (listener != null) {
                                                listener.onFailed();
                                            }
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onFailed();
                                        }
                                    }
                                }
                            });
                }
            }
        } else {
            // A location matching neither id is closed rather than failed.
            Log.e(TAG, "Location is not defined.");
            if (listener != null) {
                listener.onClosed();
            }
        }
    }

    /**
     * Lifecycle calls are forwarded only to a dialog that is currently showing.
     */
    public void onResume() {
        if (termsOfServiceDialog != null && termsOfServiceDialog.isShowing()) {
            termsOfServiceDialog.onResume();
        }
    }

    public void onInitializedSession() {
    }

    public void close() {
        if (termsOfServiceDialog != null)
            termsOfServiceDialog.dismiss();
    }

    public void onDestroy() {
        if (termsOfServiceDialog != null) {
            termsOfServiceDialog.dismiss();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (termsOfServiceDialog != null && termsOfServiceDialog.isShowing()) {
            termsOfServiceDialog.onConfigurationChanged();
        }
    }

    public void onCreatedSession() {

        // isNewVersion also stores the current version, so the log is sent once for each change of
        // plugin version on a device.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            TosLog.sendNewVersion("TermsOfService", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    public void onSignedSession() {

        Log.d(TAG, "TermsOfService onSignedSession");
        final Context context = ActivityManager.getInstance().getApplicationContext();
        boolean localAgree = TosDataManager.getLocalLBSAgreement(context, SessionImpl.getInstance().getPlayerID());
        boolean serverAgree = TosDataManager.getServerLBSAgreement(context, SessionImpl.getInstance().getPlayerID());
        // Only a device-recorded agreement that the server has not confirmed triggers a call,
        // which registers it with the server; a missing URL or credential makes the method return
        // without doing anything.
        if (localAgree && !serverAgree) {
            String agreementUrl = SessionImpl.getInstance().getUrl("agreementUrl");
            if (agreementUrl != null) {
                Log.i(TAG, "get agreement, Url : " + agreementUrl);

                String playerID = SessionImpl.getInstance().getPlayerID();
                String gameCode = ConfigurationImpl.getInstance().getGameCode();
                String token = SessionImpl.getInstance().getGameToken();
                if (playerID == null || gameCode == null || token == null)
                    return;

                TosNetwork.registerLBSAgreement(agreementUrl, playerID, gameCode, token);
            }
        }
    }

    /**
     * isRun is true only when this runs from the session queue, and false for direct calls from
     * the public show or the server callback.
     */
    private void show(final int location, final UIView.UIViewListener listener, final boolean isRun) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        // The stored agreement for the requested terms decides whether they were already accepted;
        // accepted terms are never shown again and the listener gets onClosed.
        boolean isDuplicatedShow = false;
        if (TERMS_OF_SERVICE == location) {
            isDuplicatedShow = TosDataManager.getAgreeTermsOfServicePermission(activity, SessionImpl.getInstance().getPlayerID());
        } else if (LOCATION_INFO == location) {
            isDuplicatedShow = TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        } else {
            Log.e(TAG, "Location is not defined.");
            if (listener != null) {
                listener.onClosed();
            }
            return;
        }

        if (isDuplicatedShow) {
            Log.e(TAG, "TermsOfService View is show only once.");
            if (listener != null) {
                listener.onClosed();
            }
            return;
        }

        final SessionImpl s = SessionImpl.getInstance();
        final SessionStatus status = s.getStatus();

        // A queued retry that finds the session still below INITIALIZED reports failure on the UI
        // thread and clears the in-progress flag.
        if ((true == isRun) && (status.compare(SessionStatus.INITIALIZED) < 0)) {
            Log.e(TAG, "Fail to get zalvovanS constants");

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });

            isAddedTermsOfServiceView = false;
            return;
        }

        // A direct call made while a request is already queued or showing fails at once.
        if (!isRun && (true == isAddedTermsOfServiceView)) {
            Log.e(TAG, "Terms of service is progress.");
            if (listener != null) {
                listener.onFailed();
            }

            isAddedTermsOfServiceView = false;
            return;
        }

        // With no session yet, the retry is queued before initialize is called so it is already
        // waiting when initialization finishes; it re-enters this method with isRun true.
        if (SessionStatus.NONE == status) {
            Log.d(TAG, "session not initialized. waiting...");

            isAddedTermsOfServiceView = true;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    show(location, listener, true);
                }
            };
            s.getQueue().add(r);
            s.initialize();

        } else if (SessionStatus.INITIALIZING == status) {
            Log.d(TAG, "session initialing.. waiting...");

            // Initialization is already underway, so the retry is only queued and initialize is
            // not called again.
            isAddedTermsOfServiceView = true;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    show(location, listener, true);
                }
            };
            s.getQueue().add(r);

        } else {
            // Any other status is treated as initialized; URL lookup and dialog creation run on
            // the activity's UI thread, where Android views must be touched.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    SessionImpl s = SessionImpl.getInstance();
                    String termsOfServiceURL = s.getUrl("termsOfServiceURL");
                    String privacyPolicyURL = s.getUrl("privacyPolicyURL");
                    String termsOfServiceURL_LBS = s.getUrl("termsOfLBSURL");

                    // Missing URLs close the request instead of failing it: the base terms close
                    // only when both the terms and privacy URLs are empty, the location terms when
                    // their single URL is empty.
                    if ((TERMS_OF_SERVICE == location) && (TextUtils.isEmpty(termsOfServiceURL) && (TextUtils.isEmpty(privacyPolicyURL)))) {
                        Log.e(TAG, "termsOfServiceURL is null or privacyPolicyURL is null");
                        if (listener != null) {
                            listener.onClosed();
                        }
                        isAddedTermsOfServiceView = false;
                        return;
                    } else if ((LOCATION_INFO == location) && (TextUtils.isEmpty(termsOfServiceURL_LBS))) {
                        Log.e(TAG, "termsOfServiceLBSURL is null");
                        if (listener != null) {
                            listener.onClosed();
                        }
                        isAddedTermsOfServiceView = false;
                        return;
                    }

                    if (TERMS_OF_SERVICE == location) {
                        termsOfServiceDialog = new TermsOfServiceDialog(activity, termsOfServiceURL, privacyPolicyURL, location);
                    } else if (LOCATION_INFO == location) {
                        // The location dialog gets only one URL; its privacy URL argument is null.
                        termsOfServiceDialog = new TermsOfServiceDialog(activity, termsOfServiceURL_LBS, null, location);
                    }

                    termsOfServiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (listener != null) {
                                // On dismissal the dialog's selection fields decide the result:
                                // onClosed only when isSelectedTermsOfService and
                                // isSelectedPersonal are both true, and every other combination
                                // reports onFailed.
                                if ((true == termsOfServiceDialog.isSelectedTermsOfService) && (true == termsOfServiceDialog.isSelectedPersonal)) {
                                    listener.onClosed();
                                } else if ((true == termsOfServiceDialog.isSelectedTermsOfServiceCancel) && (true == termsOfServiceDialog.isSelectedPersonalCancel)) {
                                    if (LOCATION_INFO == location) {
                                        listener.onFailed();
                                    } else {
                                        listener.onFailed();
                                    }
                                } else {
                                    listener.onFailed();
                                }
                            }

                            // Clearing the flag here lets a later show call open a new dialog.
                            isAddedTermsOfServiceView = false;
                        }
                    });

                    termsOfServiceDialog.show();

                    Log.e(TAG, "termsOfService location : " + location);
                    // onOpened fires right after the dialog is shown, before the user answers;
                    // onClosed or onFailed follows later from the dismiss listener.
                    if (listener != null) {
                        listener.onOpened();
                    }
                }
            });
        }
    }

    /**
     * Compares the version stored on the device with VERSION; when they differ it writes VERSION
     * and returns true, and a matching stored value returns false.
     */
    boolean isNewVersion(Context ctx) {
        String version = TosDataManager.getVersion(ctx);
        if (!version.equals(VERSION)) {
            TosDataManager.setVersion(ctx, VERSION);
            return true;
        }
        return false;
    }
}
