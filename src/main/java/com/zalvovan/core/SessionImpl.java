package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The session's state: the GMC2 constants (URL table, cipher, country, region), the signed-in
 * player and its game token, and the work queued until the constants are read. State changes and
 * every callback run on the main thread.
 */
public class SessionImpl {
    private static final String TAG = SessionImpl.class.getName();

    /** The GMC2 service holding the session's constants. */
    private static final String GMC2_SERVICE = "session";
    private static final String GMC2_VERSION = "1.0.0";

    /** Shared with the channel data managers; the crash reporter reads the player ID here too. */
    public static final String SETTING_FILENAME = "ZalvovanS.Auth";
    public static final String KEY_PLAYER_ID = "ZalvovanS.PlayerID";
    public static final String KEY_GAME_TOKEN = "ZalvovanS.GameToken";
    public static final String KEY_DEVICE_KEY = "ZalvovanS.DeviceKey";

    /** Reasons handed to IUIView.onUpdatedSession. */
    public static final int UPDATE_CONNECTED_CHANNEL = 1;
    public static final int UPDATE_DISCONNECTED_CHANNEL = 2;
    public static final int UPDATE_LOADED_CHANNEL_PLAYER = 3;
    public static final int UPDATE_COPIED_PLAYER = 4;

    private static class SessionImplHolder {
        static final SessionImpl instance = new SessionImpl();
    }

