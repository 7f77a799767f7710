package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static com.zalvovan.uiview.ShopTesting.awaitNative;
import static com.zalvovan.uiview.ShopTesting.deepLink;
import static com.zalvovan.uiview.ShopTesting.platformLogs;
import static com.zalvovan.uiview.ShopTesting.started;
import static com.zalvovan.uiview.ShopTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alberex.momatr.R;
import com.google.gson.JsonObject;
import com.zalvovan.SessionTesting;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSUiView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        activity = createSession(server);
    }

    @After
    public void tearDown() {
        Promotion.setViewConfiguration(null);
        Promotion.getInstance().onDestroy();
        SessionTesting.idle();
        SessionTesting.stop(server);
    }

    private Dialog show(int location, ShopTesting.Events events) {
        UIView.show(location, events);
        await(() -> !events.heard.isEmpty());
        return ShadowDialog.getLatestDialog();
    }

    private static WebView page(Dialog dialog) {
        return (WebView) ((FrameLayout) dialog.findViewById(R.id.nm_promotion_framelayout)).getChildAt(0);
    }

    /** The history the app posted with its last request for promotions. */
    private String postedHistory() {
        List<LocalServer.Request> requests = server.received("/promotion/info/v5/marblePop");
        String body = requests.get(requests.size() - 1).body;
        for (String field : body.split("&")) {
            if (field.startsWith("history=")) {
                return URLDecoder.decode(field.substring("history=".length()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    @Test
    public void theGamesEventPromotionsShowPageByPageWithPurchaseNotTodayAndCloseLogs() {
        signInNewPlayer();
        ShopTesting.startBridges(activity);
        N2ZalvovanSUiView.JsetPromotionConfigration("{\"useImmersiveSticky\":\"NONE\",\"useNotShowToday\":true}");
        N2ZalvovanSUiView.JdisplayPromotionView(2);
        awaitNative("nativeUiViewPromotion", "0," + Promotion.EVENT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = page(dialog);
        assertEquals(server.url() + "/promotion/event", shadowOf(page).getLastLoadedUrl());

        // a purchase goes to billing and its result comes back to the page
        assertTrue(tap(page, "nmiapmomatr://purchase?productCode=momatr.gem.100&callbackUri=promotion/purchaseResult"));
        assertNotNull(started("nmiapmomatr", "purchase"));
        deepLink("nmmomatr://promotion/purchaseResult?resultCode=0&resultMsg=OK&productCode=momatr.gem.100");
        assertEquals("javascript:purchaseResult('0','OK','momatr.gem.100')", shadowOf(page).getLastLoadedUrl());

        dialog.findViewById(R.id.nm_promotion_checkbox).performClick();
        dialog.findViewById(R.id.nm_promotion_closebutton).performClick();
        assertEquals(server.url() + "/promotion/sale", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(R.id.nm_promotion_closebutton).performClick();
        awaitNative("nativeUiViewPromotion", "1," + Promotion.EVENT);

        await(() -> platformLogs(server, 102, 2).size() == 2);
        // the two logs go out in separate requests, which may arrive in either order
        List<JsonObject> closes = platformLogs(server, 102, 2);
        closes.sort(Comparator.comparingInt(log -> log.get("Seq").getAsInt()));
        JsonObject first = closes.get(0);
        assertEquals(Promotion.EVENT, first.get("Location").getAsInt());
        assertEquals(102, first.get("Seq").getAsInt());
        assertEquals(8, first.get("csId").getAsInt());
        assertEquals(103, closes.get(1).get("Seq").getAsInt());

        // not today: the event page is left out until tomorrow
        N2ZalvovanSUiView.JdisplayPromotionView(2);
        awaitNative("nativeUiViewPromotion", "0," + Promotion.EVENT);
        assertEquals(server.url() + "/promotion/sale", shadowOf(page(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
    }

    @Test
    public void theMainPromotionWaitsForMoreSignInsThanTheSkipCount() {
        signInNewPlayer();
        ShopTesting.Events events = new ShopTesting.Events();
        show(Promotion.MAIN, events);
        assertEquals("[failed]", events.heard.toString());
        assertTrue(server.received("/promotion/info/v5/marblePop").isEmpty());

        // a loaded channel player skips past the count (skipCount 3 in GMC2)
        SessionImpl.getInstance().updateSession(SessionImpl.UPDATE_LOADED_CHANNEL_PLAYER);
        ShopTesting.Events later = new ShopTesting.Events();
        Dialog dialog = show(Promotion.MAIN, later);
        assertEquals("[opened]", later.heard.toString());
        assertEquals(server.url() + "/promotion/welcome", shadowOf(page(dialog)).getLastLoadedUrl());
    }

    @Test
    public void historyOfPromotionsEndedOverThirtyDaysAgoIsDroppedAtSignIn() {
        SessionTesting.signIn();
        ShopTesting.awaitRequests();
        String player = SessionImpl.getInstance().getPlayerID();
        PromotionDataManager.setOpenHistory(ActivityManager.getInstance().getApplicationContext(), player, "{\"90\":[1500000000000]}");

        SessionTesting.signIn();
        ShopTesting.Events events = new ShopTesting.Events();
        show(Promotion.ETC, events);
        assertEquals("[opened]", events.heard.toString());
        assertEquals("[]", postedHistory());
    }

    @Test
    public void theServerLeavesOutWhatThePostedHistoryShowsWasSeenEnough() {
        signInNewPlayer();
        ShopTesting.Events events = new ShopTesting.Events();
        Dialog dialog = show(Promotion.ETC, events);
        assertEquals(server.url() + "/promotion/once", shadowOf(page(dialog)).getLastLoadedUrl());
        dialog.findViewById(R.id.nm_promotion_closebutton).performClick();

        ShopTesting.Events again = new ShopTesting.Events();
        show(Promotion.ETC, again);
        assertEquals("[failed]", again.heard.toString());
        assertTrue(postedHistory().startsWith("[{\"seq\":104,\"dates\":["));
    }
}
