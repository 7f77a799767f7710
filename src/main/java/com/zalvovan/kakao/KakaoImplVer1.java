/*
 * Adapts the Kakao v1 SDK to the IChannel plug-in contract through one lazily created singleton.
 * initialize must run first: it builds the Kakao client from the manifest's kakao.client.id and
 * kakao.client.secret meta-data, creates the shared login handler, and opens the preferences where
 * SDK tokens are mirrored. The request methods call that client directly. Interactive sign-in
 * flows from login to loginResponseHandler to requestMyProfile to getUserCallback to the stored
 * loginCallback; the Kakao ID and token are then saved through ChannelDataManager and the player
 * lookup continues in ChannelManager. Friend listing merges the SDK friend list with an
 * auth-server lookup that splits app friends into players and non-players.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.zalvovan.Configuration;
import com.zalvovan.Kakao.KakaoProfile;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kakao SDK v1을 이용한 KakaoImpl 클래스
 */
public class KakaoImplVer1 implements IChannel {
    private static final String TAG = KakaoImplVer1.class.getName();
    /**
     * Fully qualified SDK class probed through Utils.containsClass; most entry points check it
     * first and report an error result through their callback when the Kakao v1 library is absent
     * from the build.
     */
    private static final String PACKAGE_NAME = "com.kakao.api.Kakao";
    /**
     * Name of the SharedPreferences file opened in setKakaoToken, where the SDK's tokens are
     * mirrored under the access_token and refresh_token keys.
     */
    public static final String PREF_KEY = "channel.kakao";
    /**
     * Plug-in version compared by isNewVersion against the stored value, logged by the constructor
     * and sent with the new-version report during sign-in.
     */
    private static final String VERSION = "1.0.0.4000";

    /**
     * SDK client built by createKakao during initialize and null until then; most request methods
     * use it after only the class-presence check, so initialize must have succeeded first.
     */
    private Kakao kakao;
    /**
     * The one handler shared by interactive login and by the activity-result relay; it is created
     * on the UI thread in initialize and routes its outcome to whatever loginCallback holds when
     * it fires.
     */
    private KakaoResponseHandler loginResponseHandler;
    /**
     * Client ID read from the manifest in createKakao and later sent to the auth server as
     * kakao_client_id by getChannelInfos.
     */
    private String clientId;

    /**
     * Callback of the sign-in in progress, overwritten by each private signIn or autoSignIn call;
     * because it is read only when the handler or profile callback fires, only the most recent
     * caller is notified.
     */
    private SignInCallback loginCallback;
    /**
     * Listener from the last postStory call; onPostStory reads it through the singleton.
     */
    private com.zalvovan.Kakao.PostStoryListener postStoryCallback;
    /**
     * The execute URL and message of the last postStory request, kept here so the getters below
     * can return them.
     */
    private String postStoryExecuteURLString;
    private String postStoryMessage;

    /**
     * Set on the UI thread by sendMessage and read when the link-message response arrives, where
     * they are passed to KakaoLog.sendMessage; a second send before the first completes overwrites
     * both.
     */
    private String sendMessageExecuteUri;
    private String sendMessageReceiverID;

    /**
     * Opened in setKakaoToken; while it is still null the token getters return null instead of
     * reading.
     */
    private SharedPreferences pref;

    @Override
    public String getName() {
        // Channel name used as the key for the Kakao ID and token that ChannelDataManager stores.
        return "Kakao";
    }

    @Override
    public String getCode() {
        // Channel code sent to the auth server and passed to the logging calls.
        return "2";
    }

    @Override
    public String getIdKey() {
        // Field name in the server's players entries that holds the Kakao ID; requestProfiles
        // reads it to match players to app friends.
        return "kakaoTalkKey";
    }

    @Override
    public boolean provideOption() {
        return false;
    }

    @Override
    public boolean provideCancelOption() {
        return false;
    }

    @Override
    public boolean checkConfiguration() {
        // The configuration counts as valid as soon as the SDK class is present; the manifest keys
        // are checked only later, in createKakao.
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        return isExistKakaoSDK;
    }

    @Override
    public void print() {
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            Log.i(TAG,"Not found Kakao v1 SDK");
            return;
        }

