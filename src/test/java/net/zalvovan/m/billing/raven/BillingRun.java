package net.zalvovan.m.billing.raven;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.StandInPlayStore;
import com.naver.android.appstore.iap.StandInAppStore;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.internal.LogManager;

import org.robolectric.RuntimeEnvironment;

import standin.BillingEndpoints;
import standin.LocalServer;

/**
 * What a billing test sets up, as the app's settings would: the stand-in server behind the
 * meta-data hosts the SDK reads and LogManager.setUrl, the SKU host's certificate trusted through
 * the default TLS socket factory, and stores that own nothing and don't pay.
 */
public final class BillingRun {
    public static final String PROXY_HOST = "net.zalvovan.m.billing.raven.proxy.host";
    public static final String FRAUD_HOST = "net.zalvovan.m.billing.raven.fraud.host";
    public static final String SKU_HOST = "net.zalvovan.m.billing.raven.sku.host";

    public final LocalServer server;
    public final Application app;

    public BillingRun() throws Exception {
        server = LocalServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(PROXY_HOST, server.url() + "/billing");
        metaData.putString(FRAUD_HOST, server.url() + "/billing/refund/main");
        metaData.putString(SKU_HOST, BillingEndpoints.skuHost(server));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        HttpsURLConnection.setDefaultSSLSocketFactory(BillingEndpoints.skuTrust().getSocketFactory());
        LogManager.setUrl(server.url() + "/billing/log");

        StandInPlayStore.reset();
        StandInAppStore.reset();
        DataManager.saveTransactions(app, new ArrayList<Purchase>());
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean())
                Thread.sleep(10);
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
