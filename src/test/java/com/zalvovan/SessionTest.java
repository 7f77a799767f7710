package com.zalvovan;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signIn;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.everynetmarble.EveryZalvovanDataManager;
import com.zalvovan.storage.ChannelDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
    }

    @After
    public void tearDown() {
        SessionTesting.stop(server);
    }

    @Test
    public void createSessionReadsTheGmc2ConstantsThenRunsTheQueuedWork() {
        Configuration.setGameCode(SessionTesting.GAME_CODE);
        Configuration.setGMC2Url(server.url() + "/gmc2");
        assertFalse(Session.createSession(null));
        assertTrue(Session.createSession(Robolectric.buildActivity(Activity.class).setup().get()));

        SessionImpl session = SessionImpl.getInstance();
        assertEquals(SessionStatus.INITIALIZING, session.getStatus());
        AtomicReference<SessionStatus> statusSeen = new AtomicReference<>();
        session.getQueue().add(() -> statusSeen.set(session.getStatus()));
        assertEquals(SessionStatus.INITIALIZED, await(statusSeen));

        assertTrue(server.received("/gmc2/session").get(0).query.contains("gameCode=momatr"));
        assertEquals(server.url() + "/auth", session.getUrl("authUrl"));
        assertEquals("KR", Session.getInstance().getCountryCode());
        assertEquals("APAC", Session.getInstance().getRegion());
        Cipher cipher = Session.getInstance().getCipherData(CipherType.AES_128_CBC);
        assertEquals("marble", cipher.decrypt(cipher.encrypt("marble")));
    }

    @Test
    public void aFailedGmc2ReadFailsTheQueuedSignInAndIsTriedAgain() throws Exception {
        LocalServer down = LocalServer.start(0);
        down.stop();
        createSession(down);
        assertEquals(SessionStatus.NONE, SessionImpl.getInstance().getStatus());

        Result result = signIn();
        assertEquals(65538, result.getCode());
        assertEquals(SessionStatus.NONE, SessionImpl.getInstance().getStatus());

        Configuration.setGMC2Url(server.url() + "/gmc2");
        assertTrue(signIn().isSuccess());
    }

    @Test
    public void signInKeepsThePlayerForTheNextSignInUntilTheSessionIsReset() {
        Activity activity = createSession(server);
        assertTrue(signInNewPlayer().isSuccess());
        Session session = Session.getInstance();
        String playerID = session.getPlayerID();
        String gameToken = session.getGameToken();
        assertNotNull(playerID);
        assertEquals(playerID, activity.getSharedPreferences("ZalvovanS.Auth", Context.MODE_PRIVATE).getString("ZalvovanS.PlayerID", null));
        assertEquals("KR", session.getJoinedCountryCode());
        assertEquals("127.0.0.1", session.getIPAddress());

        assertTrue(signIn().isSuccess());
        assertEquals(playerID, session.getPlayerID());
        assertNotEquals(gameToken, session.getGameToken());

        session.resetSession();
        assertNull(session.getPlayerID());
        assertTrue(signIn().isSuccess());
        assertNotEquals(playerID, session.getPlayerID());
    }

    @Test
    public void signInLetsEachConnectedChannelSignInAgainBeforeItAnswers() {
        createSession(server);
        assertTrue(signInNewPlayer().isSuccess());
        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelDataManager.setConnectedChannelID(context, "ZalvovanPC", "200001");
        ChannelDataManager.setConnectedChannelID(context, "EveryZalvovan", "200002");
        EveryZalvovanDataManager.setPersistentToken(context, null);

        List<String> channels = new ArrayList<>();
        Session.getInstance().setChannelSignInListener((result, channel) -> channels.add(channel + ":" + result.getCode()));
        assertTrue(signIn().isSuccess());

        assertTrue(channels.contains("ZalvovanPC:0"));
        // Without a persistent token EveryZalvovan still answers.
        assertTrue(channels.contains("EveryZalvovan:131074"));
        assertEquals(2, channels.size());
        Session.getInstance().setChannelSignInListener(null);
        Session.getInstance().resetSession();
    }

    @Test
    public void anOtpMovesItsPlayerToAnotherDevice() {
        createSession(server);
        Session session = Session.getInstance();
        assertTrue(signInNewPlayer().isSuccess());
        String first = session.getPlayerID();
        AtomicReference<String> otp = new AtomicReference<>();
        session.issueOTP((result, issued, histories) -> otp.set(issued));
        await(otp);

        assertTrue(signInNewPlayer().isSuccess());
        Cipher cipher = session.getCipherData(CipherType.AES_128_CBC);
        AtomicReference<Session.OTPInfo> info = new AtomicReference<>();
        session.requestOTPInfo(cipher.encrypt(otp.get()), (result, otpInfo, restrict) -> info.set(otpInfo));
        assertEquals(first, await(info).playerID);

        AtomicReference<Session.RestrictOTPInput> wrong = new AtomicReference<>();
        session.copyPlayerIDWithOTP(cipher.encrypt("not an otp"), (result, restrict) -> wrong.set(restrict));
        assertEquals(1, await(wrong).failCount);

        AtomicReference<Result> copied = new AtomicReference<>();
        session.copyPlayerIDWithOTP(cipher.encrypt(otp.get()), (result, restrict) -> copied.set(result));
        assertTrue(await(copied).isSuccess());
        assertEquals(first, session.getPlayerID());

        AtomicReference<List<Session.OTPAuthenticationHistory>> histories = new AtomicReference<>();
        session.issueOTP((result, issued, list) -> histories.set(list));
        assertEquals(SessionImpl.getInstance().getDeviceKey(), await(histories).get(0).deviceKey);
    }

    @Test
    public void channelsAndOtpNeedASignedInSession() {
        createSession(server);
        Session.getInstance().resetSession();
        AtomicReference<Result> connect = new AtomicReference<>();
        Session.getInstance().connectToChannel("ZalvovanPC", (result, options) -> connect.set(result));
        assertEquals(196609, await(connect).getCode());
        AtomicReference<Result> issue = new AtomicReference<>();
        Session.getInstance().issueOTP((result, otp, histories) -> issue.set(result));
        assertEquals(196609, await(issue).getCode());

        assertTrue(signIn().isSuccess());
        AtomicReference<Result> unknown = new AtomicReference<>();
        Session.getInstance().connectToChannel("NoSuchChannel", (result, options) -> unknown.set(result));
        assertEquals(196610, await(unknown).getCode());
    }
}
