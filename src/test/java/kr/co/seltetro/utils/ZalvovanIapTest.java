package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.alberex.momatr.StartedGame;
import com.android.billingclient.api.StandInPlayStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.android.appstore.iap.StandInAppStore;

import net.zalvovan.m.billing.raven.impl.kr.NStoreIAP;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LocalServer;
import standin.NativeCalls;

/** The game's purchases through ZalvovanIap over the billing SDK's Google Play store. */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanIapTest {
    private StartedGame game;

    @Before
    public void setUp() throws Exception {
        game = StartedGame.launch();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    /** The game server's answer to reserving a product. */
    private static String reserve(long tid, String productId) {
        return "{\"resCode\":0,\"transactionId\":\"" + tid + "\",\"applicationId\":\"com.alberex.momatr\",\"productId\":\"" + productId + "\"}";
    }

    @Test
    public void paidPurchaseReachesTheGameAndAnalyticsAndIsConsumed() throws Exception {
        StandInPlayStore.setPays(true);
        StandInPlayStore.setPrice("momatr.gem.100", 4990000L, "USD");
        ZalvovanIap.SetZone("real");
        ZalvovanIap.OnPurchaseListener("U1", "zalvovan", reserve(301, "momatr.gem.100"));
        JSONObject bought = new JSONObject(StartedGame.call("NativePurchases").args);
        assertEquals("momatr.gem.100", bought.getString("productID"));
        assertEquals(301, bought.getLong("transactionID"));
        assertEquals("com.alberex.momatr", new JSONObject(bought.getString("purchaseData")).getString("applicationId"));
        assertEquals("4990000", bought.getString("amount"));
        assertEquals("USD", bought.getString("currencyCode"));

        ZalvovanIap.GetRemainTransactions();
        JSONArray remain = new JSONObject(StartedGame.call("NativeRemainTransactions").args).getJSONArray("purchase");
        assertEquals(1, remain.length());
        assertEquals(301, remain.getJSONObject(0).getLong("transactionID"));

        String verified = "{\"resCode\":0,\"results\":[{\"transactionId\":\"301\",\"result\":0}]}";
        ZalvovanIap.ConsumeItems(1, 301, verified, true);
        StartedGame.idle();
        NativeCalls.clear();
        ZalvovanIap.GetRemainTransactions();
        assertEquals("{\"purchase\":[]}", StartedGame.call("NativeRemainTransactions").args);

        // the consumed purchase goes to analytics with the store's price when the app pauses
        game.controller.pause();
        StartedGame.await(() -> trackedPurchase() != null);
        assertEquals(4.99, trackedPurchase().get("revenue").getAsDouble(), 0);
        assertEquals("USD", trackedPurchase().get("currency_code").getAsString());
    }

    @Test
    public void naverPurchaseConsumedByTheGameIsNotRemaining() throws Exception {
        // the store a billing link with storeType=NStore makes active (PayTransaction.createIAP)
        IAP.createIAP(StoreType.NStore, true);
        StandInAppStore.setPays(true);
        ZalvovanIap.OnPurchaseListener("U1", "zalvovan", reserve(33, "momatr.gem.100"));
        StartedGame.idle();
        Robolectric.buildActivity(NStoreIAP.class, shadowOf(game.activity).getNextStartedActivity()).create();
        assertEquals(33, new JSONObject(StartedGame.call("NativePurchases").args).getLong("transactionID"));

        // the store keeps its receipt as plain JSON, which this one's length makes no Base64 at all
        ZalvovanIap.ConsumeItems(1, 33, "{\"resCode\":0,\"results\":[{\"transactionId\":\"33\",\"result\":0}]}", true);
        StartedGame.idle();
        NativeCalls.clear();
        ZalvovanIap.GetRemainTransactions();
        assertEquals("{\"purchase\":[]}", StartedGame.call("NativeRemainTransactions").args);
    }

    private JsonObject trackedPurchase() {
        for (LocalServer.Request request : game.server.received("/syrira/events")) {
            for (JsonElement event : JsonParser.parseString(request.body).getAsJsonArray()) {
                if ("PURCHASE".equals(event.getAsJsonObject().get("type").getAsString()))
                    return event.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void unpaidPurchaseGivesTheGameAnErrorAndNothingToConsume() throws Exception {
        ZalvovanIap.OnPurchaseListener("U1", "zalvovan", reserve(302, "momatr.gem.100"));
        assertEquals("Purchase canceled", StartedGame.call("NativePurchasesError").args);
        assertNull(NativeCalls.last("NativePurchases"));

        ZalvovanIap.GetRemainTransactions();
        assertEquals("{\"purchase\":[]}", StartedGame.call("NativeRemainTransactions").args);
    }
}
