package com.zalvovan.plugin;

import android.content.Intent;

import com.zalvovan.Session;

/**
 * A sign-in channel plug-in (EveryZalvovan, Kakao, ZalvovanPC...), registered with the session by
 * its name.
 */
public interface IChannel {
    String getName();

    String getCode();

    /** The key the auth server knows the channel's user ID under. */
    String getIdKey();

    boolean provideOption();

    boolean provideCancelOption();

    boolean checkConfiguration();

    void print();

    void initialize();

    void signIn(Session.ConnectToChannelListener listener);

    void autoSignIn(Session.ChannelSignInListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    void setChannel(String playerId, String targetPlayerId, String token, Session.ConnectToChannelListener listener);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(android.content.res.Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
