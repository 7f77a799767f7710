package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowEnvironment;

import standin.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class F3PlatformUtilTest {

    @BeforeClass
    public static void loadLibraries() {
        System.loadLibrary("f3render");
        System.loadLibrary("n2netmarbles");
        System.loadLibrary("game");
    }

    private static Activity startGame() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the game's activity starts
        F3PlatformUtil.initialize(activity.getApplication(), activity);
        F3PlatformUtil.nativeSetWritablePathType(F3PlatformUtil.eSecondExternalFilePath);
        return activity;
    }

    @Test
    public void answersTheQueriesOfNativeCode() throws Exception {
        Activity activity = startGame();
        assertEquals("3", NativeCalls.last("nativeSetWritablePathType").args);

        assertEquals(activity.getPackageName(), F3PlatformUtil.getPackageName());
        assertEquals(activity.getApplicationInfo().sourceDir, F3PlatformUtil.getApkFilePath());
        // an expansion file, once downloaded, stands in for the APK
        File obb = new File(activity.getObbDir(), "main.1." + activity.getPackageName() + ".obb");
        new FileOutputStream(obb).close();
        assertEquals(obb.getPath(), F3PlatformUtil.getApkFilePath());
        assertEquals(activity.getApplicationInfo().sourceDir, F3PlatformUtil.getPackageSourceDir());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(F3PlatformUtil.NETWORK_WIFI, F3PlatformUtil.checkNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(F3PlatformUtil.NETWORK_NONE, F3PlatformUtil.checkNetworkStatus());

        assertEquals(activity.getFilesDir().getAbsolutePath(), F3PlatformUtil.getInternalDir(false));
        assertEquals(activity.getCacheDir().getAbsolutePath(), F3PlatformUtil.getInternalDir(true));
        File external = activity.getExternalFilesDir(null);
        assertEquals(external.getAbsolutePath(), F3PlatformUtil.getExternalDir(false, 0));
        assertNull(F3PlatformUtil.getExternalDir(false, 5));
        // with one volume the "second" path is the primary one
        assertEquals(external.getAbsolutePath(), F3PlatformUtil.getExternalFilePath(true));
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), F3PlatformUtil.getExternalCachePath(false));
        assertTrue(F3PlatformUtil.getFreeSpace(external.getPath()) >= 0);

        F3PlatformUtil.setClipboardString("copied");
        assertEquals("copied", F3PlatformUtil.getClipboardString());

        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        F3PlatformUtil.hideSoftKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void showsAMessageBoxOnTheMainThread() throws Exception {
        startGame();
        Thread nativeThread = new Thread(() -> F3PlatformUtil.showMessageBox("Patch", "Download failed"));
        nativeThread.start();
        nativeThread.join();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Patch", shadowOf(dialog).getTitle().toString());
        assertEquals("Download failed", shadowOf(dialog).getMessage().toString());
        assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
