package kr.co.seltetro.notification.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import kr.co.seltetro.f3render.F3GLSurfaceView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NativeCalls;
import standin.PlatformWait;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationProgressTest {

    @BeforeClass
    public static void loadLibraries() {
        System.loadLibrary("f3render");
        System.loadLibrary("n2netmarbles");
        System.loadLibrary("game");
    }

    @Test
    public void showsThePatchProgressAndTellsNativeCodeWhenSwipedAway() throws Exception {
        NativeCalls.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalNotificationProgress.ProgressService service =
                Robolectric.buildService(LocalNotificationProgress.ProgressService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, LocalNotificationProgress.ProgressService.class), service.onBind(null));
        // what the game's start hands in
        LocalNotificationProgress.getInstance().setContext(activity)
                .setIcon(android.R.drawable.stat_sys_download)
                .setGLSurfaceView(new F3GLSurfaceView(activity));

        LocalNotificationProgress.JniInitialize();
        shadowOf(Looper.getMainLooper()).idle();
        LocalNotificationProgress.JniGenerateProgress(7, "Patch", true);

        // the stand-in patch goes 0, 25, ... 100 and then ends: the last post can be swiped away
        PlatformWait.untilNative("nativeIsPatchEnd", "100,100");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = swipeable(nm, 7);
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Patch", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(android.R.drawable.stat_sys_download, done.getSmallIcon().getResId());

        done.deleteIntent.send();
        PlatformWait.untilNative("nativeUserRemoveProgress", "7");

        LocalNotificationProgress.JniRemoveProgress(7);
        assertNull(shadowOf(nm).getNotification(7));
        LocalNotificationProgress.JniTerminateService();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // a second patch after the service was let go binds it again and shows its progress
        NativeCalls.clear();
        LocalNotificationProgress.JniInitialize();
        shadowOf(Looper.getMainLooper()).idle();
        LocalNotificationProgress.JniGenerateProgress(8, "Patch 2", true);
        PlatformWait.untilNative("nativeIsPatchEnd", "100,100");
        assertEquals("Patch 2", swipeable(nm, 8).extras.getString(Notification.EXTRA_TITLE));
        LocalNotificationProgress.JniTerminateService();
    }

    /** The finished notification: the end cancels and posts it again, so each check reads it once. */
    private static Notification swipeable(NotificationManager nm, int id) {
        Notification[] shown = new Notification[1];
        PlatformWait.until(() -> (shown[0] = shadowOf(nm).getNotification(id)) != null
                && (shown[0].flags & Notification.FLAG_NO_CLEAR) == 0);
        return shown[0];
    }
}
