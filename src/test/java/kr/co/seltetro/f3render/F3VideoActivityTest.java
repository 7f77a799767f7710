package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.NativeCalls;
import standin.PlatformWait;

@RunWith(RobolectricTestRunner.class)
public class F3VideoActivityTest {
    private ActivityController<Activity> controller;
    private MediaPlayer player;

    @BeforeClass
    public static void loadLibraries() {
        System.loadLibrary("f3render");
        System.loadLibrary("n2netmarbles");
        System.loadLibrary("game");
    }

    @Before
    public void startGame() {
        NativeCalls.clear();
        controller = Robolectric.buildActivity(Activity.class).setup();
        // what the game's start hands in: its activity and GL view
        F3VideoActivity.init(controller.get(), new F3GLSurfaceView(controller.get()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    @After
    public void endGame() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        F3VideoActivity.setObbfilepath(null);
    }

    /** The video's surface comes up and the player learns the video's size, as on a device. */
    private SurfaceView showSurface(int videoWidth, int videoHeight) {
        SurfaceView surface = createSurface();
        ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(player, "mOnVideoSizeChangedListener")
                .onVideoSizeChanged(player, videoWidth, videoHeight);
        return surface;
    }

    private SurfaceView createSurface() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        ViewGroup canvas = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        SurfaceView surface = (SurfaceView) canvas.getChildAt(1);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return surface;
    }

    @Test
    public void playsAVideoFileOverTheGameAndReportsToNativeCode() {
        F3VideoActivity.play("/sdcard/intro.mp4");
        SurfaceView surface = showSurface(640, 360);
        PlatformWait.untilNative("nativeOnPlaying", "");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource("/sdcard/intro.mp4"), shadowOf(player).getDataSource());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().width);

        F3VideoActivity.sharedInstance().pause();
        PlatformWait.untilNative("nativeOnPaused", "");
        assertFalse(player.isPlaying());
        NativeCalls.clear();
        F3VideoActivity.sharedInstance().resume();
        PlatformWait.untilNative("nativeOnPlaying", "");

        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
        PlatformWait.untilNative("nativeOnTouched", "");

        F3VideoActivity.sharedInstance().stop();
        PlatformWait.untilNative("nativeOnStopped", "");
        controller.pause().stop().destroy();
        PlatformWait.untilNative("nativeOnDestroy", "");
        assertNull(F3VideoActivity.sharedInstance());
        controller = null;
    }

    @Test
    public void aNewGameActivityResumesAfterAPlayedVideoWasDestroyed() {
        F3VideoActivity.play("/sdcard/intro.mp4");
        showSurface(640, 360);
        PlatformWait.untilNative("nativeOnPlaying", "");
        controller.pause().stop().destroy();
        PlatformWait.untilNative("nativeOnDestroy", "");

        // the game's activity is made again in the same process and hands itself in
        controller = Robolectric.buildActivity(Activity.class).create();
        F3VideoActivity.init(controller.get(), new F3GLSurfaceView(controller.get()));
        controller.start().resume();
        assertNull(F3VideoActivity.sharedInstance());
    }

    @Test
    public void playsAnEntryOfTheExpansionFileAndReportsAMissingOne() throws Exception {
        File obb = File.createTempFile("main", ".obb");
        byte[] video = "not really a video".getBytes();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            ZipEntry entry = new ZipEntry("movie/intro.mp4");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(video.length);
            CRC32 crc = new CRC32();
            crc.update(video);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(video);
        }
        F3VideoActivity.setObbfilepath(obb.getPath());

        F3VideoActivity.play("movie/intro.mp4");
        showSurface(360, 640);
        PlatformWait.untilNative("nativeOnPlaying", "");
        assertNull(NativeCalls.last("nativeOnError"));
        F3VideoActivity.sharedInstance().doFinish();
        shadowOf(Looper.getMainLooper()).idle();

        F3VideoActivity.play("movie/missing.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        createSurface();
        PlatformWait.until(() -> NativeCalls.last("nativeOnError") != null);
        assertTrue(NativeCalls.last("nativeOnError").args.contains("NullPointerException"));
    }
}
