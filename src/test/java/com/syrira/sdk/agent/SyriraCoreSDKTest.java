package com.syrira.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alberex.momatr.WizzoManager;
import com.syrira.sdk.log.LogLevel;
import com.syrira.wizzosdk.Wizzo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SyriraCoreSDKTest {
  private LocalServer server;
  private Application app;
  private SharedPreferences prefs;

  @Before public void setUp() throws Exception {
    server = LocalServer.start(0);
    app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putString("com.syrira.sdk.ServerUrl", server.url());
    prefs = app.getSharedPreferences("syrira", Context.MODE_PRIVATE);
    restart();
  }

  @After public void tearDown() throws Exception {
    restart();
    server.stop();
  }

  @Test public void initTracksFirstRunOnceAndLogsAtItsLevel() throws Exception {
    SyriraCoreSDK sdk = SyriraCoreSDK.init(app, LogLevel.DEBUG);
    assertSame(sdk, SyriraCoreSDK.init(app, LogLevel.ERROR));
    drain();
    JSONArray stored = stored();
    assertEquals(1, stored.length());
    assertEquals("FIRST_RUN", stored.getJSONObject(0).getString("type"));
    assertTrue(stored.getJSONObject(0).has("first_run_time"));
    assertFalse(prefs.getBoolean("is first launched", true));
    assertTrue(ShadowLog.getLogsForTag("Syrira").stream()
        .anyMatch(log -> log.msg.equals("Starting session...")));

    restart();
    SyriraCoreSDK.init(app, LogLevel.DEBUG);
    drain();
    assertEquals(1, stored().length());
  }

  @Test public void sessionEventsArePostedOnPauseAndDeletedWhenTaken() throws Exception {
    SyriraCoreSDK.init(app, LogLevel.DEBUG);
    SyriraCoreSDK.getInstance().onResume();
    WizzoManager.trackAction("stage_clear");
    SyriraCoreSDK.getInstance().trackPurchase(1.99, "USD", "GPA.1", "gem_10", "token", "CURRENCY");
    ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
    SyriraCoreSDK.getInstance().onPause();
    drain();

    JSONArray posted = posted(0);
    assertEquals("FIRST_RUN OPEN INAPP_ACTION PURCHASE TIME_SPENT", types(posted));
    assertEquals("stage_clear", posted.getJSONObject(2).getString("action"));
    assertEquals("{\"productId\":\"gem_10\",\"purchaseToken\":\"token\"}",
        posted.getJSONObject(3).getString("purchase_data"));
    assertEquals(16000L, posted.getJSONObject(4).getLong("time"));
    assertEquals(0, stored().length());
    assertEquals("ON", prefs.getString("sdk_state", null));
  }

  @Test public void campaignSetThroughWizzoGoesWithTheEvents() throws Exception {
    SyriraCoreSDK.init(app, LogLevel.DEBUG);
    Wizzo.getInstance().setCampaign("wizzo");
    SyriraCoreSDK.getInstance().onResume();
    SyriraCoreSDK.getInstance().onPause();
    drain();

    assertEquals("wizzo", posted(0).getJSONObject(1).getString("campaign"));
  }

  @Test public void userNotFoundDropsEventsUntilTheResendTime() throws Exception {
    prefs.edit().putBoolean("is first launched", false).commit();
    SyriraCoreSDK.init(app, LogLevel.DEBUG);
    SyriraCoreSDK.getInstance().onResume();
    WizzoManager.trackAction("stage_clear");
    SyriraCoreSDK.getInstance().onPause();
    drain();

    assertEquals("OPEN INAPP_ACTION", types(posted(0)));
    assertEquals("USER_NOT_FOUND", prefs.getString("sdk_state", null));
    assertEquals(60000L, prefs.getLong("resend after", 0));
    assertEquals(0, stored().length());

    WizzoManager.trackAction("too_soon");
    drain();
    assertEquals(0, stored().length());
    // as if the resend time had passed since the last send
    long sent = prefs.getLong("sent timestamp", 0);
    prefs.edit().putLong("sent timestamp", sent - 60001).commit();
    WizzoManager.trackAction("later");
    drain();
    assertEquals("later", stored().getJSONObject(0).getString("action"));
  }

  @Test public void eventsAreKeptAgainOnceTheServerKnowsTheUser() throws Exception {
    // what an earlier 904 left behind, for an install whose FIRST_RUN is still to be sent
    prefs.edit().putBoolean("non_user_allow_events", false).putLong("resend after", 60000)
        .putString("sdk_state", "USER_NOT_FOUND").commit();
    SyriraCoreSDK.init(app, LogLevel.DEBUG);
    SyriraCoreSDK.getInstance().onResume();
    SyriraCoreSDK.getInstance().onPause();
    drain();
    assertEquals("FIRST_RUN OPEN", types(posted(0)));
    assertEquals("ON", prefs.getString("sdk_state", null));

    WizzoManager.trackAction("stage_clear");
    drain();
    assertEquals("INAPP_ACTION", types(stored()));
  }

  @Test public void offlinePauseKeepsEventsForTheNextOne() throws Exception {
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    NetworkInfo online = connectivity.getActiveNetworkInfo();
    SyriraCoreSDK.init(app, LogLevel.DEBUG);
    SyriraCoreSDK.getInstance().onResume();
    WizzoManager.trackAction("stage_clear");
    shadowOf(connectivity).setActiveNetworkInfo(null);
    SyriraCoreSDK.getInstance().onPause();
    drain();
    assertEquals(0, server.received("/syrira/events").size());
    assertEquals("FIRST_RUN OPEN INAPP_ACTION", types(stored()));

    shadowOf(connectivity).setActiveNetworkInfo(online);
    SyriraCoreSDK.getInstance().onResume();
    SyriraCoreSDK.getInstance().onPause();
    drain();
    assertEquals("FIRST_RUN OPEN INAPP_ACTION OPEN", types(posted(0)));
    assertEquals(0, stored().length());
  }

  @Test public void invalidCurrencyCodeIsSentAndDroppedOnTheServersError() throws Exception {
    SyriraCoreSDK.init(app, LogLevel.DEBUG);
    SyriraCoreSDK.getInstance().onResume();
    SyriraCoreSDK.getInstance().trackPurchase(1.99, "WON", "GPA.2", "gem_10", "token", "CURRENCY");
    SyriraCoreSDK.getInstance().onPause();
    drain();

    assertEquals("WON", posted(0).getJSONObject(2).getString("currency_code"));
    assertEquals(0, stored().length());
    assertFalse(prefs.contains("sdk_state"));
  }

  private JSONArray stored() {
    return WManager.getInstance().getFileRepository().read();
  }

  private JSONArray posted(int request) throws Exception {
    List<LocalServer.Request> requests = server.received("/syrira/events");
    return new JSONArray(requests.get(request).body);
  }

  private static String types(JSONArray events) throws Exception {
    StringBuilder types = new StringBuilder();
    for (int i = 0; i < events.length(); i++) {
      types.append(i == 0 ? "" : " ").append(events.getJSONObject(i).getString("type"));
    }
    return types.toString();
  }

  /** Waits until the SDK's executor has run every task given so far. */
  private static void drain() throws Exception {
    executor().submit(() -> { }).get(10, TimeUnit.SECONDS);
  }

  private static ExecutorService executor() throws Exception {
    Field field = SyriraCoreSDK.class.getDeclaredField("mExecutorService");
    field.setAccessible(true);
    return (ExecutorService) field.get(SyriraCoreSDK.getInstance());
  }

  /** Drops the SDK's instance (as a new process would), after its tasks have run. */
  private static void restart() throws Exception {
    Field instance = SyriraCoreSDK.class.getDeclaredField("instance");
    instance.setAccessible(true);
    if (null != instance.get(null)) {
      drain();
      executor().shutdown();
      instance.set(null, null);
    }
  }
}
