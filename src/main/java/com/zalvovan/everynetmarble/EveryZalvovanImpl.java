/*
 * Connects a game session to the EveryZalvovan account channel and serves that account's profile
 * and buddy list. Sign-in first tries a stored persistent token through applicationSignIn; if
 * there is none or it fails, LoginActivity is launched and its result comes back through
 * onActivityResult. Either way, success is confirmed by accessToServer before the caller's
 * SignInCallback runs, and the channel ID and PublicToken kept in ChannelDataManager become the
 * cookie for later requests. Profile and buddy requests first fetch cipher values once into the
 * shared option field, then decrypt the replies with it. Buddy results are split into game players
 * and others by a second lookup against the auth server.
 */
package com.zalvovan.everynetmarble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.EveryZalvovan;
import com.zalvovan.LoginActivity;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import net.zalvovan.m.billing.raven.helper.CipherOption;
import com.zalvovan.util.CookieHelper;
import net.zalvovan.m.billing.raven.helper.SimpleCrypto;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton channel plug-in; all state (pending login callback and cipher option) lives on the one
 * instance, so every caller shares it.
 */
public class EveryZalvovanImpl implements IChannel {
    private static final String TAG = EveryZalvovanImpl.class.getName();

    private static final String PACKAGE_NAME = "com.zalvovan.EveryZalvovan";
    /**
     * Reported with sign-in logs and compared by isNewVersion with the value stored on the device.
     */
    private static final String VERSION = "1.1.0.4000";

    /**
     * Transform string passed to CipherOption together with the key and iv from the security
     * values.
     */
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    /**
     * Null until getCipherOption succeeds; after that it is reused for every profile and buddy
     * request and never reset here.
     */
    private CipherOption option;

    /**
     * Request code for LoginActivity; onActivityResult handles only results that carry this code.
     */
    private final int REQUEST_CODE_EVERYNETMARBLE_LOGIN = 40724;

    /**
     * Callback waiting for LoginActivity to finish; it is set just before the activity is started
     * and read in onActivityResult.
     */
    private SignInCallback signInCallback;
    /**
     * Receives the sign-in outcome; channelID and channelToken are null on each failure path in
     * this class.
     */
    public interface SignInCallback{
        void onSignIn(Result result, String channelID, String channelToken);
    }

    /**
     * Holder idiom: the instance is built when this nested class is first loaded, which happens on
     * the first getInstance call, and class initialization makes it a single object.
     */
    private static class EveryZalvovanImplHolder {
        static final EveryZalvovanImpl instance = new EveryZalvovanImpl();
    }

    /**
     * Private so getInstance is the only way to get the channel; creating it only logs the plug-in
     * version.
     */
    private EveryZalvovanImpl() {
        Log.i(TAG, "[Plug-in Version] EveryZalvovan : " + VERSION);
    }

    public static EveryZalvovanImpl getInstance() {
        return EveryZalvovanImplHolder.instance;
    }

    /**
     * Whether config is valid or not.
     *
     * @return config is valid
     */
    public boolean checkConfiguration() {
        // No configuration is checked; the channel always reports itself as valid.
        return true;
    }

    /**
     * Initialize channel
     */
    public void initialize() {

    }

    /**
     * @return Channel Name
     */
    public String getName() {
        return "EveryZalvovan" ;
    }

    /**
     * @return Channel Code
     */
    public String getCode() {
        // Channel code sent to setChannel and profiles calls and to the buddy-count log.
        return "0";
    }

    @Override
    public String getIdKey() {
        // Field name read from each player object in the auth server reply in requestProfiles; it
        // is also how buddies are matched back to players.
        return "emailIdKey";
    }

    /**
     * Whether provide Option or not.
     *
     * @return Option is provided
     */
    public boolean provideOption() {
        return true;
    }

    /**
     * Whether provide CancelOption or not.
     *
     * @return CancelOption is provided
     */
    public boolean provideCancelOption() {
        return true;
    }

    /**
     * print
     */
    public void print() {

    }

