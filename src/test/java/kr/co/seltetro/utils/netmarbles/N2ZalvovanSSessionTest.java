package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.NativeGame.call;
import static kr.co.seltetro.utils.netmarbles.NativeGame.flag;
import static kr.co.seltetro.utils.netmarbles.NativeGame.json;
import static kr.co.seltetro.utils.netmarbles.NativeGame.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Session;
import com.zalvovan.SessionTesting;
import com.zalvovan.googleplus.GooglePlusImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GoogleStandIn;
import standin.LocalServer;
import standin.NativeCalls;

/** N2ZalvovanSSession as the native game drives it, against the stand-in session server. */
@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSSessionTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        GoogleStandIn.reset();
        GooglePlusImpl.getInstance().signOut(null);
        server = LocalServer.start(0);
    }

    @After
    public void tearDown() {
        SessionTesting.stop(server);
        GooglePlusImpl.getInstance().signOut(null);
        GoogleStandIn.reset();
    }

    private static String value(String name) throws Exception {
        String args = call(name).args;
        String value = args.substring(0, args.lastIndexOf(','));
        assertEquals(args, value.length() + "", args.substring(args.lastIndexOf(',') + 1));
        return value;
    }

    @Test
    public void signInThenGettersAndCipherReachNativeCode() throws Exception {
        new NativeGame().signInNewPlayer(server.url() + "/gmc2");
        JsonObject signIn = json(call("nativeSignIn"));
        assertTrue(flag(call("nativeSignIn")));
        assertEquals(0, signIn.getAsJsonObject("result").get("code").getAsInt());
        assertEquals("", signIn.getAsJsonObject("channelIds").get("GooglePlus").getAsString());
        assertEquals(5, signIn.getAsJsonObject("channelIds").size());

        Session session = Session.getInstance();
        N2ZalvovanSSession.JgetPlayerId();
        N2ZalvovanSSession.JgetGameToken();
        N2ZalvovanSSession.JgetCountryCode();
        N2ZalvovanSSession.JgetJoinedCountryCode();
        N2ZalvovanSSession.JgetIPAddress();
        N2ZalvovanSSession.JgetRegion();
        N2ZalvovanSSession.JgetChannelId("GooglePlus");
        assertEquals(session.getPlayerID(), value("nativeGetPlayerId"));
        assertEquals(session.getGameToken(), value("nativeGetGameToken"));
        assertEquals("KR", value("nativeGetCountryCode"));
        assertEquals("KR", value("nativeGetJoinedCountryCode"));
        assertEquals("127.0.0.1", value("nativeGetIPAddress"));
        assertEquals("APAC", value("nativeGetRegion"));
        assertEquals("", value("nativeGetChannelId"));

        N2ZalvovanSSession.JgetAES128Encrypt("marble");
        String encrypted = value("nativeGetAES128Encrypt");
        N2ZalvovanSSession.JgetAES128Decrypt(encrypted);
        assertEquals("marble", value("nativeGetAES128Decrypt"));
        N2ZalvovanSSession.JgetCipherInfo(1);
        Cipher cipher = session.getCipherData(CipherType.AES_128_CBC);
        String key = cipher.getSecretKey();
        String iv = cipher.getAESInitialVector();
        assertEquals("1," + key + "," + key.length() + "," + iv + "," + iv.length(), call("nativeGetCipherInfo").args);
        N2ZalvovanSSession.JgetCipherInfo(0);
        String rc4 = session.getCipherData(CipherType.RC4_40).getSecretKey();
        NativeGame.await(() -> ("0," + rc4 + "," + rc4.length() + ",,0").equals(NativeCalls.last("nativeGetCipherInfo").args));
    }

    @Test
    public void anOtpIssuedToOnePlayerCopiesItToAnotherDevice() throws Exception {
        new NativeGame().signInNewPlayer(server.url() + "/gmc2");
        String first = Session.getInstance().getPlayerID();
        N2ZalvovanSSession.JissueOTP();
        JsonObject issued = json(call("nativeIssueOTP"));
        String otp = issued.get("OTP").getAsString();

        N2ZalvovanSSession.JresetSession();
        N2ZalvovanSSession.JSignIn();
        NativeGame.await(() -> NativeCalls.all().stream().filter(c -> c.name.equals("nativeSignIn")).count() == 2);
        String encrypted = Session.getInstance().getCipherData(CipherType.AES_128_CBC).encrypt(otp);
        N2ZalvovanSSession.JrequestOTPInfo(encrypted);
        assertEquals(first, json(call("nativeRequestOTPInfo")).getAsJsonObject("OTPInfo").get("playerID").getAsString());
        N2ZalvovanSSession.JcopyPlayerIDWithOTP(encrypted);
        assertTrue(flag(call("nativeCopyPlayerIDWithOTP")));
        assertEquals(first, Session.getInstance().getPlayerID());
    }

    @Test
    public void aChannelOfAnotherPlayerOffersOptionsAndAReconnectResultDisconnectsGooglePlus() throws Exception {
        GoogleStandIn.account = new GoogleStandIn.Person("g100", "Ann", null);
        new NativeGame().signInNewPlayer(server.url() + "/gmc2");
        N2ZalvovanSSession.JconnectToChannel("GooglePlus");
        assertEquals("g100", json(call("nativeConnectToChannel")).getAsJsonObject("channelIds").get("GooglePlus").getAsString());
        String ann = Session.getInstance().getPlayerID();

        NativeCalls.clear();
        N2ZalvovanSSession.JresetSession();
        N2ZalvovanSSession.JSignIn();
        call("nativeSignIn");
        GooglePlusImpl.getInstance().signOut(null);
        N2ZalvovanSSession.JconnectToChannel("GooglePlus");
        JsonObject connect = json(call("nativeConnectToChannel"));
        assertFalse(flag(call("nativeConnectToChannel")));
        assertEquals(327682, connect.getAsJsonObject("result").get("code").getAsInt());
        JsonObject load = connect.getAsJsonObject("connectOptions").getAsJsonObject("0");
        assertEquals("LOAD_CHANNEL_CONNECTION", load.get("type").getAsString());
        assertEquals(ann, load.get("playerID").getAsString());

        N2ZalvovanSSession.JselectChannelConnectOption(0);
        assertTrue(flag(call("nativeSelectChannelConnectOptionListener")));
        assertEquals(ann, Session.getInstance().getPlayerID());

        // The leaderboard screen AchievementManager opened answers "reconnect required".
        N2ZalvovanSManager.getInstance().onActivityResult(59002, 10001, null);
        assertTrue(flag(call("nativeDisconnectFromChannel")));
        assertNull(Session.getInstance().getChannelID("GooglePlus"));
    }

    @Test
    public void withoutASessionTheCallsAnswerNothingAndAFailedOrUnknownRequestAnswersItsError() throws Exception {
        new NativeGame();
        N2ZalvovanSCommon.getInstance().setSession(null);
        N2ZalvovanSSession.JSignIn();
        N2ZalvovanSSession.JgetPlayerId();
        N2ZalvovanSSession.JconnectToChannel("GooglePlus");
        N2ZalvovanSSession.JissueOTP();
        NativeGame.await(() -> true);
        assertTrue(NativeCalls.all().isEmpty());

        LocalServer down = LocalServer.start(0);
        down.stop();
        new NativeGame().signInNewPlayer(down.url() + "/gmc2");
        JsonObject signIn = json(call("nativeSignIn"));
        assertFalse(flag(call("nativeSignIn")));
        assertEquals(65538, signIn.getAsJsonObject("result").get("code").getAsInt());
        assertEquals(0, signIn.getAsJsonObject("channelIds").size());

        N2ZalvovanSConfiguration.JsetGMC2Url(server.url() + "/gmc2");
        N2ZalvovanSSession.JSignIn();
        NativeGame.await(() -> Session.getInstance().getPlayerID() != null);
        N2ZalvovanSSession.JconnectToChannel("NoSuchChannel");
        JsonObject unknown = json(call("nativeConnectToChannel"));
        assertFalse(flag(call("nativeConnectToChannel")));
        assertEquals(196610, unknown.getAsJsonObject("result").get("code").getAsInt());
    }
}