        // Prints a fixed SDK version string, the same value sent as kakao_sdkver in
        // getChannelInfos, instead of asking the SDK.
        android.util.Log.i(TAG, "KaKao v1 SDK version 1.3.2");
    }

    @Override
    public void initialize() {
        // The steps run in this order because the Kakao client must exist before the login handler
        // and the token listener can be attached to it.
        boolean checkKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == checkKakaoSDK) {
            Log.i(TAG, "Kakao SDK initialize failure: Not found Kakao v1 SDK");
            return;
        }

        // An activity is required because the SDK client, the login handler and the preferences
        // are all built from it.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG,"Kakao SDK initialize failure: Activity is null");
            return;
        }

        boolean result = createKakao(activity);
        if(false == result) {
            Log.e(TAG,"Kakao SDK initialize failure: do not create kakao");
            return;
        }

        // runOnUiThread runs this immediately when already on the UI thread and otherwise posts
        // it, so the login handler may be created after setKakaoToken returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createLoginResponseHandler(activity);
            }
        });
        // Restores tokens saved by an earlier session into the SDK, which lets autoSignIn find
        // tokens without a new interactive login.
        setKakaoToken(activity);
    }

    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        // With the SDK missing, the listener gets an error result and an empty player list instead
        // of a login attempt.
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            String errorMessage = "Kakao SDK not found";
            Log.e(TAG, errorMessage);
            if (null != connectToChannelListener) {
                Result connectionErrorResult = new Result(196611, errorMessage);
                connectToChannelListener.onConnect(connectionErrorResult, new ArrayList<>());
            }
            return;
        }

        // isNewVersion also records VERSION through KakaoDataManager when it differs from the
        // stored value, so the report is tied to a change of version.
        boolean isNewVersion = isNewVersion(ActivityManager.getInstance().getApplicationContext());
        if (true == isNewVersion) {
            String packageName = "Kakao_v1";
            String version = VERSION;
            String appID = ConfigurationImpl.getInstance().getGameCode();
            KakaoLog.sendNewVersion(packageName, version, appID);
        }

        final Activity activity = ActivityManager.getInstance().getActivity();

        // On success the Kakao ID and the mirrored access token are stored before the player
        // lookup, so ChannelManager and later setChannel calls can read them; on failure the
        // listener is told directly with an empty list.
        SignInCallback callback = new SignInCallback() {
            @Override
            public void onSignIn(Result result, String userKey) {
                if (true == result.isSuccess()) {
                    ChannelDataManager.setConnectedChannelID(activity, getName(), userKey);
                    ChannelDataManager.setChannelToken(activity, getName(), getAccessToken());

                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userKey, connectToChannelListener);
                }
                else {
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        };
        // The private overload records callback as loginCallback and starts the interactive SDK
        // login on the UI thread.
        signIn(activity,callback);
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        // Same SDK-presence check as signIn, but the failure goes to the channel sign-in listener
        // together with the channel name.
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            String errorMessage = "Kakao SDK not found";
            Log.e(TAG, errorMessage);
            if (null != channelSignInListener) {
                Result result = new Result(196611, errorMessage);
                channelSignInListener.onChannelSignIn(result, getName());
            }
            return;
        }

        boolean isNewVersion = isNewVersion(ActivityManager.getInstance().getApplicationContext());
        if (true == isNewVersion) {
            String packageName = "Kakao_v1";
            String version = VERSION;
            String appID = ConfigurationImpl.getInstance().getGameCode();
            KakaoLog.sendNewVersion(packageName, version, appID);
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        // Unlike interactive sign-in, this callback stores nothing; it only logs the outcome and
        // forwards it with the channel name.
        final SignInCallback callback = new SignInCallback() {
            @Override
            public void onSignIn(Result result, String userKey) {
                if (true == result.isSuccess()) {
                    Log.d(TAG, "Kakao, autoSignIn is succeed.");
                } else {
                    Log.d(TAG, "Kakao, auto signIn is failed.");
                }
                channelSignInListener.onChannelSignIn(result, getName());
            }
        };
        // The private overload continues only when the SDK already holds tokens, such as those
        // restored in initialize; otherwise this callback receives an error at once.
        autoSignIn(activity, callback);
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            String errorMessage = "Kakao SDK not found";
            Log.e(TAG, errorMessage);
            if (null != listener) {
                Result result = new Result(196611, errorMessage);
                listener.onDisconnect(result);
            }
            return;
        }

        // The stored ID and token are cleared once the SDK logout has reported back, so the
        // inner signOut still finds the Kakao ID and calls kakao.logout.
        final Context context = ActivityManager.getInstance().getApplicationContext();

        // Clears the stored ID and token whatever the result, including an SDK logout error,
        // before the caller is notified.
        SignOutListener callback = new SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);
                if (null != listener) {
                    listener.onDisconnect(result);
                }
            }
        };

        signOut(context, callback);
    }

    /**
     * The lifecycle hooks that follow are part of the IChannel contract; this channel does nothing
     * in them.
     */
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

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before initialize has created the client are dropped after logging.
        final Kakao kakao = getKakao();
        if(null == kakao) {
            Log.e(TAG, "kakao is null");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        // Only the 17797 request is forwarded to the Kakao SDK, together with the login handler.
        // If the login screen returned RESULT_OK but the SDK still holds no tokens, authorization
        // is started again with the same handler.
        if(17797 == requestCode) {
            kakao.onActivityResult(requestCode, resultCode, data, activity, loginResponseHandler);
            if (Activity.RESULT_OK == resultCode && !kakao.hasTokens()) {
                kakao.authorize(loginResponseHandler);
            }
        }
    }

    @Override
    public void setChannel(String nmPlayerID,
                           String targetPlayerID,
                           String gameToken,
                           final Session.ConnectToChannelListener connectToChannelListener) {
        // The connection payload combines the Kakao ID and token saved at sign-in with the SDK
        // access token, client ID and SDK version from getChannelInfos.
        Context context = ActivityManager.getInstance().getApplicationContext();
        String channelAccessToken = ChannelDataManager.getChannelToken(context,getName());
        String kakaoID = ChannelDataManager.getConnectedChannelID(context,getName());

        Map<String, String> convertedConnectionInfos = new HashMap<String, String>();
        convertedConnectionInfos.put("channelAccessToken",channelAccessToken);
        convertedConnectionInfos.put("kakao_user_id", kakaoID);
        convertedConnectionInfos.putAll(getChannelInfos());

        // A transport success is refined by the JSON body: resultCode 200 becomes success; any
        // other code becomes 65538 with the server's values embedded, e.g. resultCode 400,
        // errorCode 5 and message x give "Zalvovan Auth Server errorCode : 5, resultCode : 400,
        // resultMessage : x"; a body missing any of the three fields gives 196613.
        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String responseBodyString) {
                    if (true == result.isSuccess()) {
                        try {
                            JSONObject response = new JSONObject(responseBodyString);
                            int resultCode = response.getInt("resultCode");
                            String resultMessage = response.getString("resultMessage");
                            int errorCode = response.getInt("errorCode");

                            if (HttpURLConnection.HTTP_OK == resultCode) {
                                result = new Result(0, "Success");
                            }
                            else {
                                result = new Result(65538,
                                        "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode +
                                        ", resultMessage : " + resultMessage);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            result = new Result(196613, e.getMessage());
                        }
                    }

                    // Transport failures are passed on unchanged; this call reports an empty
                    // player list in every case.
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            };

        // The auth URL and device key come from the session, and the Android ID from Utils is sent
        // as nmDeviceKey.
        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String nmDeviceKey = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(convertedConnectionInfos,authUrl,getCode(),gameToken,gameCode,nmPlayerID,deviceKey,targetPlayerID,nmDeviceKey,listener);
    }

    /**
     * kakao SDK에 접근가능한 instance를 가져온다.
     * @return kakao SDK instance
     */
    public Kakao getKakao() {
        // Returns null until initialize has created the client.
        return kakao;
    }

    /**
     * Reads the token the listener in setKakaoToken mirrors; null before initialize or after the
     * SDK has reported an empty token pair.
     */
    public String getAccessToken() {
        String value = null;
        if (null != pref) {
            value = pref.getString("access_token", null);
        }
        return value;
    }

    public String getRefreshToken() {
        String value = null;
        if (null != pref) {
            value = pref.getString("refresh_token", null);
        }
        return value;
    }

    /**
     * Execute URL given for the last post story request
     * @return execute URL string
     */
    public String getPostStoryExecuteString() {
        return postStoryExecuteURLString;
    }

    /**
     * Message given for the last post story request
     * @return post story message
     */
    public String getPostStoryMessage() {
        return postStoryMessage;
    }

    /**
     * 인증된 로컬 사용자 정보를 가져온다.<br>
     * 인증된 정보가 없을 때는 오류가 발생한다.
     * @param context Context
     * @param getUserCallback 요청 결과 콜백으로 성공여부와 사용자정보를 받는다.
     */
    public void requestMyProfile(final Context context, final com.zalvovan.Kakao.RequestMyProfileListener getUserCallback) {
        // The checks run in order, SDK presence then SDK tokens, and either failure is reported
        // synchronously on the caller's thread with a null profile.
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            Result result = new Result(196611, "Kakao SDK is not included.");
            getUserCallback.onReceived(result, null);
            return;
        }

        if (!kakao.hasTokens()) {
            Result result = new Result(196609, "Kakao session is null or disconnected");
            getUserCallback.onReceived(result, null);
            return;
        }

        // The SDK request is posted to the main looper instead of run inline, so this method
        // returns before the request starts.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestMyProfileRunOnUiThread(context, getUserCallback);
            }
        });
    }

    /**
     * 카카오 계정에 연결된 카카오톡 친구 목록을 가져온다.
     * @param context Context
     * @param getBuddyListCallback 요청 결과 콜백으로 성공여부와 친구 목록을 받는다.
     */
    public void requestFriends(final Context context, final com.zalvovan.Kakao.RequestFriendsListener getBuddyListCallback) {
        // Same precondition checks as requestMyProfile; a failure passes null for both friend
        // lists.
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            Result result = new Result(196611, "Kakao SDK is not included.");
            getBuddyListCallback.onReceived(result, null, null);
            return;
        }

        if (!kakao.hasTokens()) {
            Result result = new Result(196609, "Kakao session is null or disconnected");
            getBuddyListCallback.onReceived(result, null, null);
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestFriendsRunOnUiThread(context, getBuddyListCallback);
            }
        });
    }

    /* 수신자의 kakaoID로 카카오 링크 메세지를 보낸다. */
    public void sendMessage(final Context context, final KakaoProfile receiver, final String templateId, final Bitmap image,
                            final String executeUrl, final Map<String,String> tags,
                            final com.zalvovan.Kakao.SendMessageListener sendMessageCallback) {
        // The receiver is checked before the SDK, so a null receiver is reported with 196610 even
        // when the SDK is also missing.
        if (null == receiver) {
            Log.e(TAG, "receiver is null");
            Result result = new Result(196610, "receiver is null");
            sendMessageCallback.onSend(result);
            return;
        }

        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            Log.e(TAG, "Kakao SDK not found");
            Result result = new Result(196611, "Kakao SDK is not included.");
            sendMessageCallback.onSend(result);
            return;
        }

        if (!kakao.hasTokens()) {
            Result result = new Result(196609, "Kakao session is null or disconnected");
            sendMessageCallback.onSend(result);
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // os and devicetype are fixed arguments; tags are merged after executeurl, so a
                // tag named executeurl or os replaces that value, and a non-null image is put
                // last, replacing any tag named image.
                Map<String,Object> args = new HashMap<String, Object>();
                args.put("os", "android");
                args.put("devicetype", "phone");

                // When executeUrl is empty the field keeps its previous value, and the completion
                // log in getKakaoResponseHandler reads the field.
                if (!TextUtils.isEmpty(executeUrl)) {
                    sendMessageExecuteUri = executeUrl;
                    args.put("executeurl", sendMessageExecuteUri);
                }

                if (null != tags) {
                    args.putAll(tags);
                }

                sendMessageReceiverID = receiver.getKakaoID();

                if (null != image) {
                    args.put("image", image);
                }

                // The response handler matches SendMessageListener, so completion logs the send
                // and calls onSend, while an error calls onSend with a 65538 result.
                kakao.sendLinkMessage(context, getKakaoResponseHandler(context, sendMessageCallback), sendMessageReceiverID, templateId, args);
            }
        });
    }

    /**
     * 카카오스토리에 게시물을 등록한다.
     * @param activity Activity
     * @param bitmap 포스팅에 사용할 Bitmap
     * @param message 포스팅에 사용할 문자열
     * @param shareSnsCallback sns 요청 결과 콜백으로, 성공여부를 받는다.
     */
    public void postStory(final Activity activity, final Bitmap bitmap, final String message, final String executeUrl, final com.zalvovan.Kakao.PostStoryListener shareSnsCallback) {
        // The checks run in order SDK, tokens, bitmap; the listener and arguments are stored only
        // after all three pass.
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            Result result = new Result(196611, "Kakao SDK is not included.");
            shareSnsCallback.onPost(result);
            return;
        }

        if (!kakao.hasTokens()) {
            Result result = new Result(196609, "Kakao session is null or disconnected");
            shareSnsCallback.onPost(result);
            return;
        }

        if (null == bitmap) {
            Result result = new Result(196610, "Bitmap is null. Check your parameter.");
            shareSnsCallback.onPost(result);
            return;
        }

        // Stored on the instance so onPostStory, which reads postStoryCallback through
        // getInstance, can reach this listener.
        postStoryCallback = shareSnsCallback;
        postStoryExecuteURLString = executeUrl;
        postStoryMessage = message;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The SDK opens ThirdPartyPostStoryActivity with the bitmap and message; the
                // handler built here reports through PostStoryListener too.
                kakao.startPostStoryActivity(getKakaoResponseHandler(activity, shareSnsCallback), activity, ThirdPartyPostStoryActivity.class, bitmap, message);
            }
        });
    }

    /**
     * For onPostStory Handler
     * @param result JSON result
     */
    public void onPostStory(JSONObject result) {
        // Maps the SDK's response field: 0 is logged and becomes success, 131073 becomes a
        // user-cancel result, and anything else, including a missing field that defaults to 65537,
        // becomes 65538 carrying the JSON text; e.g. {"response":5} yields 65538 with that text.
        Log.v(TAG, "onPostStory " + result);

        // With a private constructor and the holder creating the only instance, this is the same
        // object as this.
        KakaoImplVer1 kakaoImpl = KakaoImplVer1.getInstance();
        if (null != kakaoImpl.postStoryCallback) {
            int errorCode = result.optInt("response", 65537);
            Result nmResult = null;
            if (0 == errorCode) {
                ZalvovanLog.postStory(getCode());
                nmResult = new Result(0, "Success");
            } else if (131073 == errorCode) {
                nmResult = new Result(131073, "User canceled.");
            } else {
                nmResult = new Result("KAKAO_DOMAIN",
                        65538, result.toString());
            }

            kakaoImpl.postStoryCallback.onPost(nmResult);
        }
    }


    /**
     * 카카오 연동 해제를 처리한다.
     * @param context Context
     * @param unregisterCallback 요청 결과 콜백으로, 성공여부를 받는다.
     */
    public void unregister(final Context context, final com.zalvovan.Kakao.UnregisterListener unregisterCallback) {
        // Only SDK presence is checked before the SDK unregister call is posted to the main
        // looper.
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            Result result = new Result(196611, "Kakao SDK is not included.");
            unregisterCallback.onUnregister(result);
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // On either outcome the handler clears the stored Kakao ID and token; on success
                // it also logs the disconnect with the ID captured when the handler was built.
                kakao.unregister(getKakaoResponseHandler(context, unregisterCallback));
            }
        });
    }

    /**
     * 현재 버전과 저장된 버전을 비교해서 다르면 true를 반환하고 새로운 버전을 저장한다.
     * @param context Context
     * @return 현재 버전과 저장된 버전이 다르면 true, 아니면 false
     */
    boolean isNewVersion(Context context) {
        // Example: a stored value of 1.0.0.3000 against VERSION 1.0.0.4000 stores the new value
        // and returns true; equal strings return false and store nothing.
        String version = KakaoDataManager.getVersion(context);

        boolean isNewVersion = false;
        if (!version.equals(VERSION)) {
            isNewVersion = true;
            KakaoDataManager.setVersion(context, VERSION);
        }

        return isNewVersion;
    }

    /**
     * Private, so the holder below creates the single instance; creating it logs the plug-in
     * version.
     */
    private KakaoImplVer1() {
        android.util.Log.i(TAG, "[Plug-in Version] Kakao_v1 : " + VERSION);
    }

    /**
     * Initialization-on-demand holder: the instance is created the first time getInstance touches
     * KakaoImplHolder, and the JVM runs that class initialization once.
     */
    public static KakaoImplVer1 getInstance() {
        return KakaoImplHolder.instance;
    }

    private static class KakaoImplHolder {
        static final KakaoImplVer1 instance = new KakaoImplVer1();
    }

    private boolean createKakao(Activity activity) {
        boolean result = false;

        ApplicationInfo app = null;
        try {
            app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(null != app) {
            Bundle bundle = app.metaData;
            if(null != bundle) {
                clientId = bundle.getString("kakao.client.id");
                String clientSecret = bundle.getString("kakao.client.secret");
                String redirectUri = "kakao" + clientId + "://exec";
                if(!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
                    try {
                        kakao = new Kakao(activity, clientId, clientSecret, redirectUri);
                        result = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Fail to create 'Kakao'.");
                    }
                }else{
                    Log.e(TAG, "clientId or clientSecret is null. Check your application setting.");
                }
            }
        }
        return result;
    }

    /**
     * An error goes straight to loginCallback as 65538 holding the SDK JSON; completion does not
     * finish sign-in itself but fetches the local profile, whose callback delivers the Kakao ID.
     */
    private void createLoginResponseHandler(final Activity activity) {
        loginResponseHandler = new KakaoResponseHandler(activity) {
            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                if (null != loginCallback) {
                    Result nmResult = new Result("KAKAO_DOMAIN", 65538, result.toString());
                    loginCallback.onSignIn(nmResult, null);
                }
            }

            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                if (null != loginCallback) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // requestMyProfile checks tokens again, so a completed login that left
                            // the SDK without tokens reaches loginCallback as 196609.
                            requestMyProfile(activity, getUserCallback());
                        }
                    });
                }
            }
        };
    }

    /**
     * Turns a profile result into the SignInCallback form, passing the Kakao ID, or an empty
     * string when no profile came back; loginCallback is read when the result arrives, not when
     * this listener is built.
     */
    private com.zalvovan.Kakao.RequestMyProfileListener getUserCallback() {
        com.zalvovan.Kakao.RequestMyProfileListener userCallback = new com.zalvovan.Kakao.RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, KakaoProfile myProfile) {
                String userKey = "";
                if(null != myProfile) {
                    userKey = myProfile.getKakaoID();
                }

                if(null != loginCallback) {
                    loginCallback.onSignIn(result, userKey);
                }
            }
        };
        return userCallback;
    }

    /**
     * Wraps the SDK localUser call: an error becomes 65538 with the JSON text, and success logs
     * the call and returns a KakaoProfile parsed from the response.
     */
    private void requestMyProfileRunOnUiThread(Context context, final com.zalvovan.Kakao.RequestMyProfileListener getUserCallback) {
        KakaoResponseHandler handler = new KakaoResponseHandler(context) {
            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                Result nmResult = new Result("KAKAO_DOMAIN", 65538, result.toString());
                getUserCallback.onReceived(nmResult, null);
            }

            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                ZalvovanLog.getMyProfile(getCode());

                Result nmResult = new Result(0, "Success");
                KakaoProfile profile = new KakaoProfile(result);
                /* 현재 세션의 playerID를 프로필에 설정 */
                profile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                getUserCallback.onReceived(nmResult, profile);
            }
        };

        kakao.localUser(handler);
    }

    /**
     * Parses the SDK friends response into app friends and all friends, then either answers
     * directly or asks the server which app friends are players.
     */
    private void requestFriendsRunOnUiThread(final Context context, final com.zalvovan.Kakao.RequestFriendsListener getBuddyListCallback) {
        kakao.friends(new KakaoResponseHandler(context) {
            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                Result nmResult = new Result("KAKAO_DOMAIN", 65538, result.toString());
                getBuddyListCallback.onReceived(nmResult, null, null);
            }

            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                KakaoBuddyList kakaoBuddyList = new KakaoBuddyList(result);

                // With no app friends there is nothing to look up on the server, so success is
                // returned with an empty player list and the full friend list.
                if (null == kakaoBuddyList.getAppBuddyList() ||
                        0 == kakaoBuddyList.getAppBuddyList().size()) {
                    Result nmResult = new Result(0, "Success");
                    List<KakaoProfile> friends = new ArrayList<KakaoProfile>(kakaoBuddyList.getAppBuddyList().values());

                    ZalvovanLog.getBuddyList(friends.size(), kakaoBuddyList.getBuddyList().size(), getCode());
                    getBuddyListCallback.onReceived(nmResult, friends , kakaoBuddyList.getBuddyList());
                } else {
                    requestProfiles(kakaoBuddyList, getBuddyListCallback);
                }
            }
        });
    }

    /**
     * Sends the Kakao ID of each app friend to the auth server's profiles endpoint along with the
     * session's player ID, the game code and the game token.
     */
    private void requestProfiles(final KakaoBuddyList kakaoBuddyList, final com.zalvovan.Kakao.RequestFriendsListener requestFriendsListener) {
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            Result result = new Result(196611, "Kakao SDK is not included.");
            requestFriendsListener.onReceived(result, null, null);
            return;
        }

        SessionImpl impl = SessionImpl.getInstance();
        ActivityManager activityManager = ActivityManager.getInstance();
        Activity activity = activityManager.getActivity();

        String url = impl.getUrl("authUrl");
        String deviceKey = impl.getDeviceKey();
        String playerID = impl.getPlayerID();
        String channelCode = getCode();
        String appID = ConfigurationImpl.getInstance().getGameCode();
        String gameToken = impl.getGameToken();
        final List<String> kakaoIDList = new ArrayList<String>();

        Map<String, KakaoProfile> buddyList = kakaoBuddyList.getAppBuddyList();
        Iterator<Map.Entry<String, KakaoProfile>> iterator = buddyList.entrySet().iterator();
        while (iterator.hasNext()) {
            KakaoProfile profile = iterator.next().getValue();
            kakaoIDList.add(profile.getKakaoID());
        }

        // Every outcome goes through responseRequestFriends, so the listener is called on the main
        // looper.
        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String responseBodyString) {
                if (true == result.isSuccess()) {
                    JSONObject response = null;
                    JSONArray playersJsonArray = null;
                    try {
                        response = new JSONObject(responseBodyString);
                        int resultCode = response.getInt("resultCode");

                        // A non-200 resultCode yields 65538 naming that code; a missing
                        // resultCode, resultData or players field yields 196613.
                        if (HttpURLConnection.HTTP_OK != resultCode) {
                            result = new Result(65538, "Result code : " + resultCode);
                            responseRequestFriends(requestFriendsListener, result, null, null);
                            return;
                        }

                        JSONObject resultData = response.getJSONObject("resultData");
                        playersJsonArray = resultData.getJSONArray("players");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, "No players data");
                        responseRequestFriends(requestFriendsListener, result, null, null);
                        return;
                    }

                    Map<String, KakaoProfile> appFriendProfiles = kakaoBuddyList.getAppBuddyList();
                    List<KakaoProfile> playerBuddyList = new ArrayList<KakaoProfile>();

                    // Each entry needs both playerId and the Kakao ID under getIdKey(); entries
                    // whose ID is not an app friend, or was already matched, are skipped.
                    for (int i = 0; i < playersJsonArray.length(); i++) {
                        JSONObject playersJsonObject = playersJsonArray.optJSONObject(i);
                        if (null == playersJsonObject)
                            continue;

                        String playerID = playersJsonObject.optString("playerId", null);
                        String kakaoID = playersJsonObject.optString(getIdKey());

                        if (TextUtils.isEmpty(playerID) || TextUtils.isEmpty(kakaoID)) {
                            continue;
                        }

                        if (true == appFriendProfiles.containsKey(kakaoID)) {
                            KakaoProfile profile = appFriendProfiles.get(kakaoID);
                            profile.setPlayerID(playerID);

                            playerBuddyList.add(profile);
                            // Removing the matched friend leaves the map holding only app friends
                            // without a player ID; this changes the map owned by kakaoBuddyList.
                            // Example: app friends A, B and C with players returned for A and C
                            // give a player list of A and C, and B is appended below.
                            appFriendProfiles.remove(kakaoID);
                        }
                    }

                    result = new Result(0, "Success");
                    List<KakaoProfile> noPlayerIdBuddyList = new ArrayList<KakaoProfile>(appFriendProfiles.values());   // 플레이어 아님
                    List<KakaoProfile> requestBuddyList = kakaoBuddyList.getBuddyList();    // 플레이어가 아닌 친구
                    // addAll extends the list owned by kakaoBuddyList, so the second list becomes
                    // the friends_info entries followed by the unmatched app friends.
                    requestBuddyList.addAll(noPlayerIdBuddyList);

                    ZalvovanLog.getBuddyList(playerBuddyList.size(), requestBuddyList.size(), getCode());
                    responseRequestFriends(requestFriendsListener, result, playerBuddyList, requestBuddyList);
                } else {
                    responseRequestFriends(requestFriendsListener, result, null, null);
                }
            }
        };

        ChannelNetwork.profiles(url, playerID, channelCode, appID, kakaoIDList, gameToken, listener);
    }

    /**
     * Posts the listener call to the main looper, so it runs on the UI thread whichever thread
     * delivered the network result.
     */
    private void responseRequestFriends(final com.zalvovan.Kakao.RequestFriendsListener listener,
                                        final Result result,
                                        final List<KakaoProfile> appBuddyList,
                                        final List<KakaoProfile> buddyList) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(result, appBuddyList, buddyList);
            }
        });
    }

    /**
     * One handler serves four operations chosen by the callback's runtime type; callbacks of none
     * of the four types are ignored. kakaoID is read when the handler is built.
     */
    private KakaoResponseHandler getKakaoResponseHandler(final Context context, final com.zalvovan.Kakao.ResponseListener callback) {
        final String kakaoID = ChannelDataManager.getConnectedChannelID(context, getName());

        KakaoResponseHandler handler = new KakaoResponseHandler(context) {
            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                Log.v(TAG, "httpStatus : " + httpStatus
                        + ", kakaoStatus : " + kakaoStatus
                        + ", result : " + result);

                // Every error becomes 65538 with the SDK JSON; unregister and sign-out also clear
                // the stored ID and token on error, so local state is reset even when the SDK call
                // failed.
                Result nmResult = new Result("KAKAO_DOMAIN", 65538, result.toString());
                if (null != callback) {
                    if (callback instanceof com.zalvovan.Kakao.SendMessageListener) {
                        ((com.zalvovan.Kakao.SendMessageListener) callback).onSend(nmResult);
                    } else if (callback instanceof com.zalvovan.Kakao.PostStoryListener) {
                        ((com.zalvovan.Kakao.PostStoryListener) callback).onPost(nmResult);
                    } else if (callback instanceof com.zalvovan.Kakao.UnregisterListener) {
                        ChannelDataManager.setConnectedChannelID(context, getName(), null);
                        ChannelDataManager.setChannelToken(context, getName(), null);
                        ((com.zalvovan.Kakao.UnregisterListener) callback).onUnregister(nmResult);
                    } else if (callback instanceof SignOutListener) {
                        ChannelDataManager.setConnectedChannelID(context, getName(), null);
                        ChannelDataManager.setChannelToken(context, getName(), null);
                        ((SignOutListener) callback).onSignOut(nmResult);
                    }
                }
            }

            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                Result nmResult = new Result(0, "Success");
                if (null != callback) {
                    if (callback instanceof com.zalvovan.Kakao.SendMessageListener) {
                        // Logs with the receiver and URL fields written by the most recent
                        // sendMessage.
                        KakaoLog.sendMessage(getCode(), sendMessageReceiverID, sendMessageExecuteUri);

                        ((com.zalvovan.Kakao.SendMessageListener) callback).onSend(nmResult);
                    } else if (callback instanceof com.zalvovan.Kakao.PostStoryListener) {
                        ZalvovanLog.postStory(getCode());

                        ((com.zalvovan.Kakao.PostStoryListener) callback).onPost(nmResult);
                    } else if (callback instanceof com.zalvovan.Kakao.UnregisterListener) {
                        // Uses the ID captured when the handler was built, before the lines below
                        // clear it.
                        ZalvovanLog.disconnecToChannel(getCode(), kakaoID);

                        ChannelDataManager.setConnectedChannelID(context, getName(), null);
                        ChannelDataManager.setChannelToken(context, getName(), null);
                        ((com.zalvovan.Kakao.UnregisterListener) callback).onUnregister(nmResult);
                    } else if (callback instanceof SignOutListener) {
                        ChannelDataManager.setConnectedChannelID(context, getName(), null);
                        ChannelDataManager.setChannelToken(context, getName(), null);
                        ((SignOutListener) callback).onSignOut(nmResult);
                    }
                }
            }
        };

        return handler;
    }

    /**
     * The listener mirrors each SDK token change into pref; an empty access or refresh token
     * removes both keys, so the preferences hold either the full pair or nothing.
     */
    private void setKakaoToken(Activity activity) {
        // Mode 0 is Context.MODE_PRIVATE.
        pref = activity.getSharedPreferences(PREF_KEY, 0);

        Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
            @Override
            public void onSetTokens(String accessToken, String refreshToken) {
                Log.v(TAG, "accessToken : " + (TextUtils.isEmpty(accessToken) ? "empty" : "set"));
                Log.v(TAG, "refreshToken : " + (TextUtils.isEmpty(refreshToken) ? "empty" : "set"));

                if (true == TextUtils.isEmpty(accessToken)
                        || true == TextUtils.isEmpty(refreshToken)) {
                    // commit writes synchronously and blocks the calling thread until the file is
                    // written.
                    pref.edit().remove("access_token").remove("refresh_token").commit();
                } else {
                    pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
                }
            }
        };
        kakao.setTokenListener(tokenListener);

        // Hands the last saved pair back to the SDK; both values are null when nothing has been
        // saved yet.
        String accessToken = pref.getString("access_token", null);
        String refreshToken = pref.getString("refresh_token", null);
        kakao.setTokens(accessToken, refreshToken);
    }

    /**
     * loginCallback is set before the login starts so the shared loginResponseHandler can route
     * its result to this caller.
     */
    private void signIn(final Activity activity, final SignInCallback callback) {
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            Result result = new Result(196611, "Kakao SDK is not included.");
            callback.onSignIn(result, null);
            return;
        }

        loginCallback = callback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kakao.login(activity, loginResponseHandler);
            }
        });
    }

    /**
     * Without SDK tokens the callback gets 131074 immediately; with tokens, success depends on the
     * profile request, just as after interactive login.
     */
    private void autoSignIn(final Context context, final SignInCallback callback) {
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            Result result = new Result(196611, "Kakao SDK is not included.");
            callback.onSignIn(result, null);
            return;
        }

        loginCallback = callback;
        if (kakao.hasTokens()) {
            requestMyProfile(context, getUserCallback());
        }
        else {
            Result nmResult = new Result(131074, "not found kakao access token");

            if (null != callback) {
                callback.onSignIn(nmResult, null);
            }
        }
    }

    /**
     * An empty stored Kakao ID counts as already signed out and reports success without calling
     * the SDK; otherwise logout is posted to the main looper with a handler that clears the stored
     * ID and token.
     */
    public void signOut(final Context context, final SignOutListener signOutCallback) {
        boolean isExistKakaoSDK = Utils.containsClass(PACKAGE_NAME);
        if (false == isExistKakaoSDK) {
            if (null != signOutCallback) {
                Result result = new Result(196611, "Kakao SDK is not included.");
                signOutCallback.onSignOut(result);
            }
            return;
        }

        String kakaoID = ChannelDataManager.getConnectedChannelID(context, getName());
        if(true == TextUtils.isEmpty(kakaoID)) {
            Log.d(TAG, "Already kakao logout complete");
            if(null != signOutCallback) {
                Result result = new Result(0, "Success");
                signOutCallback.onSignOut(result);
            }
            return;
        }else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    kakao.logout(getKakaoResponseHandler(context, signOutCallback));
                }
            });
        }
    }

    /**
     * Extends the shared ResponseListener so getKakaoResponseHandler accepts it and picks it out
     * with instanceof.
     */
    public interface SignOutListener extends com.zalvovan.Kakao.ResponseListener {
        void onSignOut(Result result);
    }

    public interface SignInCallback {
        /**
         * 카카오 로그인의 결과를 호출하기 위한 콜백.
         * @param result isSuccess()를 통해 성공 여부를 판별한다.
         * @param kakaoID 카카오 계정의 고유 키 정보
         */
        void onSignIn(Result result, String kakaoID);
    }

    /**
     * Extra keys merged into the setChannel payload: the current SDK access token from pref, the
     * manifest client ID, and the fixed SDK version also printed by print().
     */
    private Map<String, String> getChannelInfos() {
        Map<String, String> convertedConnectionInfos = new HashMap<String, String>();
        convertedConnectionInfos.put("kakao_access_token", getAccessToken());
        convertedConnectionInfos.put("kakao_client_id", clientId);
        convertedConnectionInfos.put("kakao_sdkver", "1.3.2");

        return convertedConnectionInfos;
    }

    // 카카오 친구목록 구조체
    static class KakaoBuddyList {
        /**
         * Keyed by Kakao ID, so two app-friend entries with the same ID keep only the later one;
         * requestProfiles removes matched entries from this map.
         */
        private Map<String, KakaoProfile> appBuddyList = new HashMap<String, KakaoProfile>();
        private List<KakaoProfile> buddyList = new ArrayList<KakaoProfile>();

        /**
         * 카카오 친구목록을 생성
         *
         * @param appProfiles 앱에 가입된 친구목록과 전체 친구목록을 담은 API 응답
         */
        public KakaoBuddyList(JSONObject appProfiles) {
            // A missing array leaves its collection empty, and elements that are not JSON objects
            // are skipped.
            JSONArray appFriendArray = appProfiles.optJSONArray("app_friends_info");
            JSONArray friendArray = appProfiles.optJSONArray("friends_info");

            if (null != appFriendArray) {
                for (int i = 0, n = appFriendArray.length(); i < n; i++) {
                    JSONObject o = appFriendArray.optJSONObject(i);
                    if (null == o) {
                        continue;
                    }

                    KakaoProfile profile = new KakaoProfile(o);
                    appBuddyList.put(profile.getKakaoID(), profile);
                }
            }

            if (null != friendArray) {
                for (int i = 0, n = friendArray.length(); i < n; i++) {
                    JSONObject o = friendArray.optJSONObject(i);
                    if (null == o) {
                        continue;
                    }

                    KakaoProfile profile = new KakaoProfile(o);
                    buddyList.add(profile);
                }
            }
        }

        /**
         * 앱에 가입된 친구목록을 Map형식으로 반환
         */
        public Map<String, KakaoProfile> getAppBuddyList() {
            // Returns the field itself, not a copy, so removals in requestProfiles change this
            // object.
            return appBuddyList;
        }

        /**
         * 전체 친구 목록을 반환
         */
        public List<KakaoProfile> getBuddyList() {
            // Returns the field itself, so the addAll in requestProfiles extends this list.
            return buddyList;
        }

        @Override
        public String toString() {
            // Appends each profile's toString inside labelled braces, first the app friends, then
            // the full friend list.
            StringBuffer s = new StringBuffer();
            s.append("KakaoBuddyList{");
            if(null != appBuddyList) {
                s.append("\nappBuddyList{");
                for (KakaoProfile profile : appBuddyList.values())
                    s.append(profile.toString());
                s.append("}");
            }

            if(null != buddyList) {
                s.append("\nbuddyList{");
                for (KakaoProfile profile : buddyList)
                    s.append(profile.toString());
                s.append("}");
            }
            s.append("}");

            return s.toString();
        }
    }
}
