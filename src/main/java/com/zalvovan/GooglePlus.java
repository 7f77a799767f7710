package com.zalvovan;

import com.google.android.gms.common.api.GoogleApiClient;
import com.zalvovan.googleplus.GooglePlusImpl;

import java.util.List;

/**
 * Google+ profile and friends of the player signed in to the GooglePlus channel, and the Google
 * API client that channel connects (Play Games uses it too). Every listener is called on the main
 * thread.
 */
public class GooglePlus {
    public static final String CHANNEL_NAME = "GooglePlus";

    public interface RequestMyProfileListener {
        void onReceived(Result result, GooglePlusProfile profile);
    }

    /** appBuddyList: friends who play the game (with their player IDs); buddyList: the others. */
    public interface RequestFriendsListener {
        void onReceived(Result result, List<GooglePlusProfile> appBuddyList, List<GooglePlusProfile> buddyList);
    }

    /** A Google+ person; playerID is "" when the person has no player in the game. */
    public static class GooglePlusProfile {
        public String googlePlusID;
        public String name;
        public String playerID;
        public String profileImageURL;

        public GooglePlusProfile(String googlePlusID, String name, String playerID, String profileImageURL) {
            this.googlePlusID = googlePlusID;
            this.name = name;
            this.playerID = playerID;
            this.profileImageURL = profileImageURL;
        }
    }

    /** The client of the GooglePlus channel; null before the channel is first signed in. */
    public static GoogleApiClient getGoogleAPIClient() {
        return GooglePlusImpl.getInstance().getGoogleApiClient();
    }

    /** Whether the channel asks for the Google+ login scope (friends) when it next connects. */
    public static void setAddPlusScope(boolean addPlusScope) {
        Log.APICalled("void GooglePlus.setAddPlusScope()", "addPlusScope : " + addPlusScope);
        GooglePlusImpl.getInstance().setAddPlusScope(addPlusScope);
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Log.APICalled("void GooglePlus.requestMyProfile()", "");
        GooglePlusImpl.getInstance().requestMyProfile(listener);
    }

    public static void requestFriends(RequestFriendsListener listener) {
        Log.APICalled("void GooglePlus.requestFriends()", "");
        GooglePlusImpl.getInstance().requestFriends(listener);
    }
}
