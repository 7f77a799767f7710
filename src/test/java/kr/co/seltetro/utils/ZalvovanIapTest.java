package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alberex.momatr.StartedGame;
import com.android.billingclient.api.StandInPlayStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void paidPurchaseReachesTheGameAndIsConsumed() throws Exception {
        StandInPlayStore.setPays(true);
        ZalvovanIap.SetZone("real");
        ZalvovanIap.OnPurchaseListener("U1", "zalvovan", reserve(301, "momatr.gem.100"));
        JSONObject bought = new JSONObject(StartedGame.call("NativePurchases").args);
        assertEquals("momatr.gem.100", bought.getString("productID"));
        assertEquals(301, bought.getLong("transactionID"));
        assertEquals("com.alberex.momatr", new JSONObject(bought.getString("purchaseData")).getString("applicationId"));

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
