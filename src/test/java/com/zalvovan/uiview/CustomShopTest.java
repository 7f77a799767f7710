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
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.alberex.momatr.R;
import com.android.billingclient.api.StandInPlayStore;
import com.zalvovan.SessionTesting;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;

import net.zalvovan.m.billing.raven.BillingRun;
import net.zalvovan.m.billing.raven.pay.proxy.DeepLinkProxy;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomShopTest {
    private BillingRun billing;
    private ShopTesting.Events events = new ShopTesting.Events();
    private Dialog shop;

    @Before
    public void setUp() throws Exception {
        billing = new BillingRun();
        createSession(billing.server);
        signInNewPlayer();
    }

    @After
    public void tearDown() {
        CustomShop.getInstance().onDestroy();
        SessionTesting.idle();
        billing.stop();
    }

    private WebView openShop() {
        UIView.show(CustomShop.CUSTOM_SHOP, events);
        await(() -> events.heard.contains("opened"));
        shop = ShadowDialog.getLatestDialog();
        return shop.findViewById(R.id.nm_customshop_webview);
    }

    /** Billing takes the app's nmiap link and answers it on the link's callback, as the system routes them. */
    private void billingAnswers(String host) {
        Intent link = started("nmiapmomatr", host);
        Robolectric.buildActivity(DeepLinkProxy.class, link).setup();
        List<Intent> answer = new ArrayList<>();
        await(() -> {
            Intent next = started("nmmomatr", link.getData().getQueryParameter("callbackUri").split("/")[0]);
            if (next != null) {
                answer.add(next);
            }
            return !answer.isEmpty();
        });
        deepLink(answer.get(0).getData().toString());
    }

    @Test
    public void theShopGetsTheSkuListAndBuysThroughBillingWithImpressionsAndClicksLogged() {
        // sign-in asked billing for the SKU list, which the shop page gets in its session storage
        Robolectric.buildActivity(DeepLinkProxy.class, started("nmiapmomatr", "skulist")).setup();
        await(() -> PreferenceManager.getDefaultSharedPreferences(billing.app).getString("NMSkuList", null) != null);

        WebView page = openShop();
        String player = SessionImpl.getInstance().getPlayerID();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(billing.server.url() + "/customshop/momatr?language="));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&playerId=" + player + "&kindType=C"));
        ShopTesting.finish(page);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript()
                .startsWith("sessionStorage.setItem(\"SkuList\",\"[{\\\"productCode\\\":\\\"momatr.gem.100\\\""));

        assertTrue(tap(page, "customshop://impress/shop?personId=P1&products=[\"momatr.gem.100\"]"));
        StandInPlayStore.setPays(true);
        assertTrue(tap(page, "customshop://click?personId=P1&productCode=momatr.gem.100&patternCode=PT1&campaignId=C1"));
        billingAnswers("purchase");
        assertEquals("javascript:purchaseResult('0')", shadowOf(page).getLastLoadedUrl());
        assertEquals("[opened, rewarded]", events.heard.toString());

        shop.findViewById(R.id.nm_customshop_close_button).performClick();
        await(() -> events.heard.contains("closed"));
        assertEquals("[opened, rewarded, closed]", events.heard.toString());
        await(() -> platformLogs(billing.server, 102, 53).size() == 1);
        assertEquals("[\"momatr.gem.100\"]", platformLogs(billing.server, 102, 50).get(0).get("Products").getAsString());
        assertEquals("PT1", platformLogs(billing.server, 102, 52).get(0).get("PatternCode").getAsString());
    }

    @Test
    public void aPurchaseTheStoreDidNotPayShowsAnAlertWithItsCodeAndNoReward() {
        WebView page = openShop();
        tap(page, "customshop://click?personId=P1&productCode=momatr.gem.100&patternCode=PT1&campaignId=C1");
        billingAnswers("purchase");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The purchase failed.(" + IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse() + ")",
                shadowOf(alert).getMessage().toString());
        assertEquals("[opened]", events.heard.toString());
    }

    @Test
    public void theBadgeCountsTheShopItemsNotSeenSinceTheLastVisit() {
        List<Integer> counts = new ArrayList<>();
        CustomShop.requestBadgeCount((result, count) -> counts.add(result.isSuccess() ? count : -1));
        billingAnswers("skuids");
        assertEquals("[2]", counts.toString());

        tap(openShop(), "customshop://impress/shop?personId=P1");
        CustomShop.requestBadgeCount((result, count) -> counts.add(result.isSuccess() ? count : -1));
        assertEquals("[2, 0]", counts.toString());
    }
}
