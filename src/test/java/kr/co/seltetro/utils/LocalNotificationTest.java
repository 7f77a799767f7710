package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alberex.momatr.R;
import com.alberex.momatr.StartedGame;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** Local notifications the game schedules (alarms, the saved list, the receiver) and FCM pushes. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private StartedGame game;
    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        newProcess();
        game = StartedGame.launch();
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
        newProcess();
    }

    @Test
    public void scheduledNotificationShowsWhenItsAlarmFires() throws Exception {
        long now = System.currentTimeMillis();
        LocalNotification.SendNotification(7, 60, "Hearts full", "Come back #0001F600", true);
        LocalNotification.SendNotification(8, 90, "Gift", "A gift waits", false);
        LocalNotification.SendNotification(9, 120, "Gone", "", false);
        assertEquals(2, alarms().size());
        assertEquals("7 8", saved());

        ScheduledAlarm alarm = alarms().get(0);
        assertTrue(alarm.getTriggerAtMs() >= now + 60000 && alarm.getTriggerAtMs() < now + 70000);
        shadowOf(alarms).fireAlarm(alarm);
        StartedGame.idle();

        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Hearts full", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back \uD83D\uDE00", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("LocalPush", shown.getChannelId());
        assertEquals(R.drawable.push_icon, shown.getSmallIcon().getResId());
        assertEquals("8", saved());

        LocalNotification.CancelNotification(8);
        assertEquals(0, alarms().size());
        LocalNotification.SendNotification(10, 60, null, "Ten", false);
        LocalNotification.SendNotification(11, 60, null, "Eleven", false);
        LocalNotification.CancelNotifications();
        assertEquals(0, alarms().size());
        assertEquals("", saved());
    }

    @Test
    public void hashWithoutAnEmojiCodeStaysInTheScheduledText() {
        LocalNotification.SendNotification(12, 60, "Rank", "Top #1 today, use #coupon12 at #1", true);
        assertEquals(1, alarms().size());
        shadowOf(alarms).fireAlarm(alarms().get(0));
        StartedGame.idle();
        assertEquals("Top #1 today, use #coupon12 at #1",
                shadowOf(notifications).getNotification(12).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void savedListSurvivesARebootAndIsArmedAgain() throws Exception {
        LocalNotification.SendNotification(21, 3600, "One hour", "Ready", false);
        LocalNotification.SendNotification(22, 7200, "Two hours", "Ready", false);
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            times.add(alarm.getTriggerAtMs());
        }

        // the device restarts: no alarms, a new process, then the boot broadcast
        for (ScheduledAlarm alarm : alarms()) {
            alarms.cancel(alarm.operation);
        }
        newProcess();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        StartedGame.idle();

        List<Long> armed = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            armed.add(alarm.getTriggerAtMs());
        }
        assertEquals(times, armed);
        assertEquals("21 22", saved());

        shadowOf(alarms).fireAlarm(alarms().get(1));
        StartedGame.idle();
        assertEquals("Two hours", shadowOf(notifications).getNotification(22).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushMessageShowsAsANotification() {
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "1234567890")
                .putExtra("pushId", "31")
                .putExtra("title", "Event%20starts")
                .putExtra("alert", "Double%2520gold%2520today");
        Robolectric.buildService(CustomFcmListenerService.class, push).create().startCommand(0, 1);

        Notification shown = shadowOf(notifications).getNotification(31);
        assertEquals("Event starts", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gold today", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    /** The request codes in the saved list, as a new process would read it. */
    private static String saved() {
        StringBuilder codes = new StringBuilder();
        for (LocalNotificationModel model : new FileManager(null).Read("noti.dat")) {
            codes.append(codes.length() == 0 ? "" : " ").append(model.requestCode);
        }
        return codes.toString();
    }

    /** Forgets the notification manager, as a new process would. */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(LocalNotificationManager.class, "mInstance", null);
    }
}
