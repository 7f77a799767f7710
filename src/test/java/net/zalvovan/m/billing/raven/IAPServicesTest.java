package net.zalvovan.m.billing.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.StandInPlayStore;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LocalServer;

/** Store creation and zone, the billing logs, the promo broadcast, SKU lists and subscription change. */
@RunWith(RobolectricTestRunner.class)
public class IAPServicesTest {
    private BillingRun run;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        run = new BillingRun();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        IAP.setZone("real");
        IAP.setUseNmsLog(false);
        run.stop();
    }

    @Test
    public void storeCodesPickTheirStoreAndDevZonePicksTheDevHosts() {
        assertTrue(IAP.createIAP("NStore", false));
        assertEquals("NStore", IAP.getStoreType());
        assertFalse(IAP.createIAP("OneStore", false));
        assertNull(IAP.getStoreType());
        assertTrue(IAP.createIAP(StoreType.GooglePlay, false));
        assertEquals("GooglePlay", IAP.getStoreType());

        shadowOf(run.app.getPackageManager()).getInternalMutablePackageInfo(run.app.getPackageName()).applicationInfo.metaData.clear();
        IAP.setZone("DEV");
        assertEquals("dev", IAP.getZone());
        assertTrue(IAP.getDebuggable());
        assertEquals("https://dev-pay-proxy.example/v1/regist", new PayEnvironment.Builder().build(run.app).getProxyRegistUrl());
    }

    @Test
    public void dummyStoreAnswersAnEmptyListBeforeAnyPurchase() {
        List<List<Purchase>> lists = new ArrayList<>();
        IAP.setZone("dev");
        assertTrue(IAP.createIAP("dummy", true));

        IAP.getRemainTransactions(activity, (result, purchases) -> lists.add(purchases));

        assertNotNull(lists.get(0));
        assertTrue(lists.get(0).isEmpty());
    }

    @Test
    public void purchaseLogReachesTheLogCollector() throws Exception {
        StandInPlayStore.setPays(true);
        IAP.setUseNmsLog(true);
        IAP.createIAP(StoreType.GooglePlay, true);
        String reserve = "{\"resCode\":0,\"transactionId\":\"301\",\"applicationId\":\"com.alberex.momatr\",\"productId\":\"momatr.gem.100\"}";

        IAP.purchase(activity, new PurchaseData("U1", "zalvovan", reserve), (result, purchase) -> { });

        BillingRun.await(() -> purchaseLog() != null);
        JSONObject log = purchaseLog().getJSONArray("I_LogDes").getJSONObject(0);
        assertEquals(301, log.getLong("transactionId"));
        assertEquals(0, log.getInt("resultCode"));
    }

    private JSONObject purchaseLog() {
        for (LocalServer.Request request : run.server.received("/billing/log")) {
            try {
                JSONObject log = new JSONObject(URLDecoder.decode(request.body.substring("body=".length()), "UTF-8"));
                if (log.getInt("I_LogDetailId") == 23)
                    return log;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    @Test
    public void promoBroadcastReachesTheListenerUntilUnregistered() {
        int[] received = {0};
        assertTrue(IAP.createIAP("NStore", false));
        assertFalse(IAP.registerGooglePromoListener(activity, () -> received[0]++));
        IAP.createIAP(StoreType.GooglePlay, false);
        assertTrue(IAP.registerGooglePromoListener(activity, () -> received[0]++));

        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        IAP.unregisterGooglePromoListener(activity);
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received[0]);
    }

    @Test
    public void skuListsComeFromTheSkuServer() throws Exception {
        List<List<IAPSku>> skus = new ArrayList<>();
        List<List<IAPSkuCustom>> custom = new ArrayList<>();

        IAP.skuList(activity, new SkuData("GooglePlay", "momatr", "U1"), (result, list) -> skus.add(list));
        IAP.skuListCustom(activity, new SkuData("GooglePlay", "momatr", "U1"), (result, list) -> custom.add(list));

        BillingRun.await(() -> !skus.isEmpty() && !custom.isEmpty());
        assertEquals(3, skus.get(0).size());
        assertEquals("momatr.gem.550", skus.get(0).get(1).getItemId());
        assertEquals("$4.99", skus.get(0).get(1).getDispAmount());
        assertEquals(2, custom.get(0).size());
        assertEquals("momatr.package.start", IAPSkuCustom.getJSONObject(custom.get(0).get(0)).getString("PRODUCT_CODE"));
        assertTrue(run.server.received("/billing/product/product_list_select").get(0).body.contains("storeCd=GooglePlay"));
    }

    @Test
    public void subscriptionChangeIsPaidOnGooglePlayOnly() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        StandInPlayStore.setPays(true);
        IAP.createIAP(StoreType.GooglePlay, false);

        IAP.replaceSubscription(activity, "momatr.sub.month", "momatr.sub.year", (result, purchase) -> answers.add(new Object[] {result, purchase}));
        BillingRun.await(() -> !answers.isEmpty());
        assertTrue(((IAPResult) answers.get(0)[0]).isSuccess());
        assertEquals("momatr.sub.year", ((Purchase) answers.get(0)[1]).getProductId());

        IAP.createIAP(StoreType.NStore, false);
        IAP.replaceSubscription(activity, "momatr.sub.month", "momatr.sub.year", (result, purchase) -> answers.add(new Object[] {result, purchase}));
        assertEquals(IAPResult.IAPResponse.NO_SUPPORTED_API.getResponse(), ((IAPResult) answers.get(1)[0]).getResponse());
    }
}
