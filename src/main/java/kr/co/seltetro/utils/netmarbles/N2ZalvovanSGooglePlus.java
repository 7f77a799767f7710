/*
 * Lets native code request the player's Google Plus profile and friend lists, using the same path
 * as the EveryZalvovan bridge. Each request is posted to the UI thread with a shared static
 * listener, whose callback hops to the rendering thread, builds a holder, serializes it with Gson
 * and calls the paired native method. The leaderboard and plus-scope calls only act on the UI
 * thread and send nothing back to native code.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;
import com.zalvovan.GooglePlus;
import com.zalvovan.Result;

import java.util.List;

/**
 * Bridges Google Plus profile, friend and leaderboard calls to native code, with the same JSON
 * callback scheme as the EveryZalvovan bridge.
 */
public class N2ZalvovanSGooglePlus {
    public static class N2GooglePlusRequestMyProfile
    {
        public Result result;
        public GooglePlus.GooglePlusProfile profile;
    }

    public static class N2GooglePlusRequestFriends
    {
        public Result result;
        public List<GooglePlus.GooglePlusProfile> appBuddyList;
        public List<GooglePlus.GooglePlusProfile> buddyList;
    }

    public static void JgetGooglePlusMyInfo()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlus.requestMyProfile(mGooglePlusRequestMyProfileListener);

            }
        });
    }

    public static void JgetGooglePlusFriendList()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlus.requestFriends(mGooglePlusRequestFriendsListener);
            }
        });

    }

    /**
     * Returns silently if GooglePlus has no API client or the client is not connected, and no
     * native callback is made in either case. Otherwise the number is stored on the shared
     * N2ZalvovanSCommon before the activity starts, and the same number is used as the request
     * code. Android delivers a result only for a request code of zero or more, so a negative
     * number opens the screen but no result comes back.
     */
    public static void JgooglePlusShowLeaderBoard(final int leaderboard)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleApiClient googleAPIClient = GooglePlus.getGoogleAPIClient();
                if( googleAPIClient == null )
                    return;

                if( !googleAPIClient.isConnected() )
                    return;

                N2ZalvovanSCommon common = N2ZalvovanSCommon.getInstance();
                common.setGoogleLeaderboard( leaderboard );

                // getAllLeaderboardsIntent lists every leaderboard, so the int does not pick a
                // board; it only travels as the request code and as the stored value.
                common.getActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleAPIClient), leaderboard);
            }
        });
    }

    /**
     * Queued like the other setters, so the flag reaches GooglePlus only when the UI-thread
     * Runnable runs, not when this method returns.
     */
    public static void JsetAddPlusScope(final boolean addPlusScope)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlus.setAddPlusScope(addPlusScope);
            }
        });
    }


    public static native void nativeGooglePlusMyInfo(boolean success, String json, int length);
    public static native void nativeGooglePlusFriendList(boolean success, String json, int length);







    /**
     * Holds the callback that the profile request reads when its UI-thread Runnable runs; a null
     * profile is left out of the JSON by the default Gson.
     */
    public static GooglePlus.RequestMyProfileListener mGooglePlusRequestMyProfileListener = new GooglePlus.RequestMyProfileListener() {
        @Override
        public void onReceived(final Result result, final GooglePlus.GooglePlusProfile profile) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2GooglePlusRequestMyProfile r = new N2GooglePlusRequestMyProfile();
                    r.result = result;
                    r.profile = profile;

                    Gson gson = new Gson();
                    String json = gson.toJson(r);

                    // A null result throws before the native call, because isSuccess is called on
                    // it.
                    nativeGooglePlusMyInfo(result.isSuccess(), json.toString(), json.toString().length());
                }
            });
        }
    };

    /**
     * Packs both friend lists into one holder, so native code gets them in a single JSON object
     * under the appBuddyList and buddyList keys.
     */
    public static GooglePlus.RequestFriendsListener mGooglePlusRequestFriendsListener = new GooglePlus.RequestFriendsListener() {

        @Override
        public void onReceived(final Result result, final List<GooglePlus.GooglePlusProfile> appBuddyList, final List<GooglePlus.GooglePlusProfile> buddyList) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2GooglePlusRequestFriends r = new N2GooglePlusRequestFriends();
                    r.result = result;
                    r.appBuddyList = appBuddyList;
                    r.buddyList = buddyList;

                    Gson gson = new Gson();
                    String json = gson.toJson(r);

                    nativeGooglePlusFriendList(result.isSuccess(), json.toString(), json.toString().length());
                }
            });
        }
    };
}
