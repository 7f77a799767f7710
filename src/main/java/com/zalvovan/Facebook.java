package com.zalvovan;

import android.graphics.Bitmap;

import com.zalvovan.facebook.FacebookImpl;

import java.util.List;
import java.util.Map;

/**
 * Facebook profiles, friends, inviters, invitations and posts of the player signed in to the
 * Facebook channel. Every listener is called on the main thread.
 */
public class Facebook {
    public static final String CHANNEL_NAME = "Facebook";

    public interface RequestMyProfileListener {
        void onReceived(Result result, FacebookProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<FacebookProfile> friendList);
    }

    public interface RequestInvitersListener {
        void onReceived(Result result, List<FacebookProfile> inviterList);
    }

    public interface InviteFriendsListener {
        void onInvite(Result result, List<String> facebookIDList);
    }

    public interface DeleteInvitersListener {
        void onDelete(Result result);
    }

    public interface PostPhotoListener {
        void onPost(Result result);
    }

    public interface PostStatusUpdateListener {
        void onPost(Result result);
    }

    /** profiles: Facebook ID to player ID, for the IDs that belong to a player of the game. */
    public interface RequestProfilesListener {
        void onReceived(Result result, Map<String, String> profiles);
    }

    /** A Facebook user; playerID is "" when the user has no player in the game. */
    public static class FacebookProfile {
        private final String facebookID;
        private final String name;
        private String playerID;
        private final String profileImageURL;
        private final String profileThumbnailImageURL;

        public FacebookProfile(String facebookID, String name, String playerID) {
            this.facebookID = facebookID;
            this.name = name;
            this.playerID = playerID;
            this.profileImageURL = "https://graph.facebook.com/" + facebookID + "/picture?type=large";
            this.profileThumbnailImageURL = "https://graph.facebook.com/" + facebookID + "/picture?type=small";
        }

        public String getFacebookID() {
            return facebookID;
        }

        public String getName() {
            return name;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getProfileThumbnailImageURL() {
            return profileThumbnailImageURL;
        }
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Log.APICalled("void Facebook.requestMyProfile()", "");
        FacebookImpl.getInstance().requestMyProfile(listener);
    }

    public static void requestFriends(RequestFriendsListener listener) {
        Log.APICalled("void Facebook.requestFriends()", "");
        FacebookImpl.getInstance().requestFriends(listener);
    }

    public static void requestInviters(RequestInvitersListener listener) {
        Log.APICalled("void Facebook.requestInviters()", "");
        FacebookImpl.getInstance().requestInviters(listener);
    }

    public static void deleteInviters(List<String> playerIDList, DeleteInvitersListener listener) {
        Log.APICalled("void Facebook.deleteInviters()", "playerIDList : " + playerIDList);
        FacebookImpl.getInstance().deleteInviters(playerIDList, listener);
    }

    public static void inviteFriends(String message, String title, InviteFriendsListener listener) {
        Log.APICalled("void Facebook.inviteFriends()", "message : " + message + ", title : " + title);
        FacebookImpl.getInstance().inviteFriends(message, title, listener);
    }

    public static void postPhoto(String caption, Bitmap image, PostPhotoListener listener) {
        Log.APICalled("void Facebook.postPhoto()", "caption : " + caption);
        FacebookImpl.getInstance().postPhoto(caption, image, listener);
    }

    public static void postStatusUpdate(String message, String name, String picture, String link, String caption,
                                        String description, PostStatusUpdateListener listener) {
        Log.APICalled("void Facebook.postStatusUpdate()", "message : " + message + ", link : " + link);
        FacebookImpl.getInstance().postStatusUpdate(message, name, picture, link, caption, description, listener);
    }

    /** Asks the auth server which of the Facebook IDs belong to players of the game. */
    public static void requestProfiles(List<String> facebookIDList, RequestProfilesListener listener) {
        Log.APICalled("void Facebook.requestProfiles()", "facebookIDList : " + facebookIDList);
        FacebookImpl.getInstance().requestProfiles(facebookIDList, listener);
    }
}
