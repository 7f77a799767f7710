package com.zalvovan;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;

import java.util.List;

/**
 * The game's session with the Zalvovan platform: created once with the game's Activity, then
 * signed in. Every call hands on to SessionImpl (session, sign-in, OTP) or ChannelManager
 * (channels); listeners are called on the UI thread.
 */
public class Session {
    private static final String TAG = Session.class.getName();

    private static Session session;

    private Session() {
    }

    /**
     * @return the session made by createSession, or null before it
     */
    public static Session getInstance() {
        return session;
    }

    /**
     * Creates the session for the game's Activity: registers the plug-ins and starts reading the
     * GMC2 constants. Returns false without an Activity.
     */
    public static boolean createSession(Activity activity) {
        Log.APICalled("boolean Session.createSession(Activity activity)", "activity : " + activity);
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return false;
        }

        boolean created = SessionImpl.getInstance().createSession(activity);
        if (created && session == null) {
            session = new Session();
        }
        Log.APICallback("boolean Session.createSession(Activity activity)", String.valueOf(created));
        return created;
    }

    public void setActivity(Activity activity) {
        SessionImpl.getInstance().setActivity(activity);
    }

    public void signIn(SignInListener listener) {
        Log.APICalled("void Session.signIn()", "listener : " + listener);
        SessionImpl.getInstance().signIn(listener);
    }

    public void resetSession() {
        Log.APICalled("void Session.resetSession()", "");
        SessionImpl.getInstance().resetSession();
    }

    public void setChannelSignInListener(ChannelSignInListener listener) {
        SessionImpl.getInstance().setChannelSignInListener(listener);
    }

    public void connectToChannel(String channelName, ConnectToChannelListener listener) {
        Log.APICalled("void Session.connectToChannel()", "channelName : " + channelName);
        ChannelManager.getInstance().connectToChannel(channelName, listener);
    }

    public void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener) {
        Log.APICalled("void Session.disconnectFromChannel()", "channelName : " + channelName);
        ChannelManager.getInstance().disconnectFromChannel(channelName, listener);
    }

    public void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener) {
        Log.APICalled("void Session.selectChannelConnectOption()", "option : " + option);
        ChannelManager.getInstance().selectChannelConnectOption(option, listener);
    }

    public void issueOTP(IssueOTPListener listener) {
        Log.APICalled("void Session.issueOTP()", "listener : " + listener);
        SessionImpl.getInstance().issueOTP(listener);
    }

    public void requestOTPInfo(String encryptedOTP, RequestOTPInfoListener listener) {
        Log.APICalled("void Session.requestOTPInfo()", "listener : " + listener);
        SessionImpl.getInstance().requestOTPInfo(encryptedOTP, listener);
    }

    public void copyPlayerIDWithOTP(String encryptedOTP, CopyPlayerIDWithOTPListener listener) {
        Log.APICalled("void Session.copyPlayerIDWithOTP()", "listener : " + listener);
        SessionImpl.getInstance().copyPlayerIDWithOTP(encryptedOTP, listener);
    }

    /**
     * @return the cipher of the given type from the GMC2 constants, or null when they hold none
     */
    public Cipher getCipherData(CipherType cipherType) {
        return SessionImpl.getInstance().getCipherData(cipherType);
    }

    public String getChannelID(String channelName) {
        return ChannelManager.getInstance().getChannelID(channelName);
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    public String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    public String getCountryCode() {
        return SessionImpl.getInstance().getCountryCode();
    }

    public String getJoinedCountryCode() {
        return SessionImpl.getInstance().getJoinedCountryCode();
    }

    public String getRegion() {
        return SessionImpl.getInstance().getRegion();
    }

    public String getIPAddress() {
        return SessionImpl.getInstance().getIPAddress();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SessionImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        SessionImpl.getInstance().onResume();
    }

    public void onPause() {
        SessionImpl.getInstance().onPause();
    }

    public void onStop() {
        SessionImpl.getInstance().onStop();
    }

    public void onDestroy() {
        SessionImpl.getInstance().onDestroy();
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        SessionImpl.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SessionImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public interface SignInListener {
        void onSignIn(Result result);
    }

    /**
     * Called once for each channel that signs in again by itself after the session's sign-in.
     */
    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channel);
    }

    /**
     * On 327682/327683 (the channel ID belongs to another player) the list holds the options to
     * choose from with selectChannelConnectOption; otherwise it is empty.
     */
    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    public interface IssueOTPListener {
        void onIssue(Result result, String OTP, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList);
    }

    public interface RequestOTPInfoListener {
        void onReceived(Result result, OTPInfo OTPInfo, RestrictOTPInput restrictOTPInput);
    }

    public interface CopyPlayerIDWithOTPListener {
        void onCopy(Result result, RestrictOTPInput restrictOTPInput);
    }

    /**
     * One way out when a channel ID belongs to another player. The fields are sent to the game as
     * JSON under these names.
     */
    public static class ChannelConnectOption {
        public enum ChannelConnectOptionType {
            /** Sign out of the channel again; the player stays. */
            CANCEL_CHANNEL_CONNECTION(0),
            /** Move the channel ID to the current player. */
            UPDATE_CHANNEL_CONNECTION(1),
            /** Switch to the player that owns the channel ID. */
            LOAD_CHANNEL_CONNECTION(2);

            private final int value;

            ChannelConnectOptionType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        private final String channelName;
        private final ChannelConnectOptionType type;
        private final String playerID;
        private final String channelID;

        public ChannelConnectOption(String channelName, ChannelConnectOptionType type, String playerID, String channelID) {
            this.channelName = channelName;
            this.type = type;
            this.playerID = playerID;
            this.channelID = channelID;
        }

        public String getChannelName() {
            return channelName;
        }

        public ChannelConnectOptionType getType() {
            return type;
        }

        /**
         * @return the player the session has after choosing this option
         */
        public String getPlayerID() {
            return playerID;
        }

        public String getChannelID() {
            return channelID;
        }

        @Override
        public String toString() {
            return "ChannelConnectOption{" + channelName + "," + type + "," + playerID + "," + channelID + "}";
        }
    }

    /** The player an OTP copies, and until when (epoch milliseconds) the OTP is valid. */
    public static class OTPInfo {
        public String playerID;
        public long expirationTime;
    }

    /** Wrong OTP inputs so far, the most allowed, and until when input is blocked (0: not blocked). */
    public static class RestrictOTPInput {
        public int failCount;
        public int maxFailCount;
        public long restrictedUntil;
    }

    /** A device that copied this player with an OTP, and when. */
    public static class OTPAuthenticationHistory {
        public String deviceKey;
        public long authenticatedTime;
    }
}
