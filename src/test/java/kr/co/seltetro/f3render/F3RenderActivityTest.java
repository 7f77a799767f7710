package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import standin.NativeCalls;
import standin.PlatformWait;

@RunWith(RobolectricTestRunner.class)
public class F3RenderActivityTest {

    /** A game's activity on this host: accelerometer on, its package name handed in. */
    public static class GameActivity extends F3RenderActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            bUseAccelerometer = true;
            super.onCreate(savedInstanceState);
            setPackageName(getPackageName());
        }
    }

    @BeforeClass
    public static void loadLibraries() {
        System.loadLibrary("f3render");
        System.loadLibrary("n2netmarbles");
        System.loadLibrary("game");
    }

    @Test
    public void startsWithItsGLViewAndAccelerometerAndHandsTheEngineItsInput() {
        NativeCalls.clear();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        F3GLSurfaceView view = (F3GLSurfaceView) content.getChildAt(0);
        assertEquals(activity.getApplicationInfo().sourceDir, NativeCalls.last("nativeSetApkPath").args);
        assertEquals(activity.getPackageName(), F3RenderActivity.getF3RenderPackageName());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {1f, 2f, 3f}).setTimestamp(5).build());
        assertEquals("1,2,3,5", NativeCalls.last("nativeOnSensorChanged").args);

        // Input is dropped until the surface exists; here the test plays the GL thread's surface calls.
        F3Renderer renderer = new F3Renderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        PlatformWait.untilNative("nativeTouchesBegin", "0,10,20");
        assertEquals("800,480", NativeCalls.last("nativeInit").args);

        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        PlatformWait.untilNative("nativeOnPause", "");
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        PlatformWait.untilNative("nativeOnResume", "");

        F3RenderActivity.disableAccelerometer();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.pause().stop().destroy();
    }
}
