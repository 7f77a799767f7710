package com.zalvovan.N2.ZalvovanS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import com.alberex.momatr.R;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.SessionTesting;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.FacebookStandIn;
import standin.KakaoAccount;
import standin.LocalServer;
import standin.NativeCalls;

/** The older bridge (ZalvovanS, NMConfig, NMFacebook, NMPush, NMUiView) as the native game drives it: results come to NativeOnResult on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanSTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        System.loadLibrary("f3render");
        System.loadLibrary("n2netmarbles");
        System.loadLibrary("game");
        KakaoAccount.reset();
        server = LocalServer.start(0);
        NativeCalls.clear();
        Configuration.setGameCode(SessionTesting.GAME_CODE);
        Configuration.setGMC2Url(server.url() + "/gmc2");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZalvovanS.initialize(activity, new Cocos2dxGLSurfaceView(activity));
        SessionTesting.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
    }

    @After
    public void tearDown() {
        Session.getInstance().setChannelSignInListener(null);
        SessionTesting.stop(server);
        KakaoAccount.reset();
        Configuration.setZone("real");
        Configuration.setUseLog(false);
        Configuration.setLanguage(null);
    }

    /** The results native code got for this state: "result,domain,message,json" each. */
    private static List<String> results(int state) {
        return NativeCalls.all().stream().filter(c -> c.name.equals("ZalvovanS.NativeOnResult") && c.args.startsWith(state + ","))
                .map(c -> c.args.substring(c.args.indexOf(',') + 1)).collect(Collectors.toList());
    }

    private static JsonObject result(int state) {
        SessionTesting.await(() -> !results(state).isEmpty());
        String args = results(state).get(0);
        assertTrue(args, args.startsWith("0,"));
        return JsonParser.parseString(args.split(",", 4)[3]).getAsJsonObject();
    }

    @Test
    public void signInConnectsAKakaoChannelThatTheNextSignInReportsByItsCode() {
        assertNotNull(NativeCalls.last("isRealBuild"));
        assertEquals("dev", Configuration.getZone());
        Session.getInstance().resetSession();
        ZalvovanS.login(1);
        String playerID = result(1).get("playerID").getAsString();
        assertEquals(Session.getInstance().getPlayerID(), playerID);

        KakaoAccount.user = new UserProfile(11, 11, "Kim", null, "u11", new HashMap<String, String>());
        KakaoAccount.signedUp = true;
        ZalvovanS.connectChannel(2, ZalvovanSBase.EChannel.CHANNEL_KAKAO.getChannelCode());
        assertEquals(2, result(2).get("channel").getAsInt());
        assertEquals("11", ZalvovanS.getChannelID(ZalvovanSBase.EChannel.CHANNEL_KAKAO));

        ZalvovanS.setChannelSignIn(3);
        ZalvovanS.login(4);
        assertEquals("11", result(3).get("channelID").getAsString());
        assertEquals(2, result(3).get("channel").getAsInt());

        NMPush.sendPushNotification(5, "P2", "Your turn");
        SessionTesting.await(() -> !results(5).isEmpty());
        assertEquals("0,ZalvovanS,Success,", results(5).get(0));
        ZalvovanS.disconnectChannel(6, ZalvovanSBase.EChannel.CHANNEL_KAKAO.getChannelCode());
        assertEquals(2, result(6).get("channel").getAsInt());
        NMUiView.showCouponView(8);
        assertEquals(0, result(8).get("state").getAsInt());
        ShadowDialog.getLatestDialog().findViewById(R.id.nm_coupon_view_close).performClick();
        SessionTesting.await(() -> results(8).size() == 2 && results(8).get(1).contains("\"state\" : 1"));
        ZalvovanS.logout(7);
        SessionTesting.await(() -> !results(7).isEmpty());
        assertEquals("0,,,", results(7).get(0));
    }

    @Test
    public void facebookProfileFeedAndRequestThroughTheOlderBridge() {
        FacebookStandIn.reset();
        AccessToken.setCurrentAccessToken(null);
        Session.getInstance().resetSession();
        ZalvovanS.login(1);
        result(1);
        FacebookStandIn.userId = "100";
        ZalvovanS.connectChannel(2, ZalvovanSBase.EChannel.CHANNEL_FACEBOOK.getChannelCode());
        assertEquals("100", result(2).get("channelID").getAsString());

        FacebookStandIn.reply("GET me", "{\"id\":\"100\",\"name\":\"Me\"}");
        NMFacebook.requestMyProfile(3);
        assertEquals("Me", result(3).get("name").getAsString());
        assertEquals("https://graph.facebook.com/100/picture", result(3).get("profileImageUrl").getAsString());

        // The feed opens Facebook's own session first; a posted feed has no request ID, so it reports 0.
        NMFacebook.sendFeed(4, "{\"name\":\"n\",\"description\":\"d\",\"caption\":\"c\",\"link\":\"l\",\"picture\":\"p\"}");
        SessionTesting.await(() -> NativeCalls.last("NativeOnFacebookResult") != null);
        assertEquals("4,{\"result\":0}", NativeCalls.last("NativeOnFacebookResult").args);
        NMFacebook.sendRequest(5, "300", "Marble", "Play with me");
        SessionTesting.await(() -> NativeCalls.last("NativeOnFacebookResult").args.startsWith("5,"));
        assertEquals("5,{\"result\":1}", NativeCalls.last("NativeOnFacebookResult").args);
        assertTrue(FacebookStandIn.requests().toString().contains("DIALOG apprequests"));
        FacebookStandIn.reset();
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void aCancelledFacebookLoginForAFeedReportsNoPost() {
        FacebookStandIn.reset();
        ReflectionHelpers.setStaticField(com.facebook.Session.class, "sActive", null);
        FacebookStandIn.accepts = false;
        NMFacebook.sendFeed(4, "{\"name\":\"n\",\"description\":\"d\",\"caption\":\"c\",\"link\":\"l\",\"picture\":\"p\"}");
        SessionTesting.await(() -> NativeCalls.last("NativeOnFacebookResult") != null);
        assertEquals("4,{\"result\":0}", NativeCalls.last("NativeOnFacebookResult").args);
        FacebookStandIn.reset();
    }

    @Test
    public void configurationSetsTheLanguageAndItsCookie() {
        NMConfig.setLanguage("ja-jp");
        NMConfig.setLanguage("no-such");
        SessionTesting.idle();
        assertEquals("ja-jp", NMConfig.getLanguage());
        NMConfig.setUrlLanguageCookie("game.example.com");
        assertTrue(CookieManager.getInstance().getCookie("game.example.com").contains("NS_lang=ja-jp"));
    }
}
