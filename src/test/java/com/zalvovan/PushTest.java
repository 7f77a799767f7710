package com.zalvovan;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.zalvovan.push.PushBroadcastReceiver;
import com.zalvovan.push.impl.PushImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.LocalServer;

/** Push as the game's bridges call it, against the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        createSession(server);
    }

    @After
    public void tearDown() {
        SessionTesting.stop(server);
    }

    @Test
    public void sendAPushAndKeepTheSettingsOnThePushServer() {
        assertTrue(signIn().isSuccess());
        AtomicReference<Result> sent = new AtomicReference<>();
        Push.sendPushNotification("Your turn", Arrays.asList("P2", "P3"), sent::set);
        assertTrue(await(sent).isSuccess());
        String push = server.received("/push/send").get(0).body;
        assertTrue(push, push.contains("to=P2%2CP3") && push.contains("message=Your+turn"));

        AtomicReference<Result> set = new AtomicReference<>();
        Push.setAllowPushNotification(Push.AllowPushNotification.ON, Push.AllowPushNotification.OFF,
                Push.AllowPushNotification.OFF, set::set);
        assertTrue(await(set).isSuccess());
        AtomicReference<Push.AllowPushNotification[]> allow = new AtomicReference<>();
        Push.getAllowPushNotification((result, notice, game, night) -> allow.set(new Push.AllowPushNotification[] {notice, game, night}));
        assertEquals(Arrays.asList(Push.AllowPushNotification.ON, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF),
                Arrays.asList(await(allow)));
        assertEquals(21, PushImpl.getInstance().getIgnoreStartHour());
        assertEquals(8, PushImpl.getInstance().getIgnoreEndHour());
    }

    @Test
    public void localNotificationsAreAlarmsAndTheirUseIsKept() {
        AtomicReference<Result> set = new AtomicReference<>();
        Push.setUseLocalPushNotification(false, 7, set::set);
        assertTrue(await(set).isSuccess());
        AtomicReference<List<Push.UsePush>> list = new AtomicReference<>();
        Push.getUseLocalPushNotificationList((result, usePushList) -> list.set(usePushList));
        assertEquals(7, await(list).get(0).pushType);
        assertEquals(false, list.get().get(0).isUse);

        Push.setLocalNotification(60, "Energy is full", 5, "bell.mp3", Collections.<String, Object>singletonMap("stage", 3));
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(PushBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("5", shadowOf(alarm.operation).getSavedIntent().getStringExtra("notificationID"));
        assertEquals("3", shadowOf(alarm.operation).getSavedIntent().getStringExtra("stage"));

        Push.cancelLocalNotification(5);
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void thePushServerNeedsASignedInPlayer() {
        AtomicReference<Result> sent = new AtomicReference<>();
        Push.sendPushNotification("Your turn", Collections.singletonList("P2"), sent::set);
        assertEquals(196609, await(sent).getCode());
        AtomicReference<Result> got = new AtomicReference<>();
        Push.getAllowPushNotification((result, notice, game, night) -> got.set(result));
        assertEquals(196609, await(got).getCode());
        assertTrue(server.received("/push").isEmpty());
    }
}
