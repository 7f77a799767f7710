package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.NativeGame.call;
import static kr.co.seltetro.utils.netmarbles.NativeGame.flag;
import static kr.co.seltetro.utils.netmarbles.NativeGame.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.gson.JsonObject;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zalvovan.Session;
import com.zalvovan.SessionTesting;
import com.zalvovan.googleplus.GooglePlusImpl;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.FacebookStandIn;
import standin.GoogleStandIn;
import standin.KakaoAccount;
import standin.LocalServer;
import standin.NativeCalls;

/** The channel bridges (Facebook, GooglePlus, Kakao, EveryZalvovan, ZalvovanPC) as the native game drives them. */
@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSChannelsTest {
    private LocalServer server;
    private NativeGame game;

    @Before
    public void setUp() throws Exception {
        FacebookStandIn.reset();
        AccessToken.setCurrentAccessToken(null);
        GoogleStandIn.reset();
        GooglePlusImpl.getInstance().signOut(null);
        KakaoAccount.reset();
        server = LocalServer.start(0);
        game = new NativeGame();
        game.signInNewPlayer(server.url() + "/gmc2");
    }

    @After
    public void tearDown() {
        SessionTesting.stop(server);
        FacebookStandIn.reset();
        AccessToken.setCurrentAccessToken(null);
        GooglePlusImpl.getInstance().signOut(null);
        GoogleStandIn.reset();
        KakaoAccount.reset();
    }

    private static void connect(String channel) throws Exception {
        NativeCalls.clear();
        N2ZalvovanSSession.JconnectToChannel(channel);
        assertTrue(flag(call("nativeConnectToChannel")));
    }

    /** The screen the game's activity was asked to start for a result (other kits may start theirs). */
    private ShadowActivity.IntentForResult started(String action) throws Exception {
        AtomicReference<ShadowActivity.IntentForResult> found = new AtomicReference<>();
        NativeGame.await(() -> {
            ShadowActivity.IntentForResult next;
            while (found.get() == null && (next = shadowOf(game.activity).getNextStartedActivityForResult()) != null) {
                if (action.equals(next.intent.getAction())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void facebookProfileFriendsAndInviteReachNativeCode() throws Exception {
        FacebookStandIn.userId = "200";
        connect("Facebook");
        String ann = Session.getInstance().getPlayerID();
        N2ZalvovanSSession.JresetSession();
        N2ZalvovanSSession.JSignIn();
        NativeGame.await(() -> Session.getInstance().getPlayerID() != null && !ann.equals(Session.getInstance().getPlayerID()));
        AccessToken.setCurrentAccessToken(null);
        FacebookStandIn.userId = "100";
        connect("Facebook");

        FacebookStandIn.reply("GET me", "{\"id\":\"100\",\"name\":\"Me\",\"picture\":{\"data\":{\"url\":\"https://img/100\"}}}");
        N2ZalvovanSFacebook.JgetFacebookMyInfo();
        JsonObject me = json(call("nativeFacebookMyInfo"));
        assertEquals("Me", me.get("name").getAsString());
        assertEquals("https://img/100", me.get("url").getAsString());

        FacebookStandIn.reply("GET me/friends", "{\"data\":[{\"id\":\"200\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"u\"}}},"
                + "{\"id\":\"300\",\"name\":\"Bob\",\"picture\":{\"data\":{\"url\":\"u\"}}}]}");
        N2ZalvovanSFacebook.JgetFacebookFriendList();
        JsonObject friends = json(call("nativeFacebookFriendList"));
        assertEquals(ann, friends.getAsJsonArray("friends").get(0).getAsJsonObject().get("playerID").getAsString());
        assertEquals("Bob", friends.getAsJsonArray("nonAppfriends").get(0).getAsJsonObject().get("name").getAsString());

        FacebookStandIn.recipients.add("300");
        N2ZalvovanSFacebook.JfacebookInviteFriends("Play with me", "Marble");
        assertTrue(flag(call("nativeFacebookInvite")));
        FacebookStandIn.accepts = false;
        N2ZalvovanSFacebook.JfacebookInviteFriends("Play with me", "Marble");
        NativeGame.await(() -> "false,cancel,6".equals(NativeCalls.last("nativeFacebookInvite").args));

        // the Graph API fails the friends request: the game still gets its answer
        FacebookStandIn.reset();
        NativeCalls.clear();
        N2ZalvovanSFacebook.JgetFacebookFriendList();
        assertFalse(flag(call("nativeFacebookFriendList")));
    }

    @Test
    public void googlePlusProfileFriendsLeaderboardAndTheGamesOwnClient() throws Exception {
        GoogleStandIn.account = new GoogleStandIn.Person("g100", "Me", "https://img/g100");
        GoogleStandIn.people.add(new GoogleStandIn.Person("g300", "Bob", null));
        connect("GooglePlus");
        N2ZalvovanSGooglePlus.JgetGooglePlusMyInfo();
        JsonObject me = json(call("nativeGooglePlusMyInfo"));
        assertEquals("Me", me.getAsJsonObject("profile").get("name").getAsString());
        assertEquals(Session.getInstance().getPlayerID(), me.getAsJsonObject("profile").get("playerID").getAsString());
        N2ZalvovanSGooglePlus.JgetGooglePlusFriendList();
        JsonObject friends = json(call("nativeGooglePlusFriendList"));
        assertEquals("g300", friends.getAsJsonArray("buddyList").get(0).getAsJsonObject().get("googlePlusID").getAsString());

        N2ZalvovanSGooglePlus.JgooglePlusShowLeaderBoard(59003);
        assertEquals(59003, started("com.google.android.gms.games.VIEW_LEADERBOARDS").requestCode);

        // The game's own Play Games client: no account asks for sign-in; a cancelled sign-in is a failed connect.
        GoogleStandIn.account = null;
        N2CustomGooglePlus.Jn2CustomGooglePlusDisconnect();
        N2CustomGooglePlus.Jn2CustomGooglePlusInitGoogleApiClient();
        N2CustomGooglePlus.Jn2CustomGooglePlusConnect();
        ShadowActivity.IntentForResult signIn = started(ConnectionResult.SIGN_IN_ACTION);
        N2ZalvovanSManager.getInstance().onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("false,0", call("nativeCustomGooglePlusConnect").args);
        GoogleStandIn.account = new GoogleStandIn.Person("g100", "Me", null);
        N2CustomGooglePlus.Jn2CustomGooglePlusConnect();
        NativeGame.await(() -> "true,0".equals(NativeCalls.last("nativeCustomGooglePlusConnect").args));
        N2CustomGooglePlus.Jn2CustomGooglePlusSubmitScore("board1", 1200);
        NativeGame.await(() -> Long.valueOf(1200).equals(GoogleStandIn.scores.get("board1")));
        N2CustomGooglePlus.Jn2CustomGooglePlusDisconnect();
    }

    @Test
    public void kakaoProfileFriendsMessagesStoryAndUnregisterReachNativeCode() throws Exception {
        KakaoAccount.user = new UserProfile(11, 11, "Kim", null, "u11", new HashMap<String, String>());
        KakaoAccount.signedUp = true;
        KakaoAccount.invitableFriends.add(new FriendInfo(12, 12, "Lee", null, "u12", true, false));
        connect("Kakao");
        N2ZalvovanSKakao.JgetKakaoFriendList();
        JsonObject friends = json(call("nativeKakaoFriendList"));
        assertEquals("Lee", friends.getAsJsonArray("buddyList").get(0).getAsJsonObject().get("nickname").getAsString());

        N2ZalvovanSKakao.JgetKakaoMyInfo();
        JsonObject me = json(call("nativeKakaoMyInfo"));
        assertEquals("11", me.getAsJsonObject("profile").get("kakaoID").getAsString());
        assertEquals(Session.getInstance().getPlayerID(), me.getAsJsonObject("profile").get("playerID").getAsString());

        N2ZalvovanSKakao.JsendKakaoMessage("12", "t", "hi", "Play");
        assertTrue(flag(call("nativeKakaoSendMessage")));
        NativeCalls.clear();
        N2ZalvovanSKakao.JsendKakaoMessage("99", "t", "hi", "Play");
        assertEquals(196610, json(call("nativeKakaoSendMessage")).get("code").getAsInt());
        N2ZalvovanSKakao.JpostKakaoStory("My marble", "MoodoMarble", "");
        assertTrue(flag(call("nativeKakaoStory")));
        assertEquals(List.of("invite:12:" + N2CustomKakao1.MESSAGE_TEMPLATE_ID, "story:" + N2CustomKakao1.STORY_TEMPLATE_ID + ":My marble"),
                KakaoAccount.sent);

        N2ZalvovanSKakao.JkakaoUnregister();
        assertTrue(flag(call("nativeKakaoUnregister")));
    }

    @Test
    public void everyZalvovanAndZalvovanPcAnswerThroughTheirCallbacks() throws Exception {
        N2ZalvovanSEveryZalvovan.JgetEveryZalvovanMyInfo();
        N2ZalvovanSEveryZalvovan.JgetEveryZalvovanFriendList();
        assertEquals(196609, json(call("nativeEveryZalvovanMyInfo")).getAsJsonObject("result").get("code").getAsInt());
        assertFalse(flag(call("nativeEveryZalvovanFriendList")));

        N2ZalvovanSPC.JnetmarblePCAuthenticate();
        NativeGame.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.cancel();
        JsonObject pc = json(call("nativeZalvovanPCAuthenticateListener"));
        assertEquals(131073, pc.getAsJsonObject("result").get("code").getAsInt());
    }
}
