package net.zalvovan.m.billing.raven.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.StandInPlayStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.BillingRun;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The anti-fraud self-pay view: IAP.antiFraud opens PayView, whose page pays through the JS bridge "IAP". */
@RunWith(RobolectricTestRunner.class)
public class PayViewTest {
    private BillingRun run;

    @Before
    public void setUp() throws Exception {
        run = new BillingRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void pageRequestsPayAndGetsTheResultThenCloses() throws Exception {
        StandInPlayStore.setPays(true);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TransactionData transaction = new TransactionData("GooglePlay", "momatr", "U1");
        transaction.addParam("campaign", "c9");
        List<IAPResult> closed = new ArrayList<>();
        IAP.createIAP("GooglePlay", true);

        IAP.antiFraud(game, transaction, closed::add);
        Intent payIntent = shadowOf(game).getNextStartedActivity();
        PayView view = Robolectric.buildActivity(PayView.class, payIntent).create().get();
        Field helper = PayView.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        ShadowWebView web = shadowOf((WvHelper) helper.get(view));
        BillingRun.await(() -> web.getLastLoadedUrl() != null);
        assertTrue(web.getLastLoadedUrl().startsWith(run.server.url() + "/billing/refund/main?"));
        assertTrue(web.getLastLoadedUrl().contains("userAccount=U1"));

        PayView.PaymentBridge bridge = (PayView.PaymentBridge) web.getJavascriptInterface("IAP");
        bridge.requestPay("momatr.gem.100", "t1");
        BillingRun.await(() -> web.getLastEvaluatedJavascript() != null);
        assertEquals("responsePay('SDK.PS','t1')", web.getLastEvaluatedJavascript());
        assertTrue(run.server.received("/billing/v1/regist").get(0).body.contains("campaign=c9"));

        bridge.closeView();
        BillingRun.await(() -> !closed.isEmpty());
        assertTrue(closed.get(0).isSuccess());
        assertTrue(view.isFinishing());
    }
}
