package com.zalvovan.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.zalvovan.Configuration;
import com.zalvovan.Facebook;
import com.zalvovan.GooglePlus;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.facebook.FacebookImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The GooglePlus channel plug-in: signs in by connecting a GoogleApiClient (Play Games and
 * Google+; a required Google sign-in is resolved with the sign-in screen); the channel ID is the
 * Google+ person ID. Also the profile and friends behind com.zalvovan.GooglePlus.
 */
public class GooglePlusImpl implements IChannel, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = GooglePlusImpl.class.getName();
    private static final int REQUEST_CODE_SIGN_IN = 9100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleApiClient googleApiClient;
    private boolean addPlusScope;
    private boolean resolving;
    private Session.ConnectToChannelListener signInListener;
    private Session.ChannelSignInListener autoSignInListener;

    private static class GooglePlusImplHolder {
        static final GooglePlusImpl instance = new GooglePlusImpl();
    }

    public static GooglePlusImpl getInstance() {
        return GooglePlusImplHolder.instance;
    }

    private GooglePlusImpl() {
    }

    @Override
    public String getName() {
        return GooglePlus.CHANNEL_NAME;
    }

    @Override
    public String getCode() {
        return "5";
    }

    @Override
    public String getIdKey() {
        return "gpKey";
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
        Log.i(TAG, "GooglePlus channel, code " + getCode() + ", plus scope " + addPlusScope);
    }

    @Override
    public void initialize() {
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public void setAddPlusScope(boolean addPlusScope) {
        this.addPlusScope = addPlusScope;
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient = null;
        }
    }

    private GoogleApiClient client() {
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(ActivityManager.getInstance().getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .addApi(Plus.API);
            if (addPlusScope) {
                builder.addScope(Plus.SCOPE_PLUS_LOGIN);
            }
            googleApiClient = builder.build();
        }
        return googleApiClient;
    }

    @Override
    public void signIn(Session.ConnectToChannelListener listener) {
        if (ActivityManager.getInstance().getActivity() == null) {
            listener.onConnect(new Result(196610, "Activity is null"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }
        signInListener = listener;
        connect();
    }

    /** Connects without a sign-in screen, and only when the channel was signed in before. */
    @Override
    public void autoSignIn(Session.ChannelSignInListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (TextUtils.isEmpty(ChannelDataManager.getConnectedChannelID(context, getName()))) {
            if (listener != null) {
                listener.onChannelSignIn(new Result(196609, "GooglePlus channelId is null"), getName());
            }
            return;
        }
        autoSignInListener = listener;
        connect();
    }

    /** Connects the client; one that is connected already answers at once. */
    private void connect() {
        GoogleApiClient client = client();
        if (client.isConnected()) {
            onConnected(null);
        } else {
            client.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        String channelID = person == null ? null : person.getId();
        if (TextUtils.isEmpty(channelID)) {
            failConnect(new Result(196609, "GooglePlus channelId is null"));
            return;
        }
        ChannelDataManager.setConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), getName(), channelID);

        Session.ConnectToChannelListener listener = signInListener;
        signInListener = null;
        if (listener != null) {
            ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), channelID, listener);
        }
        Session.ChannelSignInListener autoListener = autoSignInListener;
        autoSignInListener = null;
        if (autoListener != null) {
            autoListener.onChannelSignIn(new Result(0, "Success"), getName());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (signInListener != null && connectionResult.hasResolution() && activity != null && !resolving) {
            try {
                resolving = true;
                connectionResult.startResolutionForResult(activity, REQUEST_CODE_SIGN_IN);
                return;
            } catch (IntentSender.SendIntentException e) {
                resolving = false;
            }
        }
        failConnect(new Result(65538, "Google API connection failed : " + connectionResult.getErrorCode()));
    }

    private void failConnect(Result result) {
        Session.ConnectToChannelListener listener = signInListener;
        signInListener = null;
        if (listener != null) {
            listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
        }
        Session.ChannelSignInListener autoListener = autoSignInListener;
        autoSignInListener = null;
        if (autoListener != null) {
            autoListener.onChannelSignIn(new Result(196609, result.getMessage()), getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SIGN_IN || !resolving) {
            return;
        }
        resolving = false;
        if (resultCode == Activity.RESULT_OK) {
            googleApiClient.connect();
        } else {
            failConnect(new Result(131073, "Google sign-in cancelled"));
        }
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener listener) {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);
        if (listener != null) {
            listener.onDisconnect(new Result(0, "Success"));
        }
    }

    /** Sets the Google+ person ID on playerId at the auth server. */
    @Override
    public void setChannel(String playerId, String targetPlayerId, String token, final Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> channelInfo = new HashMap<>();
        channelInfo.put("gpId", ChannelDataManager.getConnectedChannelID(context, getName()));
        ChannelNetwork.setChannel(channelInfo, getCode(), playerId, targetPlayerId, token, listener);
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

    public void requestMyProfile(final GooglePlus.RequestMyProfileListener listener) {
        GoogleApiClient client = googleApiClient;
        final Result result;
        final GooglePlus.GooglePlusProfile profile;
        Person person = client != null && client.isConnected() ? Plus.PeopleApi.getCurrentPerson(client) : null;
        if (person == null) {
            result = new Result(196609, "GooglePlus is not connected");
            profile = null;
        } else {
            result = new Result(0, "Success");
            profile = new GooglePlus.GooglePlusProfile(person.getId(), person.getDisplayName(),
                    SessionImpl.getInstance().getPlayerID(), person.getImage().getUrl());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.APICallback("void GooglePlus.requestMyProfile()", result.toString());
                listener.onReceived(result, profile);
            }
        });
    }

    /** The people the player sees on Google+, split into players of the game and the others. */
    public void requestFriends(final GooglePlus.RequestFriendsListener listener) {
        GoogleApiClient client = googleApiClient;
        if (client == null || !client.isConnected()) {
            respondFriends(listener, new Result(196609, "GooglePlus is not connected"),
                    new ArrayList<GooglePlus.GooglePlusProfile>(), new ArrayList<GooglePlus.GooglePlusProfile>());
            return;
        }
        Plus.PeopleApi.loadVisible(client, null).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
            @Override
            public void onResult(People.LoadPeopleResult loadPeopleResult) {
                final List<GooglePlus.GooglePlusProfile> people = new ArrayList<>();
                final List<String> ids = new ArrayList<>();
                PersonBuffer buffer = loadPeopleResult.getPersonBuffer();
                if (!loadPeopleResult.getStatus().isSuccess() || buffer == null) {
                    if (buffer != null) {
                        buffer.release();
                    }
                    respondFriends(listener, new Result(65538, "Google API load people failed : " + loadPeopleResult.getStatus().getStatusCode()),
                            new ArrayList<GooglePlus.GooglePlusProfile>(), new ArrayList<GooglePlus.GooglePlusProfile>());
                    return;
                }
                for (int i = 0; i < buffer.getCount(); i++) {
                    Person person = buffer.get(i);
                    people.add(new GooglePlus.GooglePlusProfile(person.getId(), person.getDisplayName(), "", person.getImage().getUrl()));
                    ids.add(person.getId());
                }
                buffer.release();
                FacebookImpl.requestPlayerIDs(getCode(), getIdKey(), ids, new Facebook.RequestProfilesListener() {
                    @Override
                    public void onReceived(Result result, Map<String, String> players) {
                        List<GooglePlus.GooglePlusProfile> appBuddyList = new ArrayList<>();
                        List<GooglePlus.GooglePlusProfile> buddyList = new ArrayList<>();
                        if (result.isSuccess()) {
                            for (GooglePlus.GooglePlusProfile profile : people) {
                                if (players.containsKey(profile.googlePlusID)) {
                                    profile.playerID = players.get(profile.googlePlusID);
                                    appBuddyList.add(profile);
                                } else {
                                    buddyList.add(profile);
                                }
                            }
                        }
                        respondFriends(listener, result, appBuddyList, buddyList);
                    }
                });
            }
        });
    }

    private void respondFriends(final GooglePlus.RequestFriendsListener listener, final Result result,
                                final List<GooglePlus.GooglePlusProfile> appBuddyList, final List<GooglePlus.GooglePlusProfile> buddyList) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.APICallback("void GooglePlus.requestFriends()", result.toString());
                listener.onReceived(result, appBuddyList, buddyList);
            }
        });
    }
}