    public static SessionImpl getInstance() {
        return SessionImplHolder.instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();

    private volatile SessionStatus status = SessionStatus.NONE;
    private Map<String, String> constants = new HashMap<>();
    private boolean created = false;
    /** The GMC2 URL, game code and zone the constants are read for. */
    private String readFrom;
    private String trackingID;
    private String playerID;
    private String gameToken;
    private String joinedCountryCode;
    private String ipAddress;
    private String world;
    private Session.ChannelSignInListener channelSignInListener;

    private SessionImpl() {
    }

    /**
     * The first call registers the plug-ins and tells them the session exists; every call takes
     * the Activity and starts reading the constants when they are not read yet.
     */
    public boolean createSession(Activity activity) {
        ActivityManager.getInstance().setActivity(activity);

        if (!created) {
            created = true;
            trackingID = UUID.randomUUID().toString();
            Plugins.register();
            for (IUIView kit : PluginManager.getInstance().getUIViews()) {
                kit.onCreatedSession();
            }
        }

        if (status != SessionStatus.INITIALIZING && !constantsSource().equals(readFrom)) {
            // Another GMC2 URL, game code or zone: the constants and the player are read anew.
            status = SessionStatus.NONE;
            playerID = null;
            gameToken = null;
        }
        initialize();
        return true;
    }

    private static String constantsSource() {
        return Configuration.getGMC2Url() + "|" + Configuration.getGameCode() + "|" + Configuration.getZone();
    }

    public void setActivity(Activity activity) {
        ActivityManager.getInstance().setActivity(activity);
    }

    /**
     * Reads the GMC2 constants for the game code and zone unless they are read or being read. When
     * the read ends, well or not, the queued work runs; after a failure the status is NONE again,
     * so the next caller tries anew.
     */
    public void initialize() {
        if (status != SessionStatus.NONE) {
            return;
        }
        status = SessionStatus.INITIALIZING;
        readFrom = constantsSource();

        Context context = ActivityManager.getInstance().getApplicationContext();
        SessionNetwork.getGMC2(context, GMC2_SERVICE, GMC2_VERSION, Configuration.getGameCode(), Configuration.getZone(),
                new SessionNetwork.GetGMC2Listener() {
                    @Override
                    public void onGetGMC2(final Result result, final Map<String, String> values) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onInitialized(result, values);
                            }
                        });
                    }
                }, false);
    }

    private void onInitialized(Result result, Map<String, String> values) {
        if (result.isSuccess()) {
            constants = values;
            status = SessionStatus.INITIALIZED;
            LogImpl.getInstance().setLogUrl(getUrl("logUrl"));
            for (IUIView kit : PluginManager.getInstance().getUIViews()) {
                kit.onInitializedSession();
            }
        } else {
            Log.e(TAG, "Fail to get GMC2 constants: " + result);
            status = SessionStatus.NONE;
        }

        Runnable work;
        while ((work = queue.poll()) != null) {
            work.run();
        }
    }

    /**
     * Signs in with the player ID and game token kept from the last sign-in (a new player when
     * there is none), then lets every channel with a stored channel ID sign in again by itself;
     * the listener hears once all of them have answered.
     */
    public void signIn(final Session.SignInListener listener) {
        if (status.compare(SessionStatus.INITIALIZED) < 0) {
            queue.add(new Runnable() {
                @Override
                public void run() {
                    if (status.compare(SessionStatus.INITIALIZED) < 0) {
                        respond(listener, new Result(65538, "Fail to get GMC2 constants"));
                    } else {
                        signIn(listener);
                    }
                }
            });
            initialize();
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        SharedPreferences preferences = getPreferences(context);
        requestSignIn(preferences.getString(KEY_PLAYER_ID, null), preferences.getString(KEY_GAME_TOKEN, null), null, null,
                new SignInCallback() {
                    @Override
                    public void onSignIn(Result result) {
                        if (!result.isSuccess()) {
                            respond(listener, result);
                            return;
                        }
                        status = SessionStatus.SIGNIN_COMPLETE;
                        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
                            kit.onSignedSession();
                        }
                        autoSignInChannels(listener, result);
                    }
                });
    }

    /**
     * Signs in as the player that owns the given channel ID (the "load" option), and tells the
     * kits the session now has another player.
     */
    public void signInAsChannelPlayer(String channelPlayerID, String channelCode, String channelID, final Session.SelectChannelConnectOptionListener listener) {
        requestSignIn(channelPlayerID, null, channelCode, channelID, new SignInCallback() {
            @Override
            public void onSignIn(Result result) {
                if (result.isSuccess()) {
                    updateSession(UPDATE_LOADED_CHANNEL_PLAYER);
                }
                listener.onSelect(result);
            }
        });
    }

    interface SignInCallback {
        void onSignIn(Result result);
    }

    private void requestSignIn(String requestPlayerID, String requestGameToken, String channelCode, String channelID, final SignInCallback callback) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        SessionNetwork.signIn(getUrl("authUrl"), Configuration.getGameCode(), requestPlayerID, requestGameToken,
                getDeviceKey(), Utils.getAndroidID(context), channelCode, channelID, new SessionNetwork.AuthListener() {
                    @Override
                    public void onReceive(final Result result, final JSONObject resultData) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    setPlayer(context, resultData);
                                }
                                callback.onSignIn(result);
                            }
                        });
                    }
                });
    }

    private void setPlayer(Context context, JSONObject player) {
        playerID = player.optString("playerId");
        gameToken = player.optString("gameToken");
        joinedCountryCode = player.optString("joinedCountryCode", null);
        ipAddress = player.optString("ipAddress", null);
        world = player.optString("world", null);

        getPreferences(context).edit()
                .putString(KEY_PLAYER_ID, playerID)
                .putString(KEY_GAME_TOKEN, gameToken)
                .putString(KEY_DEVICE_KEY, player.optString("deviceKey", getDeviceKey()))
                .apply();
    }

    private void autoSignInChannels(final Session.SignInListener listener, final Result result) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        final List<IChannel> connected = new ArrayList<>();
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            if (!TextUtils.isEmpty(ChannelManager.getInstance().getChannelID(channel.getName())) && channel.checkConfiguration()) {
                connected.add(channel);
            }
        }
        if (connected.isEmpty()) {
            respond(listener, result);
            return;
        }

        final int[] waiting = {connected.size()};
        for (IChannel channel : connected) {
            channel.autoSignIn(new Session.ChannelSignInListener() {
                @Override
                public void onChannelSignIn(final Result channelResult, final String channelName) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (channelSignInListener != null) {
                                channelSignInListener.onChannelSignIn(channelResult, channelName);
                            }
                            if (--waiting[0] == 0) {
                                respond(listener, result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Forgets the player: the next sign-in makes a new one. Connected channels are signed out;
     * the GMC2 constants stay.
     */
    public void resetSession() {
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            if (!TextUtils.isEmpty(ChannelManager.getInstance().getChannelID(channel.getName()))) {
                channel.signOut(null);
            }
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        getPreferences(context).edit().remove(KEY_PLAYER_ID).remove(KEY_GAME_TOKEN).apply();
        playerID = null;
        gameToken = null;
        joinedCountryCode = null;
        if (status == SessionStatus.SIGNIN_COMPLETE) {
            status = SessionStatus.INITIALIZED;
        }
    }

    /**
     * Hands an nm&lt;gameCode&gt;:// link to the kit whose host it names.
     *
     * @return false for another scheme or a host no kit takes
     */
    public boolean onDeepLink(Uri uri) {
        if (uri == null || !("nm" + Configuration.getGameCode()).equalsIgnoreCase(uri.getScheme())) {
            Log.w(TAG, "not a deep link of this game : " + uri);
            return false;
        }
        return Plugins.onDeepLink(uri);
    }

    public void setChannelSignInListener(Session.ChannelSignInListener listener) {
        channelSignInListener = listener;
    }

    /** Tells the kits why the session changed (UPDATE_*). */
    public void updateSession(int reason) {
        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
            kit.onUpdatedSession(reason);
        }
    }

    public void issueOTP(final Session.IssueOTPListener listener) {
        if (status != SessionStatus.SIGNIN_COMPLETE) {
            respondOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onIssue(new Result(196609, "Not signed in"), null, new ArrayList<Session.OTPAuthenticationHistory>());
                }
            });
            return;
        }

        SessionNetwork.issueOTP(getUrl("authUrl"), Configuration.getGameCode(), playerID, gameToken, new SessionNetwork.AuthListener() {
            @Override
            public void onReceive(final Result result, final JSONObject resultData) {
                final List<Session.OTPAuthenticationHistory> histories = new ArrayList<>();
                String otp = null;
                if (result.isSuccess()) {
                    otp = resultData.optString("otp");
                    JSONArray array = resultData.optJSONArray("histories");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        Session.OTPAuthenticationHistory history = new Session.OTPAuthenticationHistory();
                        history.deviceKey = item.optString("deviceKey");
                        history.authenticatedTime = item.optLong("authenticatedTime");
                        histories.add(history);
                    }
                }
                final String issued = otp;
                respondOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIssue(result, issued, histories);
                    }
                });
            }
        });
    }

    public void requestOTPInfo(String encryptedOTP, final Session.RequestOTPInfoListener listener) {
        String otp = decryptOTP(encryptedOTP);
        if (otp == null) {
            final Result result = otpRefusal();
            respondOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(result, null, null);
                }
            });
            return;
        }

        SessionNetwork.requestOTPInfo(getUrl("authUrl"), Configuration.getGameCode(), playerID, gameToken, otp, new SessionNetwork.AuthListener() {
            @Override
            public void onReceive(final Result result, final JSONObject resultData) {
                Session.OTPInfo info = null;
                if (result.isSuccess()) {
                    info = new Session.OTPInfo();
                    info.playerID = resultData.optString("playerId");
                    info.expirationTime = resultData.optLong("expirationTime");
                }
                final Session.OTPInfo otpInfo = info;
                final Session.RestrictOTPInput restrict = readRestriction(resultData);
                respondOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceived(result, otpInfo, restrict);
                    }
                });
            }
        });
    }

    /**
     * Takes over the player the OTP was issued for: this device signs in as that player from now
     * on, and the kits hear of the new player.
     */
    public void copyPlayerIDWithOTP(String encryptedOTP, final Session.CopyPlayerIDWithOTPListener listener) {
        String otp = decryptOTP(encryptedOTP);
        if (otp == null) {
            final Result result = otpRefusal();
            respondOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onCopy(result, null);
                }
            });
            return;
        }

        final Context context = ActivityManager.getInstance().getApplicationContext();
        SessionNetwork.copyPlayerID(getUrl("authUrl"), Configuration.getGameCode(), playerID, gameToken, getDeviceKey(), otp,
                new SessionNetwork.AuthListener() {
                    @Override
                    public void onReceive(final Result result, final JSONObject resultData) {
                        final Session.RestrictOTPInput restrict = readRestriction(resultData);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    setPlayer(context, resultData);
                                    updateSession(UPDATE_COPIED_PLAYER);
                                }
                                listener.onCopy(result, restrict);
                            }
                        });
                    }
                });
    }

    /** Why decryptOTP gave null: 196609 before sign-in, else 196610. */
    private Result otpRefusal() {
        return status != SessionStatus.SIGNIN_COMPLETE
                ? new Result(196609, "Not signed in") : new Result(196610, "Invalid OTP");
    }

    /** The game hands OTPs encrypted with the session's AES cipher; null if not signed in or not decryptable. */
    private String decryptOTP(String encryptedOTP) {
        Cipher cipher = getCipherData(CipherType.AES_128_CBC);
        if (status != SessionStatus.SIGNIN_COMPLETE || cipher == null || TextUtils.isEmpty(encryptedOTP)) {
            return null;
        }
        String otp = cipher.decrypt(encryptedOTP);
        return TextUtils.isEmpty(otp) ? null : otp;
    }

    private static Session.RestrictOTPInput readRestriction(JSONObject resultData) {
        JSONObject restrict = resultData == null ? null : resultData.optJSONObject("restrictOTPInput");
        if (restrict == null) {
            return null;
        }
        Session.RestrictOTPInput input = new Session.RestrictOTPInput();
        input.failCount = restrict.optInt("failCount");
        input.maxFailCount = restrict.optInt("maxFailCount");
        input.restrictedUntil = restrict.optLong("restrictedUntil");
        return input;
    }

    /**
     * @return the cipher whose key (and IV, for AES) the GMC2 constants hold, or null; an IV the
     * constants don't hold (RC4's) is empty
     */
    public Cipher getCipherData(CipherType cipherType) {
        String prefix = cipherType == CipherType.AES_128_CBC ? "aes" : "rc4";
        String key = getUrl(prefix + "Key");
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String iv = getUrl(prefix + "IV");
        return new Cipher(cipherType, key, iv == null ? "" : iv);
    }

    private void respond(final Session.SignInListener listener, final Result result) {
        respondOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onSignIn(result);
            }
        });
    }

    void respondOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the GMC2 constant under the key (URLs and settings), or null when absent
     */
    public String getUrl(String key) {
        return constants.get(key);
    }

    public SessionStatus getStatus() {
        return status;
    }

    public Queue<Runnable> getQueue() {
        return queue;
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getGameToken() {
        return gameToken;
    }

    /**
     * @return the key the auth server gave this device at its first sign-in
     */
    public String getDeviceKey() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return context == null ? null : getPreferences(context).getString(KEY_DEVICE_KEY, null);
    }

    public String getTrackingID() {
        return trackingID;
    }

    public String getCountryCode() {
        return getUrl("countryCode");
    }

    public String getJoinedCountryCode() {
        return joinedCountryCode;
    }

    public String getRegion() {
        return getUrl("region");
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public String getWorld() {
        return world;
    }

    /**
     * Cookies every SDK web page gets: the game, the player and the device.
     */
    public Map<String, String> getCommonCookies() {
        Map<String, String> cookies = new HashMap<>();
        cookies.put("gameCode", Configuration.getGameCode());
        cookies.put("playerId", playerID);
        cookies.put("gameToken", gameToken);
        cookies.put("deviceKey", getDeviceKey());
        cookies.put("nmDeviceKey", Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext()));
        cookies.put("countryCode", getCountryCode());
        cookies.put("market", Configuration.getMarket());
        return cookies;
    }

    /**
     * Cookies the promotion and notice pages read besides the common ones.
     */
    public Map<String, String> getCookieForPromotionView() {
        Map<String, String> cookies = new HashMap<>();
        cookies.put("joinedCountryCode", joinedCountryCode);
        cookies.put("region", getRegion());
        cookies.put("world", world);
        cookies.put("trackingId", trackingID);
        return cookies;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            channel.onActivityResult(requestCode, resultCode, data);
        }
        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
            kit.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
            kit.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            channel.onConfigurationChanged(newConfig);
        }
        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
            kit.onConfigurationChanged(newConfig);
        }
    }

    public void onResume() {
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            channel.onResume();
        }
        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
            kit.onResume();
        }
    }

    public void onPause() {
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            channel.onPause();
        }
        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
            kit.onPause();
        }
    }

    public void onStop() {
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            channel.onStop();
        }
        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
            kit.onStop();
        }
    }

    public void onDestroy() {
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            channel.onDestroy();
        }
        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
            kit.onDestroy();
        }
    }
}
