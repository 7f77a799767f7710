/*
 * Connects the Kakao v2 game SDK to the plug-in channel interface. It checks that the SDK class
 * and app key are present, initialises the SDK, and runs sign-in, automatic sign-in, sign-out,
 * account linking, profile, friend, messaging, story and unlink requests. Each SDK callback is
 * turned into a Result and passed to the caller's listener. Interactive sign-in opens a KakaoTalk
 * session, requests the user's profile and signs the user up if needed, then stores the service
 * user ID and access token that setChannel later reads back. Friend lookup chains three
 * asynchronous steps (registered friends, a server call mapping them to player IDs, invitable
 * friends) through the shared friend-list fields.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.SystemInfo;
import com.zalvovan.Configuration;
import com.zalvovan.Kakao;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one shared instance, created on the first getInstance call through the holder class.
 * All public methods read and write its fields: kakaoGameID, the sign-in profile callback and the
 * two friend lists.
 */
public class KakaoImplVer2 implements IChannel {
    private static final String TAG = KakaoImplVer2.class.getName();
    public static final String PREF_KEY = "channel.kakao";

    /**
     * Plug-in version. The constructor logs it, and isNewVersion compares it with the stored
     * value. Changing it causes one new-version log on the next sign-in or auto sign-in.
     */
    private static final String VERSION = "1.1.0.4000";

    /**
     * Fully qualified class name probed with Utils.containsClass. checkConfiguration, print,
     * initialize, signIn, autoSignIn and signOut return early when it cannot be found. The other
     * public methods do not probe it.
     */
    private static final String PACKAGE_NAME = "com.kakao.auth.Session";

    // Fields in AndroidManifest.xml
    private static final String KAKAO_APP_KEY = "com.kakao.sdk.AppKey";

    /**
     * Kakao user ID (UserProfile.getId) from the last successful profile response in
     * requestMyProfile, signIn or autoSignIn. getChannelInfos sends it as kakao_game_user_id, so
     * it is null until one of those has succeeded.
     */
    private String kakaoGameID;
    /**
     * Replaced on every interactive signIn. It is kept in a field because the sign-up callback,
     * built before it, must call requestMe with it when sign-up succeeds. It is read at that
     * moment rather than captured.
     */
    private MeResponseCallback meResponseCallback;

    /**
     * Friends whose Kakao ID the server mapped to a player ID. requestFriends replaces it with the
     * lookup result or a new empty list, and the listener receives this same list object.
     */
    private List<Kakao.KakaoProfile> appBuddyList = new ArrayList<>();
    /**
     * Friends without a player ID, followed by the invitable friends appended in the last step of
     * requestFriends. The step that adopts new lists replaces it before the append.
     */
    private List<Kakao.KakaoProfile> buddyList = new ArrayList<>();

    /**
     * Private, so only the holder creates an instance. Construction only logs the plug-in version.
     */
    private KakaoImplVer2() {
        Log.i(TAG, "[Plug-in Version] Kakao_v2 : " + VERSION);
    }

    /**
     * The holder class is initialised on first access to instance, so the singleton is created on
     * the first getInstance call and the JVM makes that creation thread-safe.
     */
    private static class KakaoImplHolder {
        static final KakaoImplVer2 instance = new KakaoImplVer2();
    }

    public static KakaoImplVer2 getInstance() {
        return KakaoImplHolder.instance;
    }