    /**
     * sign in
     *
     * @param connectToChannelListener connect to channel listener
     */
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        // Public sign-in: runs the login flow, then on success stores the channel identity and
        // asks ChannelManager for the player tied to it.
        final Activity activity = ActivityManager.getInstance().getActivity();
        // The null check short-circuits, so with no activity isNewVersion is not called and the
        // stored version stays unchanged; otherwise the new-version log is sent at most once per
        // version change.
        if (null != activity && isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            EveryZalvovanLog.sendNewVersion("EveryZalvovan", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        this.signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelID, String channelToken) {
                // Channel ID and token are saved before requestPlayerInfoByChannelID runs, so
                // anything reading ChannelDataManager during that lookup sees the new values.
                if (true == result.isSuccess()) {
                    ChannelDataManager.setConnectedChannelID(activity, getName(), channelID);
                    ChannelDataManager.setChannelToken(activity, getName(), channelToken);
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), channelID, connectToChannelListener);
                }
                else {
                    // Failure is forwarded with an empty option list rather than null.
                    connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                }
            }
        });

    }

    /**
     * auto sign in
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        // Silent sign-in using only the stored persistent token; it never starts LoginActivity.
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (null != activity && isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            EveryZalvovanLog.sendNewVersion("EveryZalvovan", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        this.autoSignIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelID, String channelToken) {
                if (true == result.isSuccess()) {
                    com.zalvovan.Log.d(TAG, "EveryZalvovan, autoSignIn is succeed.");
                    // Uses the application context because the current activity may be null on
                    // this path.
                    ChannelDataManager.setConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), getName(), channelID);
                    ChannelDataManager.setChannelToken(ActivityManager.getInstance().getApplicationContext(), getName(), channelToken);
                }
                else {
                    com.zalvovan.Log.d(TAG, "EveryZalvovan, auto signIn is failed.");
                }

                // The listener is called on both success and failure, a missing persistent token
                // included.
                channelSignInListener.onChannelSignIn(result, getName());
            }
        });
    }

    /**
     * signOut
     */
    @Override
    public void signOut(Session.DisconnectFromChannelListener disconnectFromChannelListener) {
        // Removes every trace of the login: browser cookies, channel ID, channel token and
        // persistent token, so the next signIn goes straight to LoginActivity and autoSignIn fails
        // with the missing-token result.
        final Context context = ActivityManager.getInstance().getApplicationContext();
        Utils.clearEveryZalvovanCookies(context);

        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);
        EveryZalvovanDataManager.setPersistentToken(context, null);
        com.zalvovan.Log.d(TAG, "everyZalvovan logout success");

        // The listener is optional; when given it always gets result code 0, because no step here
        // reports failure.
        if (null != disconnectFromChannelListener) {
            disconnectFromChannelListener.onDisconnect(new Result(0, "Success"));
        }
    }

    @Override
    public void setChannel(String playerId, String targetPlayerId, String token, final Session.ConnectToChannelListener connectToChannelListener){
        // Binds the channel account to a player through the auth server, authenticating with the
        // stored channel token in the channelAccessToken header.
        final Context context = ActivityManager.getInstance().getApplicationContext();

        final String channelToken = ChannelDataManager.getChannelToken(context, getName());

        Map<String, String> header = new HashMap<String, String>();
        header.put("channelAccessToken", channelToken);

        HttpAsyncTask.HttpAsyncTaskListener authListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // A transport success is still checked against the body's resultCode; a transport
                // failure is passed to the listener unchanged.
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // getInt and getString throw JSONException if any of the three keys is
                        // missing, which becomes result 196613 with the parser's message.
                        int resultCode = json.getInt("resultCode");
                        String resultMessage = json.getString("resultMessage");
                        int errorCode = json.getInt("errorCode");

                        // For example, a body with resultCode 200 gives Result(0, "Success");
                        // resultCode 400 with errorCode 7 gives 65538 with all three values in the
                        // message.
                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        }
                        else {
                            result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                // Reached on every path, so the listener is called exactly once per reply, always
                // with an empty option list.
                connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
            }
        };

        // Auth URL, game code, device key and Android ID complete the setChannel request along
        // with both player IDs.
        String url = SessionImpl.getInstance().getUrl("authUrl");
        String gcode = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String androidId = Utils.getAndroidID(context);

        ChannelNetwork.setChannel(header, url, getCode(), token, gcode, playerId, deviceKey, targetPlayerId, androidId, authListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receives the LoginActivity result; the pending signInCallback is what links it back to
        // the signIn that started the activity.
        com.zalvovan.Log.i(TAG, "[onActivityResult] requestCode: "+requestCode+" resultCode: "+resultCode);

        switch( requestCode ) {
            // Any other request code falls through to the default case and is ignored.
            case REQUEST_CODE_EVERYNETMARBLE_LOGIN:
                // Cancel reports 131073 and clears the callback, so a later result cannot call it
                // a second time.
                if( resultCode == Activity.RESULT_CANCELED ) {
                    if (null != this.signInCallback) {

                        Result result = new Result(131073, "User canceled EveryZalvovan logIn");
                        this.signInCallback.onSignIn(result, null, null);
                        this.signInCallback = null;
                    }
                }
                else if( resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the login screen's channel ID and token are read back from
                    // ChannelDataManager under getName(), then accessToServer confirms them before
                    // the pending callback is told.
                    Context context = ActivityManager.getInstance().getApplicationContext();
                    String channelID = ChannelDataManager.getConnectedChannelID(context, getName());
                    String channelToken = ChannelDataManager.getChannelToken(context, getName());
                    accessToServer(this.signInCallback, channelID, channelToken);
                }
                else {
                    // Any result code other than cancel or OK is reported as 65537 and the
                    // callback is cleared.
                    if (null != this.signInCallback) {
                        Result result = new Result(65537, "UnKnown");
                        this.signInCallback.onSignIn(result, null, null);
                        this.signInCallback = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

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

    }

    /**
     * Returns true once per version change: on a mismatch it stores VERSION, so the next call sees
     * a match. For example, stored "1.0" gives true and stores "1.1.0.4000"; a second call gives
     * false.
     */
    boolean isNewVersion(Context context) {
        String preVersion = EveryZalvovanDataManager.getVersion(context);
        if (!preVersion.equals(VERSION)) {
            EveryZalvovanDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * Tells the caller whether option was filled; it carries no error detail.
     */
    private interface GetCipherOptionListener {
        void onGetCipherOption(boolean isSuccess);
    }
    /**
     * Fetches the "security" values for the game code and zone and builds option from their key
     * and iv.
     */
    private void getCipherOption(Context context, final String gcode, String zone, final GetCipherOptionListener listener) {
        SessionNetwork.GetGMC2Listener getGMC2Listener = new SessionNetwork.GetGMC2Listener() {
            @Override
            public void onGetGMC2(Result result, Map<String, String> values) {
                if (result.isSuccess()) {
                    String key = values.get("key");
                    String iv = values.get("iv");

                    // A missing or empty key or iv reports failure and leaves option null, so the
                    // next profile or buddy request fetches again.
                    if(TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
                        listener.onGetCipherOption(false);
                        return;
                    }

                    // option is assigned before the listener runs, so the request started from the
                    // listener already sees it.
                    option = new CipherOption(CIPHER_ALGORITHM, key, iv);
                    listener.onGetCipherOption(true);
                } else {
                    listener.onGetCipherOption(false);
                }
            }
        };

        // The listener runs from the network reply; getCipherOption itself returns before option
        // is set.
        SessionNetwork.getGMC2(context, "security", "1.0.0", gcode, zone, getGMC2Listener, true);
    }

    /**
     * Exchanges the stored persistent token for fresh cookies and a PublicToken, then confirms
     * them with accessToServer.
     */
    private void autoSignIn(final Activity activity, final SignInCallback callback){
        com.zalvovan.Log.d(TAG, "Try everyZalvovan auto signIn");
        // Falls back to the application context when no activity is available, so this path works
        // without a visible screen.
        final Context context = null != activity ? activity.getApplicationContext() : ActivityManager.getInstance().getApplicationContext();
        String persistentToken = EveryZalvovanDataManager.getPersistentToken(context);
        // With no stored token the callback fails at once with 131074 and no network request is
        // made.
        if (TextUtils.isEmpty(persistentToken)) {
            com.zalvovan.Log.d(TAG, "EveryZalvovan persistentToken is null");
            callback.onSignIn(new Result(131074, "EveryZalvovan persistentToken is null"), null, null);
            return;
        }

        String url = SessionImpl.getInstance().getUrl("applicationSignUrl");
        String gCode = Configuration.getGameCode();
        // The default locale string is sent with the sign-in request.
        String locale = Locale.getDefault().toString();

        HttpAsyncTask.HttpAsyncTaskListener applicationSignInListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if(result.isSuccess()){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject responseJObj = jsonObject.getJSONObject("response");

                        int errorCode = responseJObj.getInt("errorCode");
                        String errorMessage = responseJObj.getString("errorMessage");

                        // A non-zero errorCode deletes the persistent token, so the next signIn
                        // goes straight to LoginActivity instead of retrying it.
                        if(0 != errorCode){
                            com.zalvovan.Log.d(TAG, "applicationSignIn errorCode : " + errorCode + ", errorMessage : " + errorMessage + "\napplicationSignIn fail. delete persistentToken");
                            EveryZalvovanDataManager.setPersistentToken(context, null);

                            if(null!= callback){
                                result = new Result(65538, "errorCode:" + errorCode);
                                callback.onSignIn(result, null, null);
                            }
                            return;
                        }

                        // PublicToken, cn, DisplayCn, MobileVerification and PersistentSignToken
                        // are read with get calls, so a missing one throws and ends in result
                        // 196613.
                        JSONObject cookies = responseJObj.getJSONObject("cookies");
                        String publicToken = cookies.getString("PublicToken");
                        // SecureToken is read with opt calls, so a missing value or a missing
                        // SecureToken object gives an empty string.
                        JSONObject secureTokenObj = cookies.optJSONObject("SecureToken");
                        String secureToken = null != secureTokenObj ? secureTokenObj.optString("$") : "";

                        JSONObject clients = responseJObj.getJSONObject("clients");
                        String channelID = clients.getString("cn");
                        String displayCn = clients.getString("DisplayCn");
                        boolean mobileVerification = clients.getBoolean("MobileVerification");
                        String persistentToken = clients.getString("PersistentSignToken");

                        // The server returns a persistent token each time, and it replaces the
                        // stored one; the PublicToken becomes the channel token that
                        // getRequestCookie reads.
                        EveryZalvovanDataManager.setPersistentToken(context, persistentToken);
                        ChannelDataManager.setChannelToken(context, getName(), publicToken);

                        // The same values are written as cookies, with MobileVerification as
                        // "true" or "false" and SecureToken possibly empty.
                        Map<String,String> zalvovanMap = new HashMap<String,String>();
                        zalvovanMap.put("PublicToken", publicToken);
                        zalvovanMap.put("PersistentSignToken", persistentToken);
                        zalvovanMap.put("cn", channelID);
                        zalvovanMap.put("DisplayCn", displayCn);
                        zalvovanMap.put("MobileVerification", String.valueOf(mobileVerification));
                        zalvovanMap.put("SecureToken", secureToken);

                        CookieHelper.setZalvovanCookies(context, zalvovanMap);

                        com.zalvovan.Log.d(TAG, "EveryZalvovan auto signIn success");

                        // Success is not reported here; accessToServer calls the callback with the
                        // server's result once the access request returns.
                        accessToServer(callback, channelID, publicToken);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(null!= callback){
                            result = new Result(196613, e.getMessage());
                            callback.onSignIn(result, null, null);
                        }

                    }
                }else{
                    // A transport failure is passed through with null channel ID and token.
                    callback.onSignIn(result, null, null);
                }
            }
        };

        EveryZalvovanNetwork.applicationSignIn(url, gCode, locale, persistentToken, applicationSignInListener);
    }

    /**
     * Needs a non-null activity, because its application context is read before anything else and
     * it starts LoginActivity.
     */
    private void signIn(final Activity activity, final SignInCallback callback){
        String persistentToken = EveryZalvovanDataManager.getPersistentToken(activity.getApplicationContext());
        if(TextUtils.isEmpty(persistentToken)){
            // The callback is stored before the activity starts so onActivityResult can find it.
            signInCallback = callback;
            Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
        }else{
            // With a stored token, silent sign-in is tried first, and the login screen is shown
            // only if that fails.
            autoSignIn(activity, new SignInCallback() {
                @Override
                public void onSignIn(Result result, String channelID, String channelToken) {
                    if (result.isSuccess()) {
                        accessToServer(callback, channelID, channelToken);
                    }
                    else {
                        // Any auto sign-in failure, including a rejected token that was just
                        // deleted, falls back to the login screen with the same callback.
                        signInCallback = callback;
                        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                        activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
                    }
                }
            });
        }
    }

    /**
     * Delivers a profile result on the UI thread when an activity exists and on the calling thread
     * otherwise; a null listener is dropped with a warning.
     */
    private void responseRequestMyProfile(final EveryZalvovan.RequestMyProfileListener requestMyProfileListener, final Result result, final EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile) {
        if (null == requestMyProfileListener) {
            com.zalvovan.Log.w(TAG, "listener is null");
            return;
        }
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            requestMyProfileListener.onReceived(result, everyZalvovanProfile);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestMyProfileListener.onReceived(result, everyZalvovanProfile);
            }
        });
    }

    /**
     * Same delivery rule as responseRequestMyProfile, carrying both the player list and the
     * non-player buddy list.
     */
    private void responseRequestFriends(final EveryZalvovan.RequestFriendsListener requestFriendsListener, final Result result, final List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanProfileList, final List<EveryZalvovan.EveryZalvovanProfile> budyList) {
        if (null == requestFriendsListener) {
            com.zalvovan.Log.w(TAG, "listener is null");
            return;
        }
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            requestFriendsListener.onReceived(result, everyZalvovanProfileList, budyList);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestFriendsListener.onReceived(result, everyZalvovanProfileList, budyList);
            }
        });
    }

    /**
     * Needs a stored channel ID; without one the listener gets 196609 and a null profile, and no
     * request is sent.
     */
    public void requestMyProfile(Context context, final EveryZalvovan.RequestMyProfileListener requestMyProfileListener) {
        String channelID = ChannelManager.getInstance().getChannelID(getName());
        if (null == channelID || 0 == channelID.length()) {
            com.zalvovan.Log.i(TAG, "EveryZalvovan is not logined");
            responseRequestMyProfile(requestMyProfileListener, new Result(196609, "EveryZalvovan is not logined"), null);
            return;
        }

        // The cipher values are fetched only while option is null; once set, later calls go
        // straight to the profile request.
        if (null == option) {
            getCipherOption(context, Configuration.getGameCode(), Configuration.getZone(), new GetCipherOptionListener() {
                @Override
                public void onGetCipherOption(boolean isSuccess) {
                    if (true == isSuccess) {
                        requestGetProfile(requestMyProfileListener);
                    }
                    else {
                        // Failing to get cipher values gives 65538 with an empty profile object,
                        // not null.
                        Result result = new Result(65538, "Fail to get security values.");
                        responseRequestMyProfile(requestMyProfileListener, result, new EveryZalvovan.EveryZalvovanProfile());
                    }
                }
            });
        }
        else {
            requestGetProfile(requestMyProfileListener);
        }
    }

    /**
     * Same login check and lazy cipher fetch as requestMyProfile, but on failure it always hands
     * back two empty lists.
     */
    public void requestFriends(Context context, final EveryZalvovan.RequestFriendsListener requestFriendsListener) {
        String channelID = ChannelManager.getInstance().getChannelID(getName());
        if (null == channelID || 0 == channelID.length()) {
            com.zalvovan.Log.i(TAG, "EveryZalvovan is not logined");
            responseRequestFriends(requestFriendsListener, new Result(196609, "EveryZalvovan is not logined"), new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
            return;
        }

        if (null == option) {
            getCipherOption(context, Configuration.getGameCode(), Configuration.getZone(), new GetCipherOptionListener() {
                @Override
                public void onGetCipherOption(boolean isSuccess) {
                    if (true == isSuccess) {
                        requestGetBuddyList(requestFriendsListener);
                    }
                    else {
                        Result result = new Result(65538, "Fail to get security values.");
                        responseRequestFriends(requestFriendsListener, result, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                    }
                }
            });
        }
        else {
            requestGetBuddyList(requestFriendsListener);
        }
    }

    /**
     * Sends the PublicToken cookie to the profile URL and passes the transport result, with the
     * given user key and token, to the callback; the response body is not read.
     */
    private void accessToServer(final SignInCallback callback, final String userkey, final String accessToken){
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (null != callback) {
                    callback.onSignIn(result, userkey, accessToken);
                }
            }
        };

        String url = SessionImpl.getInstance().getUrl("profileUrl");

        // The cookie comes from the stored channel token, so the token must be saved before this
        // runs, as autoSignIn does just before calling it.
        List<String> requestCookies = getRequestCookie();
        String gCode = Configuration.getGameCode();

        EveryZalvovanNetwork.access(url, requestCookies, gCode, httpAsyncTaskListener);
    }

    /**
     * Requests the signed-in account's profile with the cipher option and decrypts the reply with
     * the same option.
     */
    private void requestGetProfile(final EveryZalvovan.RequestMyProfileListener requestMyProfileListener) {
        String url = SessionImpl.getInstance().getUrl("profileUrl");
        List<String> requestCookies = getRequestCookie();
        String channelID = ChannelManager.getInstance().getChannelID(getName());

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (true == result.isSuccess()) {
                    String decryptedString = "";
                    try {
                        // Decryption errors of any kind give 65538 with the raw response in the
                        // message.
                        decryptedString = SimpleCrypto.decrypt(response, option);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Result fail = new Result(65538, "Fail to decrypt: "+response);
                        responseRequestMyProfile(requestMyProfileListener, fail, new EveryZalvovan.EveryZalvovanProfile());
                        return;
                    }

                    // Only the first entry of "profiles" is used, and its player ID is replaced
                    // with the current session's player ID.
                    List<EveryZalvovan.EveryZalvovanProfile> list = loadJson(decryptedString, "profiles");
                    // A reply that is not JSON, has no "profiles" array, or has an empty one is
                    // reported as a parse failure.
                    if(null == list || 0 == list.size()){
                        Result fail = new Result(65538, "Fail to parse profile: "+decryptedString);
                        responseRequestMyProfile(requestMyProfileListener, fail, new EveryZalvovan.EveryZalvovanProfile());
                    }else {
                        EveryZalvovan.EveryZalvovanProfile profile = list.get(0);
                        profile.setPlayerID(Session.getInstance().getPlayerID());
                        responseRequestMyProfile(requestMyProfileListener, result, profile);
                    }
                } else {
                    responseRequestMyProfile(requestMyProfileListener, result, new EveryZalvovan.EveryZalvovanProfile());
                }
            }
        };

        EveryZalvovanNetwork.getProfiles(url, option, requestCookies, channelID, httpAsyncTaskListener);
    }

    /**
     * Builds the single cookie entry used by every request here; for example, a stored token "abc"
     * gives "PublicToken=abc; ". A null token is joined by string concatenation as "null".
     */
    private List<String> getRequestCookie(){
        List<String> publicToken = new ArrayList<String>();
        Context context = ActivityManager.getInstance().getApplicationContext();
        publicToken.add("PublicToken=" + ChannelDataManager.getChannelToken(context, getName())+ "; ");
        return publicToken;
    }

    /**
     * Parses one JSON object and turns the array under nameTitle into profiles; returns null if
     * the text is not an object or the array is missing.
     */
    private List<EveryZalvovan.EveryZalvovanProfile> loadJson(String json, String nameTitle) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanProfileList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
        JSONArray jsonArray = jsonObject.optJSONArray(nameTitle);
        if (null == jsonArray) {
            return null;
        }

        // Elements that are not objects are skipped, so {"buddies":[{...},5,{...}]} yields two
        // profiles; an empty array yields an empty list.
        for (int i=0; i < jsonArray.length(); i++) {
            JSONObject jsonTemp = jsonArray.optJSONObject(i);
            if (null == jsonTemp) {
                continue;
            }
            EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile = new EveryZalvovan.EveryZalvovanProfile(jsonTemp);

            everyZalvovanProfileList.add(everyZalvovanProfile);
        }

        return everyZalvovanProfileList;
    }

    /**
     * Fetches and decrypts the buddy list, then hands any buddies to requestProfiles to find which
     * of them are game players.
     */
    private void requestGetBuddyList(final EveryZalvovan.RequestFriendsListener requestFriendsListener) {
        String url = SessionImpl.getInstance().getUrl("communityUrl");
        List<String> requestCookies = getRequestCookie();

        EveryZalvovanNetwork.getBuddyList(url, requestCookies, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (true == result.isSuccess()) {
                    String decryptedString;
                    try {
                        decryptedString = SimpleCrypto.decrypt(response, option);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Result fail = new Result(65538, "Fail to decrypt: "+response);
                        responseRequestFriends(requestFriendsListener, fail, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                        return;
                    }


                    List<EveryZalvovan.EveryZalvovanProfile> list = loadJson(decryptedString, "buddies");
                    // A missing or unparseable array is a failure, while an empty array is a
                    // success with two empty lists and no second request.
                    if(null == list){
                        Result fail = new Result(65538, "Fail to parse profile list: "+decryptedString);
                        responseRequestFriends(requestFriendsListener, fail, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                    }else if(0 == list.size()){
                        Result r = new Result(0, "Success");
                        responseRequestFriends(requestFriendsListener, r, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                    }else{
                        Map<String, EveryZalvovan.EveryZalvovanProfile> map = new HashMap<String, EveryZalvovan.EveryZalvovanProfile>();
                        for(EveryZalvovan.EveryZalvovanProfile profile : list){
                            // Buddies are keyed by their EveryZalvovan ID; a duplicate ID keeps
                            // only the last profile.
                            map.put(profile.getEveryZalvovanID(), profile);
                        }
                        // The deduplicated map is the input for the player lookup; its keys are
                        // the IDs sent to the auth server.
                        requestProfiles(map, requestFriendsListener);
                    }
                } else {
                    responseRequestFriends(requestFriendsListener, result, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                }
            }
        });
    }

    /**
     * Asks the auth server which buddies have player accounts, then splits the buddies into
     * players (with player IDs set) and everyone else.
     */
    private void requestProfiles(final Map<String, EveryZalvovan.EveryZalvovanProfile> map, final EveryZalvovan.RequestFriendsListener requestFriendsListener) {
        SessionImpl instance = SessionImpl.getInstance();
        String profilesUrl = instance.getUrl("authUrl");
        String playerId = instance.getPlayerID();
        String channelCode = getCode();
        String gcode = Configuration.getGameCode();
        String gamePushToken = instance.getGameToken();

        HttpAsyncTask.HttpAsyncTaskListener callback = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (true == result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(response);

                        // optInt defaults to -1, so a missing resultCode counts as an error;
                        // resultMessage is still required and its absence throws.
                        int resultCode = json.optInt("resultCode", -1);
                        String resultMessage = json.getString("resultMessage");

                        if (200 != resultCode) {
                            Result r = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                            responseRequestFriends(requestFriendsListener, r, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                            return;
                        }

                        JSONObject resultData = json.getJSONObject("resultData");
                        // count is only logged; the split depends on the players array alone.
                        int count = resultData.optInt("count", -1);
                        com.zalvovan.Log.i(TAG, "player count : "+count);
                        JSONArray players = resultData.getJSONArray("players");

                        List<EveryZalvovan.EveryZalvovanProfile> budyList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
                        List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanProfileList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();

                        Map<String, String> playerIdMap = new HashMap<String, String>();
                        for (int i = 0; i < players.length(); i++) {
                            JSONObject playerObj = players.getJSONObject(i);

                            // Players without a player ID or id key are skipped; if two players
                            // share an id key, the later one wins.
                            String playerId = playerObj.optString("playerId");
                            String emailIdKey = playerObj.optString(getIdKey());

                            if (TextUtils.isEmpty(playerId) || TextUtils.isEmpty(emailIdKey)) {
                                continue;
                            }

                            playerIdMap.put(emailIdKey, playerId);
                        }

                        // For example, buddies {a, b, c} with players a→p1 and c→p3 give the
                        // player list [a, c] with IDs set and the buddy list [b]; HashMap
                        // iteration means neither list has a set order.
                        Set<String> keys = map.keySet();
                        for (String emailIdKey : keys) {
                            EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile = map.get(emailIdKey);
                            if (playerIdMap.containsKey(emailIdKey)) {
                                everyZalvovanProfile.setPlayerID(playerIdMap.get(emailIdKey));
                                everyZalvovanProfileList.add(everyZalvovanProfile);
                            } else {
                                budyList.add(everyZalvovanProfile);
                            }
                        }
                        com.zalvovan.Log.i(TAG, "everyZalvovanProfileList : "+everyZalvovanProfileList+"\nbudyList: "+budyList);
                        // Logs the sizes of both lists with the channel code before the listener
                        // gets them.
                        ZalvovanLog.getBuddyList(everyZalvovanProfileList.size(), budyList.size(), getCode());
                        Result r = new Result(0, "Success");
                        responseRequestFriends(requestFriendsListener, r, everyZalvovanProfileList, budyList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result r = new Result(196613, e.getMessage());
                        responseRequestFriends(requestFriendsListener, r, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                    }
                } else {
                    responseRequestFriends(requestFriendsListener, result, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                }
            }
        };

        // The buddies' EveryZalvovan IDs are sent as email ID keys, and the reply is matched back
        // on getIdKey().
        List<String> emailIdKeyList = new ArrayList<String>(map.keySet());
        // The game push token from the session goes with the request along with the player ID and
        // channel code.
        ChannelNetwork.profiles(profilesUrl, playerId, channelCode, gcode, emailIdKeyList, gamePushToken, callback);
    }
}
