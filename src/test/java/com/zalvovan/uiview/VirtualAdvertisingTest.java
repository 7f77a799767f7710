package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static com.zalvovan.uiview.ShopTesting.deepLink;
import static com.zalvovan.uiview.ShopTesting.platformLogs;
import static com.zalvovan.uiview.ShopTesting.started;
import static com.zalvovan.uiview.ShopTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import com.alberex.momatr.R;
import com.google.gson.JsonObject;
import com.zalvovan.Log;
import com.zalvovan.SessionTesting;
import com.zalvovan.UIView;
import com.zalvovan.uiview.virtualad.VirtualAdLoading;
import com.zalvovan.uiview.virtualad.VirtualAdModalView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VirtualAdvertisingTest {
    private static final String LANGUAGE = "language=en_US";

    private LocalServer server;
    private ShopTesting.Events events = new ShopTesting.Events();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        createSession(server);
        signInNewPlayer();
    }

    @After
    public void tearDown() {
        VirtualAdvertising.getInstance().onDestroy();
        SessionTesting.idle();
        SessionTesting.stop(server);
    }

    /** The ad dialog shown last. */
    private static Dialog adDialog() {
        Dialog ad = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof VirtualAdModalView) {
                ad = dialog;
            }
        }
        return ad;
    }

    /** Waits for the ad dialog to load the page and lets the page finish. */
    private static WebView adPage(String url) {
        await(() -> adDialog() != null
                && url.equals(shadowOf((WebView) adDialog().findViewById(R.id.nm_virtual_ad_webview)).getLastLoadedUrl()));
        WebView page = adDialog().findViewById(R.id.nm_virtual_ad_webview);
        ShopTesting.finish(page);
        return page;
    }

    @Test
    public void theFirstAdByPriorityStepsOnThroughTheGamesDeepLinkAndBuys() {
        UIView.show(VirtualAdvertising.VAD_BASE, events);
        // VA1 (priority 1, modal) wins over VA2 (priority 2), though the server lists it second
        WebView offer = adPage(server.url() + "/virtualad/offer?" + LANGUAGE);
        assertEquals("[opened]", events.heard.toString());
        await(() -> platformLogs(server, 102, 40).size() == 1);
        JsonObject impression = platformLogs(server, 102, 40).get(0);
        assertEquals("VA1", impression.get("PopupId").getAsString());
        assertEquals(1, impression.get("Step").getAsInt());

        // the next step comes back through nmmomatr://virtual.ad with its page, escapes kept
        String detail = server.url() + "/virtualad/detail?ref=a%26b";
        assertTrue(tap(offer, "virtualad://next?url=" + Uri.encode(detail)));
        Uri next = started("nmmomatr", "virtual.ad").getData();
        assertEquals("2", next.getQueryParameter("step"));
        deepLink(next.toString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof VirtualAdLoading);
        WebView detailPage = adPage(detail + "&" + LANGUAGE);
        assertFalse(loading.isShowing());

        assertTrue(tap(detailPage, "virtualad://click/purchase?itemId=momatr.gem.100"));
        Uri purchase = started("nmiapmomatr", "purchase").getData();
        assertEquals("momatr.gem.100", purchase.getQueryParameter("productCode"));
        assertEquals("C1", purchase.getQueryParameter("campaignId"));
        assertEquals("[opened, closed]", events.heard.toString());
        await(() -> platformLogs(server, 102, 41).size() == 1);
        assertEquals(2, platformLogs(server, 102, 41).get(0).get("Step").getAsInt());
    }

    @Test
    public void theGameStartingClosesTheAdWithItsCause() {
        UIView.show(VirtualAdvertising.VAD_BASE, events);
        adPage(server.url() + "/virtualad/offer?" + LANGUAGE);
        Dialog ad = adDialog();

        Log.sendGameLog(3, 1, "start", new HashMap<String, Object>());
        await(() -> !ad.isShowing());
        assertEquals("[opened, closed]", events.heard.toString());
        await(() -> platformLogs(server, 102, 43).size() == 1);
        assertEquals("start_game", platformLogs(server, 102, 43).get(0).get("Cause").getAsString());
    }
}
