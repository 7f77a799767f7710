package net.zalvovan.m.billing.raven.pay.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.alberex.momatr.StartedGame;
import com.android.billingclient.api.StandInPlayStore;

import java.util.ArrayList;
import java.util.List;

import kr.co.seltetro.utils.ZalvovanIap;

import net.zalvovan.m.billing.raven.BillingRun;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseStartData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import standin.NativeCalls;

/** The web shops' billing deep links nmiap<gameCode>://purchase|skulist|skuids, as the shops send them. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkProxyTest {
    private BillingRun run;

    @Before
    public void setUp() throws Exception {
        run = new BillingRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Opens the link and waits for the redirect DeepLinkProxy sends back to the caller. */
    private Uri open(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Robolectric.buildActivity(DeepLinkProxy.class, intent).setup();
        ShadowApplication app = shadowOf(run.app);
        List<Intent> redirects = new ArrayList<>();
        BillingRun.await(() -> {
            Intent next = app.getNextStartedActivity();
            if (next != null)
                redirects.add(next);
            return !redirects.isEmpty();
        });
        return redirects.get(0).getData();
    }

    private static String purchaseLink(String productCode) {
        return "nmiapmomatr://purchase?storeType=GooglePlay&gameCode=momatr&productCode=" + productCode
                + "&playerId=U1&campaignId=c1&callbackUri=custom.shop/purchase";
    }

    @Test
    public void purchaseRegistersBuysVerifiesConsumesAndRedirects() throws Exception {
        StandInPlayStore.setPays(true);

        Uri redirect = open(purchaseLink("momatr.gem.100"));

        assertEquals("nmmomatr://custom.shop/purchase", redirect.buildUpon().clearQuery().build().toString());
        assertEquals("0", redirect.getQueryParameter("resultCode"));
        assertEquals(1, run.server.received("/billing/v1/regist").size());
        assertTrue(run.server.received("/billing/v1/verify").get(0).body.contains("momatr.gem.100"));
        List<List<?>> owned = new ArrayList<>();
        IAP.getRemainTransactions(run.app, (result, purchases) -> owned.add(purchases));
        BillingRun.await(() -> !owned.isEmpty());
        assertTrue(owned.get(0).isEmpty());
    }

    @Test
    public void testStoreLinkOutsideTheDevZoneIsRefusedAndTheGamesPurchaseStaysUnpaid() throws Exception {
        StartedGame game = StartedGame.launch();
        try {
            Uri redirect = open(purchaseLink("momatr.gem.100").replace("storeType=GooglePlay", "storeType=dummy"));

            assertNotEquals("0", redirect.getQueryParameter("resultCode"));
            ZalvovanIap.OnPurchaseListener("U1", "zalvovan",
                    "{\"resCode\":0,\"transactionId\":\"303\",\"applicationId\":\"com.alberex.momatr\",\"productId\":\"momatr.gem.100\"}");
            StartedGame.idle();
            assertNull(NativeCalls.last("NativePurchases"));
        } finally {
            game.stop();
        }
    }

    @Test
    public void verifyErrorSettledByTheRetryCountsAsPaid() throws Exception {
        StandInPlayStore.setPays(true);
        standin.BillingEndpoints.refuseVerifies(1);

        Uri redirect = open(purchaseLink("momatr.gem.100"));

        assertEquals("0", redirect.getQueryParameter("resultCode"));
        assertEquals(2, run.server.received("/billing/v1/verify").size());
    }

    @Test
    public void unpaidPurchaseRedirectsTheCancel() throws Exception {
        Uri redirect = open(purchaseLink("momatr.gem.100"));

        assertEquals(String.valueOf(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse()), redirect.getQueryParameter("resultCode"));
        assertTrue(run.server.received("/billing/v1/verify").isEmpty());
    }

    @Test
    public void purchaseProvidedByTheGameGoesToTheStartListenerAndTheCaller() throws Exception {
        List<PurchaseStartData> started = new ArrayList<>();
        IAP.setStartPurchaseListener(started::add);

        Uri redirect = open(purchaseLink("momatr.pass.web"));

        assertEquals(1, started.size());
        assertEquals("momatr.pass.web", started.get(0).getItemId());
        assertEquals("c1", new JSONObject(started.get(0).getReserved()).getString("campaignId"));
        assertEquals(String.valueOf(IAPResult.IAPResponse.GAME_CALLBACK.getResponse()), redirect.getQueryParameter("resultCode"));
        assertNotNull(redirect.getQueryParameter("transactionData"));
    }

    @Test
    public void skuListIsStoredUnderTheKeyTheShopsRead() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("nmiapmomatr://skulist?storeType=GooglePlay&gameCode=momatr&playerId=U1&storedKey=NMSkuList"));
        Robolectric.buildActivity(DeepLinkProxy.class, intent).setup();

        BillingRun.await(() -> PreferenceManager.getDefaultSharedPreferences(run.app).getString("NMSkuList", null) != null);
        JSONArray skus = new JSONArray(PreferenceManager.getDefaultSharedPreferences(run.app).getString("NMSkuList", null));
        assertEquals(3, skus.length());
        assertEquals("momatr.gem.100", skus.getJSONObject(0).getString("productCode"));
        assertEquals("$0.99", skus.getJSONObject(0).getString("dispAmount"));
    }

    @Test
    public void skuIdsComeBackOnTheCallback() throws Exception {
        Uri redirect = open("nmiapmomatr://skuids?storeType=GooglePlay&gameCode=momatr&playerId=U1&callbackUri=custom.shop/badge");

        assertEquals("0", redirect.getQueryParameter("resultCode"));
        assertEquals("momatr.package.start,momatr.package.weekly", redirect.getQueryParameter("ids"));
        assertEquals("nmmomatr://custom.shop/badge", redirect.buildUpon().clearQuery().build().toString());
    }
}
