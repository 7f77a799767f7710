package com.alberex.momatr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.StandInPlayStore;
import com.naver.android.appstore.iap.StandInAppStore;
import com.zalvovan.SessionTesting;
import com.syrira.sdk.agent.SyriraCoreSDK;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import net.zalvovan.m.billing.raven.internal.LogManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AttributionStandIn;
import standin.BillingEndpoints;
import standin.GoogleStandIn;
import standin.LocalServer;
import standin.NativeCalls;

/**
 * The app as the launcher starts it: the local stand-in server behind the settings the app reads
 * (manifest meta-data of analytics, billing and the crash reporter), then MoodoMarble launched
 * from the launcher intent (or a deep link) under Robolectric, with the stand-in native libraries
 * its static block loads.
 */
public final class StartedGame {
    public final LocalServer server;
    public final ActivityController<MoodoMarble> controller;
    public final MoodoMarble activity;

    private StartedGame(Intent intent) throws Exception {
        NativeCalls.clear();
        AttributionStandIn.reset();
        GoogleStandIn.reset();
        StandInPlayStore.reset();
        StandInAppStore.reset();
        server = LocalServer.start(0);
        pointAt(server);
        controller = Robolectric.buildActivity(MoodoMarble.class, intent).setup();
        activity = controller.get();
        idle();
    }

    public static StartedGame launch() throws Exception {
        return new StartedGame(launcherIntent());
    }

    /** Launched from a link in another app (a VIEW intent with the link). */
    public static StartedGame launch(String link) throws Exception {
        return new StartedGame(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(RuntimeEnvironment.getApplication(), MoodoMarble.class.getName()));
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MoodoMarble.class.getName());
    }

    /** The app's settings of the outside servers, pointed at the given server. */
    public static void pointAt(LocalServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("com.syrira.sdk.ServerUrl", server.url());
        metaData.putString("net.zalvovan.crash.GmcUrl", server.url() + "/crash/gmc2");
        metaData.putString("net.zalvovan.m.billing.raven.proxy.host", server.url() + "/billing");
        metaData.putString("net.zalvovan.m.billing.raven.fraud.host", server.url() + "/billing/refund/main");
        metaData.putString("net.zalvovan.m.billing.raven.sku.host", BillingEndpoints.skuHost(server));
        HttpsURLConnection.setDefaultSSLSocketFactory(BillingEndpoints.skuTrust().getSocketFactory());
        LogManager.setUrl(server.url() + "/billing/log");
    }

    /** Ends the run: the activity goes away, analytics and the SDK finish their work, the server stops. */
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        idle();
        Field instance = SyriraCoreSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field executor = SyriraCoreSDK.class.getDeclaredField("mExecutorService");
        executor.setAccessible(true);
        ExecutorService service = (ExecutorService) executor.get(instance.get(null));
        service.submit(() -> { }).get(10, TimeUnit.SECONDS);
        service.shutdown();
        instance.set(null, null);
        SessionTesting.stop(server);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and so the GL view's queue) until the condition holds, 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            if (!condition.getAsBoolean()) {
                Thread.sleep(10);
            }
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }

    /** Waits for the native call of that name and gives it. */
    public static NativeCalls.Call call(String name) throws InterruptedException {
        await(() -> NativeCalls.last(name) != null);
        return NativeCalls.last(name);
    }
}
