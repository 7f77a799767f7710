package com.zalvovan.push;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.idle;
import static com.zalvovan.SessionTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.SessionTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import standin.LocalServer;
import standin.SocialEndpoints;

/** Pushes as the system hands them to the app: GCM's RECEIVE intent, FCM's messaging event, alarms. */
@RunWith(RobolectricTestRunner.class)
public class ReceivePushTest {
    private LocalServer server;
    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        createSession(server);
        assertTrue(signIn().isSuccess());
    }

    @After
    public void tearDown() {
        SessionTesting.stop(server);
        SocialEndpoints.setNightHours(21, 8);
    }

    private static Bundle push(String... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return extras;
    }

    /** Hands the push to GCMIntentService as GCM does, and waits until it has shown it or stopped. */
    private void receive(Bundle extras) {
        GCMIntentService service = start(extras);
        await(() -> shown() != null || shadowOf(service).isStoppedBySelf());
    }

    private static GCMIntentService start(Bundle extras) {
        Intent intent = new Intent(GCMIntentService.INTENT_FROM_GCM_MESSAGE).putExtras(extras);
        return Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
    }

    private Notification shown() {
        return shadowOf(notificationManager).getAllNotifications().isEmpty() ? null : shadowOf(notificationManager).getAllNotifications().get(0);
    }

    @Test
    public void aTextPushIsShownLoggedAndOpensTheAppOnATap() throws Exception {
        receive(push("pushId", "abc", "title", "Hi", "alert", "Your%20turn"));
        Notification notification = shown();
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your turn", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        await(() -> server.received("/log/platform").stream().anyMatch(r -> r.body.contains("PushID%22%3A%22abc")));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(GCMPopupService.class, tap).create().startCommand(0, 1);
        assertEquals("com.alberex.momatr.MoodoMarble", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void anImagePushShowsItsPictureAndAPopupWhileTheScreenIsOff() {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        receive(push("title", "Sale", "alert", "Open%20your%20gift", "pushImageFilePath", server.url() + "/push/image.png", "popupType", "text"));
        assertNotNull(shown().extras.getParcelable(Notification.EXTRA_PICTURE));

        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent popup = shadowOf(app).getNextStartedService();
        assertTrue(popup.getBooleanExtra("isShowPopup", false));
        ShadowSettings.setCanDrawOverlays(true);
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int windows = windowManager.getViews().size();
        Robolectric.buildService(GCMPopupService.class, popup).create().startCommand(0, 1);
        assertEquals(windows + 1, windowManager.getViews().size());
        ViewGroup shownPopup = (ViewGroup) windowManager.getViews().get(windows);
        assertEquals("Open your gift", ((TextView) shownPopup.getChildAt(1)).getText().toString());
    }

    @Test
    public void aFmcMessageGoesToTheSameHandling() {
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(push("from", "fcm", "alert", "Hello"));
        Robolectric.buildService(FcmListenerService.class, event).create().startCommand(0, 1);
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), handed.getComponent().getClassName());
        assertEquals("Hello", handed.getStringExtra("alert"));
    }

    @Test
    public void aReservedPushSetsAnAlarmThatSendsItAgainAndIsCancelled() throws Exception {
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + 3600000));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        start(push("pushId", "42", "reserveType", "C", "reservedDate", date, "alert", "Later"));
        await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertNull(shown());
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date).getTime(),
                shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("reservedPush", false));

        start(push("pushId", "42", "reserveType", "D", "reservedDate", date, "alert", "Later"));
        await(() -> shadowOf(alarms).peekNextScheduledAlarm() == null);
    }

    @Test
    public void quietHoursDropPushesOnlyInsideTheirWindow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        quietHours(hour == 0 ? 23 : hour, hour == 0 ? 1 : hour);
        receive(push("alert", "Dropped"));
        assertNull(shown());

        quietHours(hour <= 21 ? hour + 1 : 1, hour <= 21 ? hour + 2 : 2);
        receive(push("alert", "Shown"));
        assertEquals("Shown", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private void quietHours(int start, int end) {
        SocialEndpoints.setNightHours(start, end);
        AtomicReference<Result> set = new AtomicReference<>();
        Push.setAllowPushNotification(Push.AllowPushNotification.ON, Push.AllowPushNotification.ON,
                Push.AllowPushNotification.OFF, set::set);
        assertTrue(await(set).isSuccess());
    }

    @Test
    public void notificationsTurnedOffShowNothing() {
        AtomicReference<Result> set = new AtomicReference<>();
        Push.setUseLocalPushNotification(false, 7, set::set);
        await(set);
        receive(push("alert", "Local", "notificationID", "7"));
        assertNull(shown());

        Push.setUseLocalPushNotification(false, 0, set::set);
        idle();
        start(push("alert", "Any"));
        idle();
        assertNull(shown());
    }
}
