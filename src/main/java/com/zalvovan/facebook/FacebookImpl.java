package com.zalvovan.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.zalvovan.Configuration;
import com.zalvovan.Facebook;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook channel plug-in (sign-in with a Facebook login; the channel ID is the Facebook user
 * ID) and the Graph API requests behind com.zalvovan.Facebook. Login and dialog results come back
 * through onActivityResult into one CallbackManager.
 */
public class FacebookImpl implements IChannel {
    private static final String TAG = FacebookImpl.class.getName();
    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
    private static final String PUBLISH_PERMISSION = "publish_actions";

    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The app request IDs of the last inviters read, by the inviter's player ID. */
    private final Map<String, List<String>> inviterRequests = new HashMap<>();

    private static class FacebookImplHolder {
        static final FacebookImpl instance = new FacebookImpl();
    }

    public static FacebookImpl getInstance() {
        return FacebookImplHolder.instance;
    }

    private FacebookImpl() {
    }

    @Override
    public String getName() {
        return Facebook.CHANNEL_NAME;
    }

    @Override
    public String getCode() {
        return "1";
    }

    @Override
    public String getIdKey() {
        return "fbKey";
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public boolean checkConfiguration() {
        return true;
    }

    @Override
    public void print() {
        Log.i(TAG, "Facebook channel, code " + getCode());
    }

    @Override
    public void initialize() {
    }

    /** Logs in (unless a token is still valid) and looks up the player of the Facebook user ID. */
    @Override
    public void signIn(final Session.ConnectToChannelListener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && AccessToken.isDataAccessActive()) {
            connect(token, listener);
            return;
        }
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            listener.onConnect(new Result(196610, "Activity is null"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }
        logIn(activity, READ_PERMISSIONS, false, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                connect(loginResult.getAccessToken(), listener);
            }

            @Override
            public void onCancel() {
                listener.onConnect(new Result(131073, "Facebook login cancelled"), new ArrayList<Session.ChannelConnectOption>());
            }

            @Override
            public void onError(FacebookException error) {
                listener.onConnect(new Result(65538, "Facebook login error : " + error.getMessage()), new ArrayList<Session.ChannelConnectOption>());
            }
        });
    }

    private void connect(AccessToken token, Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelDataManager.setChannelToken(context, getName(), token.getToken());
        ChannelDataManager.setConnectedChannelID(context, getName(), token.getUserId());
        ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), token.getUserId(), listener);
    }

    /** Signs in again without a login screen: only while the Facebook token is still valid. */
    @Override
    public void autoSignIn(Session.ChannelSignInListener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (token == null) {
            ChannelDataManager.setConnectedChannelID(context, getName(), null);
            ChannelDataManager.setChannelToken(context, getName(), null);
            if (listener != null) {
                listener.onChannelSignIn(new Result(196609, "Facebook is not logged in"), getName());
            }
            return;
        }
        ChannelDataManager.setChannelToken(context, getName(), token.getToken());
        ChannelDataManager.setConnectedChannelID(context, getName(), token.getUserId());
        if (listener != null) {
            listener.onChannelSignIn(new Result(0, "Success"), getName());
        }
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener listener) {
        LoginManager.getInstance().logOut();
        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);
        if (listener != null) {
            listener.onDisconnect(new Result(0, "Success"));
        }
    }

    /** Sets the Facebook user ID on playerId at the auth server, proved by the Facebook token. */
    @Override
    public void setChannel(String playerId, String targetPlayerId, String token, final Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> channelToken = new HashMap<>();
        channelToken.put("fbAccessToken", ChannelDataManager.getChannelToken(context, getName()));
        ChannelNetwork.setChannel(channelToken, getCode(), playerId, targetPlayerId, token, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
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

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    public void requestMyProfile(final Facebook.RequestMyProfileListener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            respond(listener, notLoggedIn(), (Object) null);
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() != null || object == null) {
                    respond(listener, graphError(response), (Object) null);
                    return;
                }
                respond(listener, new Result(0, "Success"), new Facebook.FacebookProfile(object.optString("id"),
                        object.optString("name"), SessionImpl.getInstance().getPlayerID()));
            }
        });
        request.setParameters(fields());
        request.executeAsync();
    }

    /** All friends, each with its player ID ("" when it has none). */
    public void requestFriends(final Facebook.RequestFriendsListener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            respond(listener, notLoggedIn(), new ArrayList<Facebook.FacebookProfile>());
            return;
        }
        GraphRequest request = GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                if (response.getError() != null || objects == null) {
                    respond(listener, graphError(response), new ArrayList<Facebook.FacebookProfile>());
                    return;
                }
                final List<Facebook.FacebookProfile> friends = new ArrayList<>();
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject friend = objects.optJSONObject(i);
                    if (friend != null) {
                        friends.add(new Facebook.FacebookProfile(friend.optString("id"), friend.optString("name"), ""));
                    }
                }
                withPlayerIDs(friends, new Facebook.RequestFriendsListener() {
                    @Override
                    public void onReceived(Result result, List<Facebook.FacebookProfile> profiles) {
                        respond(listener, result, profiles);
                    }
                });
            }
        });
        Bundle parameters = fields();
        parameters.putString("limit", "5000");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /** The senders of the app requests the player got, each with its player ID. */
    public void requestInviters(final Facebook.RequestInvitersListener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            respond(listener, notLoggedIn(), new ArrayList<Facebook.FacebookProfile>());
            return;
        }
        GraphRequest.newGraphPathRequest(token, "/me/apprequests", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONArray data = response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data");
                if (response.getError() != null || data == null) {
                    respond(listener, graphError(response), new ArrayList<Facebook.FacebookProfile>());
                    return;
                }
                final List<Facebook.FacebookProfile> inviters = new ArrayList<>();
                final List<String> requestIDs = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject request = data.optJSONObject(i);
                    JSONObject from = request == null ? null : request.optJSONObject("from");
                    if (from != null) {
                        inviters.add(new Facebook.FacebookProfile(from.optString("id"), from.optString("name"), ""));
                        requestIDs.add(request.optString("id"));
                    }
                }
                withPlayerIDs(inviters, new Facebook.RequestFriendsListener() {
                    @Override
                    public void onReceived(Result result, List<Facebook.FacebookProfile> profiles) {
                        synchronized (inviterRequests) {
                            inviterRequests.clear();
                            for (int i = 0; i < profiles.size(); i++) {
                                String playerID = profiles.get(i).getPlayerID();
                                if (!inviterRequests.containsKey(playerID)) {
                                    inviterRequests.put(playerID, new ArrayList<String>());
                                }
                                inviterRequests.get(playerID).add(requestIDs.get(i));
                            }
                        }
                        respond(listener, result, profiles);
                    }
                });
            }
        }).executeAsync();
    }

    /** Deletes the app requests that the players (inviters read last) sent to the player. */
    public void deleteInviters(List<String> playerIDList, final Facebook.DeleteInvitersListener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            respond(listener, notLoggedIn());
            return;
        }
        List<GraphRequest> requests = new ArrayList<>();
        final int[] left = {0};
        final Result[] failure = {null};
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null && failure[0] == null) {
                    failure[0] = graphError(response);
                }
                if (--left[0] == 0) {
                    respond(listener, failure[0] != null ? failure[0] : new Result(0, "Success"));
                }
            }
        };
        synchronized (inviterRequests) {
            for (String playerID : playerIDList) {
                List<String> requestIDs = inviterRequests.remove(playerID);
                if (requestIDs != null) {
                    for (String requestID : requestIDs) {
                        requests.add(GraphRequest.newDeleteObjectRequest(token, requestID, callback));
                    }
                }
            }
        }
        if (requests.isEmpty()) {
            respond(listener, new Result(0, "Success"));
            return;
        }
        left[0] = requests.size();
        GraphRequest.executeBatchAsync(requests);
    }

    /** Opens the game request dialog for friends who don't play yet; gives the IDs it was sent to. */
    public void inviteFriends(String message, String title, final Facebook.InviteFriendsListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (AccessToken.getCurrentAccessToken() == null) {
            respond(listener, notLoggedIn(), new ArrayList<String>());
            return;
        }
        if (activity == null) {
            respond(listener, new Result(196610, "Activity is null"), new ArrayList<String>());
            return;
        }
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                List<String> to = result.getRequestRecipients();
                respond(listener, new Result(0, "Success"), to == null ? new ArrayList<String>() : to);
            }

            @Override
            public void onCancel() {
                respond(listener, new Result(131073, "Facebook invitation cancelled"), new ArrayList<String>());
            }

            @Override
            public void onError(FacebookException error) {
                respond(listener, new Result(65538, "Facebook invitation error : " + error.getMessage()), new ArrayList<String>());
            }
        });
        dialog.show(new GameRequestContent.Builder().setTitle(title).setMessage(message)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS).build());
    }

    public void postPhoto(final String caption, final Bitmap image, final Facebook.PostPhotoListener listener) {
        if (image == null) {
            respond(listener, new Result(196610, "image is null"));
            return;
        }
        withPublishPermission(new Publish() {
            @Override
            public void run(Result refused, AccessToken token) {
                if (refused != null) {
                    respond(listener, refused);
                    return;
                }
                GraphRequest.newUploadPhotoRequest(token, "/me/photos", image, caption, null, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        respond(listener, response.getError() == null ? new Result(0, "Success") : graphError(response));
                    }
                }).executeAsync();
            }
        });
    }

    public void postStatusUpdate(final String message, final String name, final String picture, final String link,
                                 final String caption, final String description, final Facebook.PostStatusUpdateListener listener) {
        withPublishPermission(new Publish() {
            @Override
            public void run(Result refused, AccessToken token) {
                if (refused != null) {
                    respond(listener, refused);
                    return;
                }
                GraphRequest request = GraphRequest.newPostRequest(token, "/me/feed", null, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        respond(listener, response.getError() == null ? new Result(0, "Success") : graphError(response));
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("message", message);
                putIfNotEmpty(parameters, "name", name);
                putIfNotEmpty(parameters, "picture", picture);
                putIfNotEmpty(parameters, "link", link);
                putIfNotEmpty(parameters, "caption", caption);
                putIfNotEmpty(parameters, "description", description);
                request.setParameters(parameters);
                request.executeAsync();
            }
        });
    }

    public void requestProfiles(List<String> facebookIDList, final Facebook.RequestProfilesListener listener) {
        requestPlayerIDs(getCode(), getIdKey(), facebookIDList, new Facebook.RequestProfilesListener() {
            @Override
            public void onReceived(final Result result, final Map<String, String> profiles) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.APICallback("void Facebook.requestProfiles()", result.toString());
                        listener.onReceived(result, profiles);
                    }
                });
            }
        });
    }

    /**
     * Asks the auth server which of a channel's IDs belong to players of the game: the listener gets
     * channel ID to player ID (on the HTTP thread). 196609 before the session is signed in.
     */
    public static void requestPlayerIDs(String channelCode, final String idKey, List<String> channelIDs,
                                        final Facebook.RequestProfilesListener listener) {
        final Map<String, String> players = new HashMap<>();
        SessionImpl session = SessionImpl.getInstance();
        if (TextUtils.isEmpty(session.getPlayerID()) || TextUtils.isEmpty(session.getGameToken())) {
            listener.onReceived(new Result(196609, "Session is not signed in"), players);
            return;
        }
        if (channelIDs == null || channelIDs.isEmpty()) {
            listener.onReceived(new Result(0, "Success"), players);
            return;
        }
        ChannelNetwork.profiles(session.getUrl("authUrl"), session.getPlayerID(), channelCode, Configuration.getGameCode(),
                channelIDs, session.getGameToken(), new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (!result.isSuccess()) {
                            listener.onReceived(result, players);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            int resultCode = json.getInt("resultCode");
                            if (200 != resultCode) {
                                listener.onReceived(new Result(65538, "resultCode : " + resultCode), players);
                                return;
                            }
                            JSONArray list = json.getJSONObject("resultData").getJSONArray("players");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject player = list.getJSONObject(i);
                                String playerID = player.optString("playerId");
                                String channelID = player.optString(idKey);
                                if (!TextUtils.isEmpty(playerID) && !TextUtils.isEmpty(channelID)) {
                                    players.put(channelID, playerID);
                                }
                            }
                            listener.onReceived(new Result(0, "Success"), players);
                        } catch (JSONException e) {
                            listener.onReceived(new Result(196613, "No players data"), players);
                        }
                    }
                });
    }

    /** Fills each profile's player ID from the auth server; the listener runs on the main thread. */
    private void withPlayerIDs(final List<Facebook.FacebookProfile> profiles, final Facebook.RequestFriendsListener listener) {
        List<String> ids = new ArrayList<>();
        for (Facebook.FacebookProfile profile : profiles) {
            ids.add(profile.getFacebookID());
        }
        requestPlayerIDs(getCode(), getIdKey(), ids, new Facebook.RequestProfilesListener() {
            @Override
            public void onReceived(final Result result, final Map<String, String> players) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Facebook.FacebookProfile profile : profiles) {
                            String playerID = players.get(profile.getFacebookID());
                            profile.setPlayerID(playerID == null ? "" : playerID);
                        }
                        listener.onReceived(result, result.isSuccess() ? profiles : new ArrayList<Facebook.FacebookProfile>());
                    }
                });
            }
        });
    }

    private interface Publish {
        /** refused: null when the token holds the publish permission. */
        void run(Result refused, AccessToken token);
    }

    /** Asks for the publish permission first when the token lacks it. */
    private void withPublishPermission(final Publish publish) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            publish.run(notLoggedIn(), null);
            return;
        }
        if (token.getPermissions().contains(PUBLISH_PERMISSION)) {
            publish.run(null, token);
            return;
        }
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            publish.run(new Result(196610, "Activity is null"), null);
            return;
        }
        logIn(activity, Arrays.asList(PUBLISH_PERMISSION), true, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                publish.run(null, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                publish.run(new Result(131073, "Facebook publish permission cancelled"), null);
            }

            @Override
            public void onError(FacebookException error) {
                publish.run(new Result(65538, "Facebook login error : " + error.getMessage()), null);
            }
        });
    }

    private void logIn(Activity activity, List<String> permissions, boolean publish, FacebookCallback<LoginResult> callback) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, callback);
        if (publish) {
            loginManager.logInWithPublishPermissions(activity, permissions);
        } else {
            loginManager.logInWithReadPermissions(activity, permissions);
        }
    }

    private static Bundle fields() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        return parameters;
    }

    private static void putIfNotEmpty(Bundle bundle, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
        }
    }

    private static Result notLoggedIn() {
        return new Result(196609, "Facebook is not logged in");
    }

    private static Result graphError(GraphResponse response) {
        return new Result(65538, "Facebook Graph error : " + response.getError());
    }

    private void respond(final Object listener, final Result result, final Object... values) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.APICallback(listener.getClass().getName(), result.toString());
                if (listener instanceof Facebook.RequestMyProfileListener) {
                    ((Facebook.RequestMyProfileListener) listener).onReceived(result, (Facebook.FacebookProfile) values[0]);
                } else if (listener instanceof Facebook.RequestFriendsListener) {
                    ((Facebook.RequestFriendsListener) listener).onReceived(result, cast(values[0]));
                } else if (listener instanceof Facebook.RequestInvitersListener) {
                    ((Facebook.RequestInvitersListener) listener).onReceived(result, cast(values[0]));
                } else if (listener instanceof Facebook.InviteFriendsListener) {
                    ((Facebook.InviteFriendsListener) listener).onInvite(result, cast(values[0]));
                } else if (listener instanceof Facebook.DeleteInvitersListener) {
                    ((Facebook.DeleteInvitersListener) listener).onDelete(result);
                } else if (listener instanceof Facebook.PostPhotoListener) {
                    ((Facebook.PostPhotoListener) listener).onPost(result);
                } else if (listener instanceof Facebook.PostStatusUpdateListener) {
                    ((Facebook.PostStatusUpdateListener) listener).onPost(result);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> cast(Object list) {
        return (List<T>) list;
    }
}
