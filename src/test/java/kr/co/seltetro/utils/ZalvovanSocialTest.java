package kr.co.seltetro.utils;

import static com.alberex.momatr.StartedGame.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alberex.momatr.R;
import com.alberex.momatr.StartedGame;
import com.facebook.AccessToken;
import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.SessionTesting;
import com.zalvovan.N2.ZalvovanS.NMResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.FacebookStandIn;
import standin.NativeCalls;

/** ZalvovanSocial (through Social) and NMResult as the native game drives them once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanSocialTest {
    private StartedGame game;

    @Before
    public void setUp() throws Exception {
        FacebookStandIn.reset();
        AccessToken.setCurrentAccessToken(null);
        game = StartedGame.launch();
        Configuration.setGameCode(SessionTesting.GAME_CODE);
        Configuration.setGMC2Url(game.server.url() + "/gmc2");
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
        FacebookStandIn.reset();
        AccessToken.setCurrentAccessToken(null);
    }

    /** The native game's next NativeMyInfo, as JSON. */
    private static JSONObject myInfo() throws Exception {
        NativeCalls.clear();
        return new JSONObject(call("NativeMyInfo").args);
    }

    @Test
    public void signInAndAFacebookChannelOfAnotherPlayerComeToNativeCode() throws Exception {
        Social.Init(new ZalvovanSocial());
        ZalvovanSocial social = (ZalvovanSocial) Social.GetInstance();
        Session.getInstance().resetSession();
        social.Login();
        String player = myInfo().getString("player");
        assertEquals(Session.getInstance().getPlayerID(), player);

        FacebookStandIn.userId = "100";
        FacebookStandIn.reply("GET me", "{\"id\":\"100\",\"name\":\"Ann\"}");
        social.ConnectChannel(1);
        JSONObject ann = myInfo();
        assertEquals("Ann", ann.getString("name"));
        assertEquals("100", ann.getString("facebook"));

        social.Withdrawal();
        social.Login();
        assertFalse(myInfo().has("facebook"));
        AccessToken.setCurrentAccessToken(null);
        social.ConnectChannel(1);
        call("NativeUsedChannelOption");
        social.SelectConnectOption(Session.ChannelConnectOption.ChannelConnectOptionType.LOAD_CHANNEL_CONNECTION.getValue());
        assertEquals(ann.getString("player"), myInfo().getString("player"));

        FacebookStandIn.reply("GET me/friends", "{\"data\":[{\"id\":\"300\",\"name\":\"Bob\"}]}");
        social.GetFriendsInfo();
        assertEquals("Bob", new JSONObject(call("NativeFriendInfo").args).getJSONArray("friends").getJSONObject(0).getString("name"));
    }

    @Test
    public void aScreensRewardAndTheResultRelayReachNativeCode() throws Exception {
        Social.Init(new ZalvovanSocial());
        ZalvovanSocial social = (ZalvovanSocial) Social.GetInstance();
        Session.getInstance().resetSession();
        social.Login();
        call("NativeMyInfo");
        social.ShowCouponView();
        StartedGame.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView page = (WebView) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.nm_coupon_webview)).getChildAt(0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://receiveRewardOk?action=" + game.server.url() + "/coupon/done");
        assertNotNull(call("NativeReceiveReward"));
        ShadowDialog.getLatestDialog().findViewById(R.id.nm_coupon_view_close).performClick();

        NMResult.onError(9);
        NMResult.onSuccess(10, "{\"ok\":true}");
        assertEquals("10,0,,,{\"ok\":true}", call("NMResult.NativeOnResult").args);
        assertTrue(NativeCalls.all().stream().anyMatch(c -> c.toString().equals("NMResult.NativeOnResult(9,65537,,,)")));
    }
}
