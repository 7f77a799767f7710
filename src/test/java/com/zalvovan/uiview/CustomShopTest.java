package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static com.zalvovan.uiview.ShopTesting.deepLink;
import static com.zalvovan.uiview.ShopTesting.platformLogs;
import static com.zalvovan.uiview.ShopTesting.started;
import static com.zalvovan.uiview.ShopTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.alberex.momatr.R;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CustomShopTest {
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
        server.stop();
    }

    private WebView openShop() {
        UIView.show(CustomShop.CUSTOM_SHOP, events);
        await(() -> events.heard.contains("opened"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.nm_customshop_webview);
    }

    @Test
    public void theShopGetsTheSkuListAndBuysThroughBillingWithImpressionsAndClicksLogged() {
        // sign-in asked billing for the SKU list, which billing keeps under the key it was given
        Uri skuList = started("nmiapmomatr", "skulist").getData();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(skuList.getQueryParameter("storedKey"), "[{\"productCode\":\"GEM_100\",\"dispAmount\":\"$0.99\"}]").commit();

        WebView page = openShop();
        String player = SessionImpl.getInstance().getPlayerID();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/customshop/momatr?language="));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&playerId=" + player + "&kindType=C"));
        ShopTesting.finish(page);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript()
                .startsWith("sessionStorage.setItem(\"SkuList\",\"[{\\\"productCode\\\":\\\"GEM_100\\\""));

        assertTrue(tap(page, "customshop://impress/shop?personId=P1&products=[\"GEM_100\"]"));
        assertTrue(tap(page, "customshop://click?personId=P1&productCode=GEM_100&patternCode=PT1&campaignId=C1"));
        Uri purchase = started("nmiapmomatr", "purchase").getData();
        assertEquals("GEM_100", purchase.getQueryParameter("productCode"));
        assertEquals("custom.shop/purchase", purchase.getQueryParameter("callbackUri"));

        deepLink("nmmomatr://custom.shop/purchase?resultCode=0&resultMsg=OK");
        assertEquals("javascript:purchaseResult('0')", shadowOf(page).getLastLoadedUrl());
        assertEquals("[opened, rewarded]", events.heard.toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.nm_customshop_close_button).performClick();
        assertEquals("[opened, rewarded, closed]", events.heard.toString());
        await(() -> platformLogs(server, 102, 53).size() == 1);
        assertEquals("[\"GEM_100\"]", platformLogs(server, 102, 50).get(0).get("Products").getAsString());
        assertEquals("PT1", platformLogs(server, 102, 52).get(0).get("PatternCode").getAsString());
    }

    @Test
    public void aFailedPurchaseShowsAnAlertWithItsCodeAndNoReward() {
        openShop();
        deepLink("nmmomatr://custom.shop/purchase?resultCode=2&resultMsg=cancelled");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The purchase failed.(2)", shadowOf(alert).getMessage().toString());
        assertEquals("[opened]", events.heard.toString());
    }

    @Test
    public void theBadgeCountsTheShopItemsNotSeenSinceTheLastVisit() {
        List<Integer> counts = new ArrayList<>();
        CustomShop.requestBadgeCount((result, count) -> counts.add(result.isSuccess() ? count : -1));
        assertEquals("custom.shop/badge", started("nmiapmomatr", "skuids").getData().getQueryParameter("callbackUri"));
        deepLink("nmmomatr://custom.shop/badge?resultCode=0&resultMsg=OK&ids=GEM_100,GEM_500");
        assertEquals("[2]", counts.toString());

        tap(openShop(), "customshop://impress/shop?personId=P1");
        CustomShop.requestBadgeCount((result, count) -> counts.add(result.isSuccess() ? count : -1));
        assertEquals("[2, 0]", counts.toString());
    }
}
