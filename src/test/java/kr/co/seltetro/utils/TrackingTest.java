package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alberex.achievement.AchievementManager;
import com.alberex.momatr.StartedGame;
import com.alberex.momatr.WizzoManager;
import com.zalvovan.googleplus.GooglePlusImpl;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommon;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.AttributionStandIn;
import standin.GoogleStandIn;
import standin.LocalServer;

/** Attribution (Adjust, Tune), Play Games and analytics as the game drives them. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private StartedGame game;

    @Before
    public void setUp() throws Exception {
        game = StartedGame.launch();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    @Test
    public void adjustIsSetUpFromTheManifestAndTracksEvents() {
        assertEquals("standinadjust", AttributionStandIn.adjustToken);
        assertEquals("sandbox", AttributionStandIn.adjustEnvironment);

        AdjustSDK.TrackEvent("lvl10");
        AdjustSDK.TrackEvent("gem100", 2.5f);
        AdjustSDK.TrackEvent("");
        StartedGame.idle();
        assertEquals("[lvl10, gem100,2.5,KRW]", AttributionStandIn.adjustEvents.toString());
    }

    @Test
    public void tuneMeasuresSessionsWithTheManifestsKeys() throws Exception {
        MobileAppTracking.Init();
        StartedGame.await(() -> AttributionStandIn.tuneGoogleAdvertisingId != null);
        MobileAppTracking.OnResume();

        assertEquals("standin-advertiser", AttributionStandIn.tuneAdvertiserId);
        assertEquals("standin-conversion-key", AttributionStandIn.tuneConversionKey);
        assertEquals(1, AttributionStandIn.tuneSessions);
    }

    @Test
    public void playGamesShowsBoardsAndKeepsScoresAndAchievements() {
        GoogleStandIn.account = new GoogleStandIn.Person("g-1", "Player One", null);

        AchievementManager.showLeaderboard("lb_weekly");
        StartedGame.idle();
        ShadowActivity.IntentForResult board = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals(AchievementManager.REQUEST_LEADERBOARD, board.requestCode);
        AchievementManager.showAchievement();
        StartedGame.idle();
        assertEquals(AchievementManager.REQUEST_ACHIEVEMENTS, shadowOf(game.activity).getNextStartedActivityForResult().requestCode);

        AchievementManager.submitScore("lb_weekly", 1200);
        AchievementManager.updateAchievement("ach_first_win", 1, 1);
        AchievementManager.updateAchievement("ach_ten_wins", 4, 10);
        assertEquals(Long.valueOf(1200), GoogleStandIn.scores.get("lb_weekly"));
        assertEquals(Integer.valueOf(-1), GoogleStandIn.achievements.get("ach_first_win"));
        assertEquals(Integer.valueOf(4), GoogleStandIn.achievements.get("ach_ten_wins"));
    }

    @Test
    public void playGamesEventsGoThroughTheChannelWhichAReconnectResultDrops() throws Exception {
        GoogleStandIn.account = new GoogleStandIn.Person("g-1", "Player One", null);
        N2ZalvovanSConfiguration.JsetGMC2Url(game.server.url() + "/gmc2");
        N2ZalvovanSConfiguration.JsetGameCode("momatr");
        N2ZalvovanSSession.JcreateSession();
        StartedGame.call("nativeCreateSession");
        N2ZalvovanSSession.JSignIn();
        StartedGame.call("nativeSignIn");
        N2ZalvovanSSession.JconnectToChannel("GooglePlus");
        assertTrue(StartedGame.call("nativeConnectToChannel").args.startsWith("true,"));

        GpgEventTracking.gpg_init();
        GpgEventTracking.gpg_submitEvent("evt_stage_clear");
        StartedGame.idle();
        assertEquals(Long.valueOf(1), GoogleStandIn.events.get("evt_stage_clear"));

        AchievementManager.showLeaderboard("lb_weekly");
        StartedGame.idle();
        Intent board = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        shadowOf(game.activity).receiveResult(board, N2ZalvovanSCommon.getInstance().getGoogleResultReconnect(), null);
        assertTrue(StartedGame.call("nativeDisconnectFromChannel").args.startsWith("true,"));
        GooglePlusImpl.getInstance().signOut(null);
    }

    @Test
    public void gameActionsGoToAnalyticsWhenTheAppPauses() throws Exception {
        WizzoManager.trackAction("stage_clear");
        game.controller.pause();
        StartedGame.await(() -> posted(game.server).contains("\"action\":\"stage_clear\""));
        assertTrue(posted(game.server).contains("\"campaign\":\"wizzo\""));
    }

    private static String posted(LocalServer server) {
        StringBuilder bodies = new StringBuilder();
        for (LocalServer.Request request : server.received("/syrira/events")) {
            bodies.append(request.body);
        }
        return bodies.toString();
    }
}
