package net.zalvovan.m.billing.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.StandInPlayStore;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game glue's calls on the Google Play store: purchase, remaining transactions, consume. */
@RunWith(RobolectricTestRunner.class)
public class IAPPurchaseTest {
    private BillingRun run;
    private Activity activity;
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        run = new BillingRun();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(IAP.createIAP(StoreType.GooglePlay, true));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static String reserve(long tid, String productId) {
        return "{\"resCode\":0,\"transactionId\":\"" + tid + "\",\"applicationId\":\"com.alberex.momatr\",\"productId\":\"" + productId + "\"}";
    }

    private Purchase buy(long tid, String productId) throws Exception {
        answers.clear();
        IAP.purchase(activity, new PurchaseData("U1", "zalvovan", reserve(tid, productId)), (result, purchase) -> answers.add(new Object[] {result, purchase}));
        BillingRun.await(() -> !answers.isEmpty());
        return (Purchase) answers.get(0)[1];
    }

    private List<Purchase> remain() throws Exception {
        List<List<Purchase>> lists = new ArrayList<>();
        IAP.getRemainTransactions(activity, (result, purchases) -> lists.add(purchases));
        BillingRun.await(() -> !lists.isEmpty());
        return lists.get(0);
    }

    @Test
    public void paidPurchaseReachesTheListenerWithTheStoreReceipt() throws Exception {
        StandInPlayStore.setPays(true);

        Purchase purchase = buy(123, "momatr.gem.100");

        assertTrue(((IAPResult) answers.get(0)[0]).isSuccess());
        assertEquals(123, purchase.getTransactionId());
        assertEquals("momatr.gem.100", purchase.getProductId());
        assertEquals("GooglePlay", purchase.getStoreType());
        assertEquals("com.alberex.momatr", purchase.getApplicationId());
        JSONObject receipt = new JSONObject(new String(Base64.decode(purchase.getPurchaseData(), Base64.DEFAULT)));
        assertFalse(receipt.getString("purchaseToken").isEmpty());
        assertEquals(purchase.getTransactionIdOnMarket(), receipt.getString("orderId"));
    }

    @Test
    public void unpaidOrInvalidPurchaseGivesNoPurchase() throws Exception {
        assertNull(buy(124, "momatr.gem.100"));
        assertEquals(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse(), ((IAPResult) answers.get(0)[0]).getResponse());

        StandInPlayStore.setPays(true);
        answers.clear();
        IAP.purchase(activity, new PurchaseData("U1", "zalvovan", "{\"resCode\":5}"), (result, purchase) -> answers.add(new Object[] {result, purchase}));
        BillingRun.await(() -> !answers.isEmpty());
        assertEquals(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), ((IAPResult) answers.get(0)[0]).getResponse());
        assertTrue(remain().isEmpty());
    }

    @Test
    public void consumeRemovesOnlyWhatTheServerConfirmed() throws Exception {
        StandInPlayStore.setPays(true);
        buy(201, "momatr.gem.100");
        buy(202, "momatr.gem.550");
        assertEquals(2, remain().size());

        List<IAPResult> consumed = new ArrayList<>();
        String verify = "{\"resCode\":0,\"results\":[{\"transactionId\":\"201\",\"result\":1},{\"transactionId\":\"202\",\"result\":0}]}";
        IAP.consumeItems(activity, new ConsumeData(true, verify), consumed::add);
        BillingRun.await(() -> !consumed.isEmpty());

        assertTrue(consumed.get(0).isSuccess());
        List<Purchase> left = remain();
        assertEquals(1, left.size());
        assertEquals(201, left.get(0).getTransactionId());
    }
}
