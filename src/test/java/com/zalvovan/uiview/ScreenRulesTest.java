package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvovan.SessionTesting;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LocalServer;

/** What every screen does when it cannot open. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String show(int location) {
        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(location, events);
        return events.awaitLast("failed").all();
    }

    @Test
    public void withoutAnActivityTheScreensFail() {
        createSession(server);
        signInNewPlayer();
        ActivityManager.getInstance().setActivity(null);

        assertEquals("failed", show(Coupon.COUPON));
        assertEquals("failed", show(CustomerSupport.HOME));
        assertEquals("failed", show(GameReview.GAME_REVIEW));
        assertEquals("failed", show(TermsOfService.TERMS_OF_SERVICE));
        assertEquals("failed", show(SelfCertification.SELF_CERTIFICATION));
        ScreenTesting.Events events = new ScreenTesting.Events();
        CommonWebView.show(server.url() + "/screens/page/event", events);
        assertEquals("failed", events.all());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A GMC2 table without a screen's URL: that screen fails instead of opening. */
    @Test
    public void withoutItsUrlInGmc2AScreenFails() throws Exception {
        JsonObject table = JsonParser.parseString(LocalServer.data("sdk/gmc2/session.json").replace("${server}", server.url())).getAsJsonObject();
        for (String key : new String[]{"couponUrl", "consultUrl", "reviewInfoUrl", "selfCertificationUrl"}) {
            table.remove(key);
        }
        server.handle("/gmc2/session/", (exchange, request) -> LocalServer.respond(exchange, 200, "application/json", table.toString()));
        createSession(server);
        signInNewPlayer();

        assertEquals("failed", show(Coupon.COUPON));
        assertEquals("failed", show(CustomerSupport.FAQ));
        assertEquals("failed", show(GameReview.GAME_REVIEW));
        assertEquals("failed", show(SelfCertification.SELF_CERTIFICATION));
        SessionTesting.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
