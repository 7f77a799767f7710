package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.NativeGame.call;
import static kr.co.seltetro.utils.netmarbles.NativeGame.flag;
import static kr.co.seltetro.utils.netmarbles.NativeGame.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.SessionTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LocalServer;

/** N2ZalvovanSPush as the native game drives it, against the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSPushTest {
    private LocalServer server;

    @After
    public void tearDown() {
        SessionTesting.stop(server);
    }

    @Test
    public void pushesSettingsAndLocalNotificationsAnswerNativeCode() throws Exception {
        server = LocalServer.start(0);
        NativeGame game = new NativeGame();
        game.signInNewPlayer(server.url() + "/gmc2");

        N2ZalvovanSPush.JsendPushNotification("Your turn", "[\"P2\",\"P3\"]");
        assertTrue(flag(call("nativeSendPushNotification")));
        assertTrue(server.received("/push/send").get(0).body.contains("to=P2%2CP3"));

        N2ZalvovanSPush.JsetAllowPushNotification(true, false, true);
        assertTrue(flag(call("nativeSetAllowPushNotification")));
        N2ZalvovanSPush.JgetAllowPushNotification();
        String allow = call("nativeGetAllowPushNotification").args;
        assertTrue(allow, allow.startsWith("true,{") && allow.endsWith(",true,false,true"));

        N2ZalvovanSPush.JsetUseLocalNotification(false, 7);
        assertTrue(flag(call("nativeSetUsePushNotification")));
        N2ZalvovanSPush.JgetUseLocalPushNotificationList();
        assertEquals(7, json(call("nativeGetUsePushNotificationList")).getAsJsonArray("usePushList").get(0)
                .getAsJsonObject().get("pushType").getAsInt());

        N2ZalvovanSPush.JsetLocalNotification(60, "Energy is full", 5, "bell.mp3", "{\"stage\":3}");
        AlarmManager alarms = (AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("5", alarm.getStringExtra("notificationID"));
        N2ZalvovanSPush.JcancelPushNotification(5);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