    /**
     * Returns true only when the SDK class is loadable, an activity is current, and the manifest
     * meta-data com.kakao.sdk.AppKey is non-empty. Apart from logging it changes nothing.
     */
    @Override
    public boolean checkConfiguration() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.i(TAG, "Not found Kakao v2 SDK");
            return false;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            return false;
        }

        // The key is read from the application context's manifest meta-data. TextUtils.isEmpty
        // below treats a null result and an empty string alike.
        String kakaoAppKey = Utils.getMetaDataString(activity.getApplicationContext(), KAKAO_APP_KEY);
        com.zalvovan.Log.v(TAG, "kakaoAppKey " + kakaoAppKey);

        if (TextUtils.isEmpty(kakaoAppKey)) {
            com.zalvovan.Log.w(TAG, KAKAO_APP_KEY + "is null or empty");
            return false;
        }

        return true;
    }

    /**
     * Logs the SDK's KA header when the SDK class and a current activity exist. Otherwise it logs
     * why it cannot and returns.
     */
    @Override
    public void print() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.i(TAG, "Not found Kakao v2 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            com.zalvovan.Log.e(TAG, "Kakao v2 SDK print failure: Activity is null");
            return;
        }

        // SystemInfo is given the activity before getKAHeader is read, because the header is built
        // from the information initialize collects.
        SystemInfo.initialize(activity);
        Log.i(TAG, "KaKao v2 SDK version ");
        Log.i(TAG, SystemInfo.getKAHeader() + "");
    }

    /**
     * Registers an adapter with KakaoSDK whose config resolves the top activity and the
     * application context through ActivityManager on every call. No activity is captured at
     * initialise time.
     */
    @Override
    public void initialize() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.i(TAG, "Kakao SDK initialize failure: Not found Kakao v2 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            com.zalvovan.Log.e(TAG, "Kakao SDK initialize failure: Activity is null");
            return;
        }

        // Both accessors look up ActivityManager when the SDK asks, so the SDK always gets
        // whichever activity is current at that moment, not the one present during initialize.
        final IApplicationConfig iApplicationConfig = new IApplicationConfig() {
            @Override
            public Activity getTopActivity() {
                com.zalvovan.Log.v(TAG, "getTopActivity");
                return ActivityManager.getInstance().getActivity();
            }

            @Override
            public Context getApplicationContext() {
                com.zalvovan.Log.v(TAG, "getApplicationContext");
                return ActivityManager.getInstance().getApplicationContext();
            }
        };

        // A second init raises AlreadyInitializedException. Its stack trace is only printed, so
        // calling initialize more than once does not propagate an exception to the caller.
        try {
            KakaoSDK.init(new KakaoAdapter() {
                @Override
                public IApplicationConfig getApplicationConfig() {
                    return iApplicationConfig;
                }
            });
        } catch (KakaoSDK.AlreadyInitializedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interactive sign-in. A missing SDK is reported as 196611 when a listener is given. Otherwise
     * the private signIn runs the session flow. On success it stores the connected channel ID and
     * the access token under getName, then hands the listener to ChannelManager to fetch player
     * info. Any failure goes straight to the listener with an empty list.
     */
    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "Kakao SDK not found");

            if (null != connectToChannelListener) {
                connectToChannelListener.onConnect(
                        new Result(196611, "Kakao SDK not found"),
                        new ArrayList<>());
            }

            return;
        }

        // The application context is used only for the version check. The SDK flow and the stored
        // values below use the current activity instead.
        final Context context = ActivityManager.getInstance().getApplicationContext();

        // log
        if (isNewVersion(context)) {
            // isNewVersion has already stored VERSION before this log is sent. Later sign-ins with
            // the same stored value skip the log.
            KakaoLog.sendNewVersion("Kakao_v2", VERSION,
                    ConfigurationImpl.getInstance().getGameCode());
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelId) {
                if (true == result.isSuccess()) {
                    // Both values are written before requestPlayerInfoByChannelID runs. setChannel
                    // reads them back from ChannelDataManager to build its request, so it would
                    // send stale or null values if this order changed.
                    ChannelDataManager.setConnectedChannelID(activity, getName(), channelId);
                    ChannelDataManager.setChannelToken(activity, getName(), getAccessToken());

                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(),
                            channelId, connectToChannelListener);
                } else {
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        });
    }

    /**
     * Silent sign-in against whatever session the SDK already holds. It only requests the profile,
     * never opens a login screen, and stores neither channel ID nor token. Success and failure are
     * both reported with the channel name.
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "Kakao SDK not found");

            if (null != channelSignInListener) {
                channelSignInListener.onChannelSignIn(
                        new Result(196611, "Kakao SDK not found"), getName());
            }

            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();

        // log
        if (isNewVersion(context)) {
            KakaoLog.sendNewVersion("Kakao_v2", VERSION,
                    ConfigurationImpl.getInstance().getGameCode());
        }

        // The channel ID passed to onSignIn is ignored here. Only the Result and getName reach the
        // listener.
        autoSignIn(new SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelId) {
                if (true == result.isSuccess()) {
                    com.zalvovan.Log.d(TAG, "Kakao, autoSignIn is succeed.");
                } else {
                    com.zalvovan.Log.d(TAG, "Kakao, auto signIn is failed.");
                }

                channelSignInListener.onChannelSignIn(result, getName());
            }
        });
    }

    /**
     * Clears the stored channel ID and token, then asks the SDK to log out. The listener, when
     * given, is called with the SDK's logout result.
     */
    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "Kakao SDK not found");

            if (null != listener) {
                listener.onDisconnect(
                        new Result(196611, "Kakao SDK not found"));
            }

            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();

        // Clearing happens before the logout request. The stored ID and token are therefore gone
        // even if the logout callback never arrives.
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);

        signOut(new SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                if (listener != null) {
                    listener.onDisconnect(result);
                }
            }
        });
    }

    /**
     * Key under which ChannelDataManager stores this channel's ID and token, and the name reported
     * by autoSignIn.
     */
    @Override
    public String getName() {
        return "Kakao";
    }

    /**
     * Channel code sent to the auth server by setChannel and requestPlayerIDFromKakaoID, and
     * passed to every KakaoLog call.
     */
    @Override
    public String getCode() {
        return "2";
    }

    /**
     * JSON field that holds the Kakao ID in each entry of the server's players array, read in
     * requestPlayerIDFromKakaoID.
     */
    @Override
    public String getIdKey() {
        return "kakaoTalkKey";
    }

    /**
     * Links the Kakao account to a player on the auth server. The request combines the token and
     * channel ID stored by signIn with getChannelInfos. On transport success the body must be JSON
     * with resultCode, resultMessage and errorCode, and only resultCode 200 becomes Result(0,
     * "Success"). A transport failure is passed through unchanged. The listener is always called
     * with an empty list.
     */
    @Override
    public void setChannel(String playerId, String targetPlayerId, String token,
                           final Session.ConnectToChannelListener connectToChannelListener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        String channelToken = ChannelDataManager.getChannelToken(context, getName());
        String kakaoUserId = ChannelDataManager.getConnectedChannelID(context, getName());

        Map<String, String> channelInfos = new HashMap<>();
        channelInfos.put("channelAccessToken", channelToken);
        channelInfos.put("kakao_user_id", kakaoUserId);
        // putAll runs last, so a key in getChannelInfos would overwrite these two. The key names
        // used there all differ from channelAccessToken and kakao_user_id.
        channelInfos.putAll(getChannelInfos());

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String results) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(results);
                        // getInt and getString throw when a key is missing or has the wrong type.
                        // Any of the three missing therefore takes the JSONException branch, even
                        // when resultCode alone would have been enough.
                        int resultCode = jsonObject.getInt("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");
                        int errorCode = jsonObject.getInt("errorCode");

                        // Example: a body with resultCode 200 yields code 0. A body with
                        // resultCode 401, errorCode 3 and resultMessage "x" yields 65538 with all
                        // three values spelled out in the message.
                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            result = new Result(65538,
                                    "Zalvovan Auth Server errorCode : " + errorCode
                                            + ", resultCode : " + resultCode
                                            + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON or lacks a required key becomes code 196613,
                        // with the parser's message as text.
                        result = new Result(196613,
                                e.getMessage());
                    }
                }

                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        };

        // These values are read when setChannel is called, not when the response arrives. The
        // session's device key and URL at call time are what the server sees.
        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String androidID = Utils.getAndroidID(context);

        ChannelNetwork.setChannel(channelInfos, authUrl, getCode(), token, gameCode, playerId,
                deviceKey, targetPlayerId, androidID, httpAsyncTaskListener);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
    }

    /**
     * Only request code 1 is forwarded to the current Kakao session's handleActivityResult. Any
     * other request code is ignored by this channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * This channel reports no extra options and no cancel option to the caller.
     */
    @Override
    public boolean provideOption() {
        return false;
    }

    @Override
    public boolean provideCancelOption() {
        return false;
    }

    /**
     * 내 카카오 프로필 정보를 요청한다.
     * @param getUserCallback 프로필 요청 결과 callback.
     */
    public void requestMyProfile(final Kakao.RequestMyProfileListener getUserCallback) {
        // A non-null profile also updates kakaoGameID and stamps the profile with the current
        // session's player ID. A null profile, a closed session or an unsigned user yields an
        // error Result with a null profile. With a null listener nothing is called back, though
        // the success log is still sent.
        GameAPI.requestMe(new MeResponseCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                com.zalvovan.Log.d(TAG, "requestMyProfile onSuccess " + userProfile);

                // log
                KakaoLog.requestMyProfile(getCode());

                if (null != getUserCallback) {
                    if (null == userProfile) {
                        Result result = new Result(65538, "userProfile is null");
                        getUserCallback.onReceived(result, null);
                    } else {
                        kakaoGameID = String.valueOf(userProfile.getId());
                        com.zalvovan.Log.d(TAG, "kakaoGameID " + kakaoGameID);

                        Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile(userProfile);
                        kakaoProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());

                        Result result = new Result(0, "Success");
                        getUserCallback.onReceived(result, kakaoProfile);
                    }
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "requestMyProfile onSessionClosed " + errorResult);

                if (null != getUserCallback) {
                    if (null == errorResult) {
                        Result result = new Result(65538, "onSessionClosed");
                        getUserCallback.onReceived(result, null);
                    } else {
                        // SDK errors keep their own code and message under the KAKAO_DOMAIN domain
                        // instead of one of this channel's numeric codes.
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        getUserCallback.onReceived(result, null);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "requestMyProfile onNotSignedUp");

                if (null != getUserCallback) {
                    Result result = new Result(65538, "onNotSignedUp");
                    getUserCallback.onReceived(result, null);
                }
            }
        });
    }

    /**
     * 사용자 정보를 기반으로, 카카오톡 프로필 정보를 요청한다.
     */
    public void requestTalkProfile(final Kakao.RequestTalkProfileListener listener) {
        // Every outcome of the talk-profile request reports the successful Result from
        // requestMyProfile. Only the attached KakaoTalk profile differs: it is the SDK's value on
        // success and null for not-a-talk-user, closed-session or not-signed-up. If the profile
        // step fails, the listener gets that failure with a new empty KakaoProfile.
        requestMyProfile(new Kakao.RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final Kakao.KakaoProfile profile) {
                if (result.isSuccess()) {
                    com.kakao.game.GameAPI.requestTalkProfile(new TalkResponseCallback<KakaoTalkProfile>() {
                        @Override
                        public void onNotKakaoTalkUser() {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onNotKakaoTalkUser");

                            if (null != listener) {
                                // The profile object from requestMyProfile is modified in place
                                // before it is handed on, so the listener sees the same instance
                                // with the talk profile set or cleared.
                                profile.setKakaoTalkProfile(null);
                                listener.onReceived(result, profile);
                            }
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onSessionClosed " + errorResult);

                            if (null != listener) {
                                profile.setKakaoTalkProfile(null);
                                listener.onReceived(result, profile);
                            }
                        }

                        @Override
                        public void onNotSignedUp() {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onNotSignedUp");

                            if (null != listener) {
                                profile.setKakaoTalkProfile(null);
                                listener.onReceived(result, profile);
                            }
                        }

                        @Override
                        public void onSuccess(KakaoTalkProfile kakaoTalkProfile) {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onSuccess " + kakaoTalkProfile);

                            if (null != listener) {
                                profile.setKakaoTalkProfile(kakaoTalkProfile);
                                listener.onReceived(result, profile);
                            }
                        }
                    });
                } else {
                    if (null != listener) {
                        listener.onReceived(result, new Kakao.KakaoProfile());
                    }
                }
            }
        });
    }

    /**
     * Chains registered friends, then the server lookup that splits them into app buddies and
     * other buddies, then invitable friends appended to the second list. A failure at any step
     * ends the chain with that Result and empty lists. A null listener returns before any request
     * is made.
     */
    public void requestFriends(final Kakao.RequestFriendsListener requestFriendsListener) {
        if (null == requestFriendsListener) {
            com.zalvovan.Log.e(TAG, "requestFriendsListener is null");
            return;
        }

        // Declared first because both earlier steps finish by requesting invitable friends with
        // this same callback.
        final ResponseCallback<FriendsResponse> requestInvitableFriendsResponseCallback = new ResponseCallback<FriendsResponse>() {
            @Override
            public void onSuccess(FriendsResponse result) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestInvitableFriends onSuccess " + result);

                if (null == result) {
                    Result result1 = new Result(65537,
                            "GameAPI.requestInvitableFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result1, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    List<FriendInfo> friendInfoList = result.getFriendInfoList();
                    // Appends to the current buddyList field, which the previous step has just
                    // replaced. Example: 3 registered friends, 1 of them known to the server, plus
                    // 4 invitable friends give appBuddyList of 1 and buddyList of 2 + 4 = 6.
                    for (FriendInfo friendInfo : friendInfoList) {
                        Kakao.KakaoProfile profile = new Kakao.KakaoProfile(friendInfo);
                        buddyList.add(profile);
                    }

                    // log
                    KakaoLog.requestFriends(getCode(), appBuddyList.size(), buddyList.size());

                    Result result1 = new Result(0, "Success");
                    // The listener receives the shared field lists themselves. A later
                    // requestFriends call assigns new lists instead of clearing these.
                    requestFriendsListener.onReceived(result1, appBuddyList, buddyList);
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestInvitableFriends onFailure " + errorResult);

                if (null == errorResult) {
                    Result result = new Result(65537,
                            "GameAPI.requestRegisteredFriends. received onFailure callback. " + "but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                }
            }
        };

        // Receives the server lookup result. On failure the chain stops with the lookup's Result.
        // On success it adopts both lists and moves on to invitable friends.
        final RequestPlayerIDFromKakaoID requestPlayerIDFromKakaoID = new RequestPlayerIDFromKakaoID() {
            @Override
            public void onReceived(Result result, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList) {
                if (!result.isSuccess()) {
                    requestFriendsListener.onReceived(result, appBuddyList, buddyList);
                    return;
                }

                // The lists are adopted before the invitable request starts, so the append in that
                // callback lands in this call's buddyList and not in one left over from an earlier
                // call.
                KakaoImplVer2.this.appBuddyList = appBuddyList;
                KakaoImplVer2.this.buddyList = buddyList;

                GameAPI.requestInvitableFriends(requestInvitableFriendsResponseCallback,
                        com.kakao.game.InvitableFriendContext.createContext(0, 2000));
            }
        };

        ResponseCallback<FriendsResponse> requestRegisteredFriendsCallback = new ResponseCallback<FriendsResponse>() {
            @Override
            public void onSuccess(FriendsResponse result) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestRegisteredFriends onSuccess " + result);

                if (null == result) {
                    Result result1 = new Result(65537,
                            "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result1, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    List<FriendInfo> friendInfoList = result.getFriendInfoList();
                    // A null or empty registered list skips the server lookup. Both fields are
                    // reset so entries from an earlier call are not reported again.
                    if (null != friendInfoList && friendInfoList.size() > 0) {
                        requestPlayerIDFromKakaoID(friendInfoList, requestPlayerIDFromKakaoID);
                    } else {
                        appBuddyList = new ArrayList<>();
                        buddyList = new ArrayList<>();
                        GameAPI.requestInvitableFriends(requestInvitableFriendsResponseCallback,
                                com.kakao.game.InvitableFriendContext.createContext(0, 2000));
                    }
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "GameAPI.requestRegisteredFriends onFailure " + errorResult);

                if (null == errorResult) {
                    Result result = new Result(65537,
                            "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                }
            }
        };

        // Starts the chain. Every later step runs from the SDK and HTTP callbacks above.
        GameAPI.requestRegisteredFriends(requestRegisteredFriendsCallback,
                RegisteredFriendContext.createContext(0, 2000));
    }

    /**
     * 카카오톡 친구에게 메시지를 보낸다. 앱에 가입하지 않은 친구에게는 초대 메시지를 보낸다.
     * @param receiver 친구 정보
     * @param sendMessageCallback 메시지 전송 결과 callback
     */
    public void sendMessage(final Kakao.KakaoProfile receiver, String templateID, final Bitmap image, Map<String, String> tags, final Kakao.SendMessageListener sendMessageCallback) {
        // Receivers with no profile or no FriendInfo are rejected with code 196610 before any
        // request. The SDK send calls below all take the FriendInfo.
        if (null == receiver) {
            com.zalvovan.Log.e(TAG, "receiver is null");

            if (null != sendMessageCallback) {
                sendMessageCallback.onSend(new Result(196610, "receiver is null"));
            }

            return;
        }

        FriendInfo friendInfo = receiver.getFriendInfo();
        if (null == friendInfo) {
            com.zalvovan.Log.e(TAG, "kakaoProfile is modified? friendInfo is null");

            if (null != sendMessageCallback) {
                sendMessageCallback.onSend(new Result(196610, "kakaoProfile is modified? friendInfo is null"));
            }

            return;
        }

        // One callback serves all three send paths. Each SDK outcome maps to one Result. Only
        // success sends the KakaoLog entry, keyed by the receiver's Kakao ID.
        TalkResponseCallback<Boolean> talkResponseCallback = new TalkResponseCallback<Boolean>() {
            @Override
            public void onNotKakaoTalkUser() {
                com.zalvovan.Log.e(TAG, "talkResponseCallback onNotKakaoTalkUser");

                if (null != sendMessageCallback) {
                    Result result = new Result(65538, "onNotKakaoTalkUser");
                    sendMessageCallback.onSend(result);
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "talkResponseCallback onFailure " + errorResult);

                if (null != sendMessageCallback) {
                    if (null == errorResult) {
                        Result result = new Result(65538, "onFailure");
                        sendMessageCallback.onSend(result);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        sendMessageCallback.onSend(result);
                    }
                }
            }

            @Override
            public void onSuccess(Boolean kakaoResult) {
                com.zalvovan.Log.v(TAG, "talkResponseCallback onSuccess " + kakaoResult);

                // log
                KakaoLog.sendMessage(getCode(), receiver.getKakaoID());

                if (null != sendMessageCallback) {
                    Result result = new Result(0, "Success");
                    sendMessageCallback.onSend(result);
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "talkResponseCallback onSessionClosed " + errorResult);

                if (null != sendMessageCallback) {
                    if (null == errorResult) {
                        Result result = new Result(65538, "onSessionClosed");
                        sendMessageCallback.onSend(result);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        sendMessageCallback.onSend(result);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.e(TAG, "talkResponseCallback onNotSignedUp");

                if (null != sendMessageCallback) {
                    Result result = new Result(65538, "onNotSignedUp");
                    sendMessageCallback.onSend(result);
                }
            }
        };

        // Friends registered in the app get a game message, or an image message when a bitmap is
        // given. Unregistered friends always get an invite message, and any image is dropped.
        if (friendInfo.isAppRegistered()) {
            if (null == image) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestSendGameMessage");
                GameAPI.requestSendGameMessage(talkResponseCallback, friendInfo, templateID, tags);
            } else {
                com.zalvovan.Log.v(TAG, "GameAPI.requestSendImageMessage");
                GameAPI.requestSendImageMessage(talkResponseCallback, friendInfo, templateID, tags, image);
            }
        } else {
            com.zalvovan.Log.v(TAG, "GameAPI.requestSendInviteMessage");
            GameAPI.requestSendInviteMessage(talkResponseCallback, friendInfo, templateID, tags);
        }
    }

    /**
     * 스토리를 게시한다.
     * @param postStoryListener 컨텐츠 게시 결과 Callback
     */
    public void postStory(String title, String url, final Kakao.PostStoryListener postStoryListener) {
        // A null URL becomes an empty string before the request. A null title is passed to the SDK
        // as is.
        if (null == url) {
            url = new String();
        }

        GameAPI.requestPostStory(new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Success sends the story log and reports code 0. Failure reports the SDK error
                // under KAKAO_DOMAIN, or 65538 when no error object arrives.
                com.zalvovan.Log.v(TAG, "requestPostStory onSuccess" + result);

                // log
                KakaoLog.postStory(getCode());

                if (null != postStoryListener) {
                    Result result1 = new Result(0, "Success");
                    postStoryListener.onPost(result1);
                }
            }
            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "requestPostStory onFailure" + errorResult);

                if (null != postStoryListener) {
                    if (null == errorResult) {
                        Result result1 = new Result(65538, "onFailure");
                        postStoryListener.onPost(result1);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        postStoryListener.onPost(result);
                    }
                }
            }
        }, title, url);
    }

    /**
     * Asks the SDK to unlink the account. Unlike signOut, the stored channel ID and token are
     * cleared only when unlinking succeeds, so a failed unlink leaves them in place.
     */
    public void unregister(final Context context, final Kakao.UnregisterListener unregisterCallback) {
        GameAPI.requestUnlink(new UnLinkResponseCallback() {
            @Override
            public void onSuccess(Long aLong) {
                com.zalvovan.Log.v(TAG, "unregister onSuccess" + aLong);

                // Uses the caller's context for storage, not ActivityManager's, so it must be the
                // same context whose store signIn wrote to.
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);

                if (null != unregisterCallback) {
                    Result result = new Result(0, "Success");
                    unregisterCallback.onUnregister(result);
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "unregister onSessionClosed" + errorResult);

                if (null != unregisterCallback) {
                    if (null == errorResult) {
                        Result result = new Result(65538, "onSessionClosed");
                        unregisterCallback.onUnregister(result);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        unregisterCallback.onUnregister(result);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.e(TAG, "unregister onNotSignedUp");

                if (null != unregisterCallback) {
                    Result result = new Result(65538, "onNotSignedUp");
                    unregisterCallback.onUnregister(result);
                }
            }
        });
    }

    /**
     * Read from the current Kakao session on every call. signIn stores it right after the profile
     * step succeeds, and getChannelInfos sends it as kakao_access_token.
     */
    public String getAccessToken() {
        return com.kakao.auth.Session.getCurrentSession().getAccessToken();
    }

    public String getRefreshToken() {
        return com.kakao.auth.Session.getCurrentSession().getRefreshToken();
    }

    /**
     * Returns true and stores VERSION when the stored version differs from it. Example: a stored
     * value other than 1.1.0.4000 gives true and is overwritten, so the next call finds 1.1.0.4000
     * and returns false.
     */
    boolean isNewVersion(Context context) {
        String pref = KakaoDataManager.getVersion(context);

        if (!pref.equals(VERSION)) {
            KakaoDataManager.setVersion(context, VERSION);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a session with KakaoTalk auth and, once it is open, requests the profile. The chain
     * runs: session opened, then requestMe, then requestSignUp if the user is not signed up, then
     * requestMe again with the same callback when sign-up succeeds. Each end of the chain calls
     * signInCallback exactly once.
     */
    private void signIn(final Activity activity, final SignInCallback signInCallback) {
        // Handles only the sign-up request. Its onSuccess reads the meResponseCallback field at
        // call time, and that field is assigned below before the session is opened.
        final ApiResponseCallback<Long> apiResponseCallback = new ApiResponseCallback<Long>() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "autoSignIn onSessionClosed" + errorResult);

                if (null != signInCallback) {
                    // A closed session during sign-up is reported with code 196611 and this fixed
                    // message. The ErrorResult is only logged.
                    Result result = new Result(196611, "Kakao SDK is not included.");
                    signInCallback.onSignIn(result, null);
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "autoSignIn onNotSignedUp");

                if (null != signInCallback) {
                    Result result = new Result(65538, "onNotSignedUp");
                    signInCallback.onSignIn(result, null);
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "autoSignIn onFailure" + errorResult);

                if (null != signInCallback) {
                    if (null == errorResult) {
                        Result result = new Result(65538, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onSuccess(Long result) {
                com.zalvovan.Log.v(TAG, "autoSignIn onSuccess" + result);

                GameAPI.requestMe(meResponseCallback);
            }
        };

        // Must be assigned before the session callback is added. Both onSessionOpened and the
        // sign-up success path call requestMe with this field.
        meResponseCallback = new MeResponseCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                com.zalvovan.Log.d(TAG, "signIn onSuccess " + userProfile);

                if (null != signInCallback) {
                    if (null == userProfile) {
                        Result result = new Result(65538, "userProfile is null");
                        signInCallback.onSignIn(result, null);
                    } else {
                        kakaoGameID = String.valueOf(userProfile.getId());
                        com.zalvovan.Log.d(TAG, "kakaoGameID " + kakaoGameID);

                        // The channel ID handed on is the service user ID, while kakaoGameID keeps
                        // getId. Both come from the same profile but are stored in different
                        // places.
                        String connectedChannelId = String.valueOf(userProfile.getServiceUserId());
                        Result result = new Result(0, "Success");
                        signInCallback.onSignIn(result, connectedChannelId);
                    }
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "requestMyProfile onSessionClosed" + errorResult);

                if (null != signInCallback) {
                    if (null == errorResult) {
                        Result result = new Result(65538, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "requestMyProfile onNotSignedUp");

                // Users who are not signed up are signed up here instead of failing. The flow then
                // continues in apiResponseCallback.
                GameAPI.requestSignUp(apiResponseCallback, null);
            }
        };

        ISessionCallback sessionCallback = new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                com.zalvovan.Log.d(TAG, "signIn onSessionOpened");

                // Each session callback removes itself first. Later signIn calls add a fresh
                // callback, and this one then stays out of their session events.
                com.kakao.auth.Session.getCurrentSession().removeCallback(this);
                GameAPI.requestMe(meResponseCallback);
            }

            @Override
            public void onSessionOpenFailed(KakaoException exception) {
                com.zalvovan.Log.d(TAG, "signIn onSessionOpenFailed" + exception);

                com.kakao.auth.Session.getCurrentSession().removeCallback(this);

                if (null != signInCallback) {
                    if (null == exception) {
                        Result result = new Result(65538, "onSessionOpenFailed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        // A cancelled login maps to 131073 with the exception message. Any other
                        // error maps to 65538 with the error type's name.
                        if (exception.isCancledOperation()) {
                            Result result = new Result(131073, exception.getMessage());
                            signInCallback.onSignIn(result, null);
                        } else {
                            Result result = new Result(65538, exception.getErrorType().toString());
                            signInCallback.onSignIn(result, null);

                        }
                    }
                }
            }
        };

        // The callback is added before open is called, so it is already registered for the state
        // change that open produces.
        com.kakao.auth.Session.getCurrentSession().addCallback(sessionCallback);
        com.kakao.auth.Session.getCurrentSession().open(AuthType.KAKAO_TALK, activity);
    }

    /**
     * Requests the profile of the existing session only. Unlike signIn, a user who is not signed
     * up is reported as a 65538 failure rather than being signed up.
     */
    private void autoSignIn(final SignInCallback signInCallback) {
        GameAPI.requestMe(new MeResponseCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                com.zalvovan.Log.d(TAG, "autoSignIn onSuccess " + userProfile);

                if (null != signInCallback) {
                    if (null == userProfile) {
                        Result result = new Result(65538, "userProfile is null");
                        signInCallback.onSignIn(result, null);
                    } else {
                        // A successful auto sign-in updates kakaoGameID just as interactive
                        // sign-in does, so getChannelInfos can send it afterwards.
                        kakaoGameID = String.valueOf(userProfile.getId());
                        com.zalvovan.Log.d(TAG, "kakaoGameID " + kakaoGameID);

                        String connectedChannelId = String.valueOf(userProfile.getServiceUserId());
                        Result result = new Result(0, "Success");
                        signInCallback.onSignIn(result, connectedChannelId);
                    }
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "autoSignIn onSessionClosed " + errorResult);

                if (null != signInCallback) {
                    if (null == errorResult) {
                        Result result = new Result(65538, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "autoSignIn onNotSignedUp");

                if (null != signInCallback) {
                    Result result = new Result(65538, "onNotSignedUp");
                    signInCallback.onSignIn(result, null);
                }
            }
        });
    }

    /**
     * Only onCompleteLogout is overridden, so the listener is called only on that completion path,
     * always with code 0.
     */
    private void signOut(final SignOutListener signOutCallback) {
        GameAPI.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                com.zalvovan.Log.v(TAG, "GameAPI.requestLogout. onCompleteLogout");

                if (null != signOutCallback) {
                    Result result = new Result(0, "Success");
                    signOutCallback.onSignOut(result);
                }
            }
        });
    }

    /**
     * Sends the friends' service user IDs to the auth server and splits the friends by whether the
     * response maps their Kakao ID to a player ID. The response must have resultCode 200 and
     * resultData.players. A transport failure is passed through with empty lists.
     */
    private void requestPlayerIDFromKakaoID(final List<FriendInfo> friendInfoList,
                                            final RequestPlayerIDFromKakaoID requestPlayerIDFromKakaoID) {
        SessionImpl session = SessionImpl.getInstance();
        ActivityManager.getInstance().getActivity();

        String authUrl = session.getUrl("authUrl");
        session.getDeviceKey();
        String playerId = session.getPlayerID();
        String channelCode = getCode();
        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        // The request is authorised with the session's current player ID and game token, which
        // must already be set by the game sign-in.
        String gameToken = session.getGameToken();
        List<String> serviceUserIds = new ArrayList<>();

        for (FriendInfo friendInfo : friendInfoList) {
            // IDs are sent in the same order as friendInfoList. That order is also kept in both
            // result lists.
            serviceUserIds.add(String.valueOf(friendInfo.getServiceUserId()));
        }

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String results) {
                if (!result.isSuccess()) {
                    requestPlayerIDFromKakaoID.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(results);
                    int resultCode = jsonObject.getInt("resultCode");

                    if (200 != resultCode) {
                        Result result1 = new Result(65538, "resultCode : " + resultCode);
                        requestPlayerIDFromKakaoID.onReceived(result1, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                        return;
                    }

                    JSONArray jsonPlayerInfoArray = jsonObject.getJSONObject("resultData").getJSONArray("players");
                    Map<String, String> playerIDHashMap = new HashMap<>();

                    // Entries that are not objects, or lack a non-empty playerId or Kakao ID
                    // field, are skipped. A Kakao ID listed twice keeps the player ID of its last
                    // entry.
                    for (int i = 0; i < jsonPlayerInfoArray.length(); i++) {
                        JSONObject jsonObj = jsonPlayerInfoArray.optJSONObject(i);

                        String playerId = jsonObj.optString("playerId");
                        String kakaoID = jsonObj.optString(getIdKey());

                        if (!TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(kakaoID)) {
                            playerIDHashMap.put(kakaoID, playerId);
                        }
                    }

                    List<Kakao.KakaoProfile> appBuddyList = new ArrayList<>();
                    List<Kakao.KakaoProfile> buddyList = new ArrayList<>();

                    for (FriendInfo friendInfo : friendInfoList) {
                        Kakao.KakaoProfile profile = new Kakao.KakaoProfile(friendInfo);
                        String kakaoId = profile.getKakaoID();

                        // Example: if players holds one entry with kakaoTalkKey "k1" and playerId
                        // "p1", the friend whose getKakaoID is "k1" gets player ID p1 and joins
                        // appBuddyList. Every other friend joins buddyList.
                        if (playerIDHashMap.containsKey(kakaoId)) {
                            profile.setPlayerID(playerIDHashMap.get(kakaoId));
                            appBuddyList.add(profile);
                        } else {
                            buddyList.add(profile);
                        }
                    }

                    result = new Result(0, "Success");
                    requestPlayerIDFromKakaoID.onReceived(result, appBuddyList, buddyList);
                } catch (JSONException e) {
                    e.printStackTrace();

                    result = new Result(196613, "No players data");
                    requestPlayerIDFromKakaoID.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                }
            }
        };

        ChannelNetwork.profiles(authUrl, playerId, channelCode, gameCode, serviceUserIds, gameToken, httpAsyncTaskListener);
    }

    /**
     * Built fresh on every call from the live session token, kakaoGameID (null before any profile
     * response), the manifest app key and the SDK version.
     */
    private Map<String, String> getChannelInfos() {
        Map<String, String> channelInfos = new HashMap<>();
        channelInfos.put("kakao_access_token", getAccessToken());
        channelInfos.put("kakao_game_user_id", kakaoGameID);
        channelInfos.put("kakao_client_id", Utils.getMetaDataString(ActivityManager.getInstance().getApplicationContext(), KAKAO_APP_KEY));
        channelInfos.put("kakao_sdkver", SystemInfo.getSDKVersion());

        return channelInfos;
    }

    /**
     * channelId is the profile's service user ID on success and null on every failure path.
     */
    public interface SignInCallback {
        void onSignIn(final Result result, final String channelId);
    }

    /**
     * Delivers the logout outcome. The only caller wraps the public DisconnectFromChannelListener.
     */
    public interface SignOutListener extends Kakao.ResponseListener {
        void onSignOut(Result result);
    }

    /**
     * Result of the player-ID lookup. On failure both lists are empty. On success each friend
     * appears in exactly one of them.
     */
    public interface RequestPlayerIDFromKakaoID {
        void onReceived(Result result, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList);
    }
}
