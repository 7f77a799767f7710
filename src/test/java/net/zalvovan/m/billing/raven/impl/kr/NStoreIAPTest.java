package net.zalvovan.m.billing.raven.impl.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.naver.android.appstore.iap.StandInAppStore;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.BillingRun;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The NAVER store: purchase through its own activity, then remaining transactions and consume. */
@RunWith(RobolectricTestRunner.class)
public class NStoreIAPTest {
    private BillingRun run;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        run = new BillingRun();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(IAP.createIAP(StoreType.NStore, true));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private Object[] buy(long tid) throws Exception {
        List<Object[]> answers = new ArrayList<>();
        String reserve = "{\"resCode\":0,\"transactionId\":\"" + tid + "\",\"applicationId\":\"com.alberex.momatr\",\"productId\":\"momatr.gem.100\"}";
        IAP.purchase(game, new PurchaseData("U1", "zalvovan", reserve), (result, purchase) -> answers.add(new Object[] {result, purchase}));
        Intent storeScreen = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(NStoreIAP.class, storeScreen).create();
        BillingRun.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void paidPurchaseIsListedUntilConsumed() throws Exception {
        Object[] cancelled = buy(401);
        assertEquals(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse(), ((IAPResult) cancelled[0]).getResponse());
        assertNull(cancelled[1]);

        StandInAppStore.setPays(true);
        Purchase purchase = (Purchase) buy(402)[1];
        assertEquals(402, purchase.getTransactionId());
        assertEquals("NStore", purchase.getStoreType());

        List<List<Purchase>> remain = new ArrayList<>();
        IAP.getRemainTransactions(run.app, (result, purchases) -> remain.add(purchases));
        BillingRun.await(() -> !remain.isEmpty());
        assertEquals(402, remain.get(0).get(0).getTransactionId());

        List<IAPResult> consumed = new ArrayList<>();
        IAP.consumeItems(run.app, new ConsumeData(true, "{\"resCode\":0,\"results\":[{\"transactionId\":\"402\",\"result\":0}]}"), consumed::add);
        BillingRun.await(() -> !consumed.isEmpty());
        assertTrue(consumed.get(0).isSuccess());
        remain.clear();
        IAP.getRemainTransactions(run.app, (result, purchases) -> remain.add(purchases));
        BillingRun.await(() -> !remain.isEmpty());
        assertTrue(remain.get(0).isEmpty());
    }
}
