/*
 * Lets native code request the player's own profile and friend lists. Each J method posts a
 * request on the UI-thread path and passes one of two shared static listeners. When a listener
 * fires, it hops to the rendering thread, packs the Result and data into a holder object, and
 * sends a success flag, the JSON text and its char count to the paired native method.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.EveryZalvovan;
import com.zalvovan.Result;

import java.util.List;

/**
 * Bridges EveryZalvovan profile and friend requests to native code. Results come back as Gson
 * JSON on the rendering thread.
 */
public class N2ZalvovanSEveryZalvovan {

    /**
     * Gson serializes this holder, so the public field names result and profile become the JSON
     * keys; a default Gson leaves a null profile out of the JSON rather than writing it as null.
     */
    public static class N2EveryZalvovanRequestMyProfile
    {
        public Result result;
        public EveryZalvovan.EveryZalvovanProfile profile;
    }

    /**
     * The two lists stay separate and appear under the appBuddyList and buddyList keys.
     */
    public static class N2EveryZalvovanRequestFriends
    {
        public Result result;
        public List<EveryZalvovan.EveryZalvovanProfile> appBuddyList;
        public List<EveryZalvovan.EveryZalvovanProfile> buddyList;
    }

    /**
     * The static field is read when the Runnable runs, so assigning another listener to this
     * public field changes the callback used by any request that has not yet run.
     */
    public static void JgetEveryZalvovanMyInfo()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EveryZalvovan.requestMyProfile(mEveryZalvovanRequestMyProfileListener);
            }
        });
    }

    public static void JgetEveryZalvovanFriendList()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EveryZalvovan.requestFriends(mEveryZalvovanRequestFriendsListener);
            }
        });
    }




    public static native void nativeEveryZalvovanMyInfo(boolean success, String json, int length);
    public static native void nativeEveryZalvovanFriendList(boolean success, String json, int length);




    public static EveryZalvovan.RequestMyProfileListener mEveryZalvovanRequestMyProfileListener = new EveryZalvovan.RequestMyProfileListener() {
        @Override
        public void onReceived(final Result result, final EveryZalvovan.EveryZalvovanProfile profile) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2EveryZalvovanRequestMyProfile r = new N2EveryZalvovanRequestMyProfile();
                    r.result = result;
                    r.profile = profile;

                    Gson gson = new Gson();
                    String json = gson.toJson(r);

                    // The success flag comes from result.isSuccess() and is sent next to the JSON,
                    // so native code can branch on it without parsing. A null result throws here,
                    // before any native call.
                    nativeEveryZalvovanMyInfo(result.isSuccess(), json.toString(), json.toString().length());
                }
            });
        }
    };

    public static EveryZalvovan.RequestFriendsListener mEveryZalvovanRequestFriendsListener = new EveryZalvovan.RequestFriendsListener() {

        @Override
        public void onReceived(final Result result, final List<EveryZalvovan.EveryZalvovanProfile> appBuddyList, final List<EveryZalvovan.EveryZalvovanProfile> buddyList) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2EveryZalvovanRequestFriends r = new N2EveryZalvovanRequestFriends();
                    r.result = result;
                    r.appBuddyList = appBuddyList;
                    r.buddyList = buddyList;

                    Gson gson = new Gson();
                    String json = gson.toJson(r);

                    // Same delivery as the profile listener: a success flag, then the JSON, then
                    // its char count from String.length().
                    nativeEveryZalvovanFriendList(result.isSuccess(), json.toString(), json.toString().length());
                }
            });
        }
    };
}
