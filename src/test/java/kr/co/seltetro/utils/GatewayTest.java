package kr.co.seltetro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.WindowManager;

import com.alberex.momatr.StartedGame;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** What the game asks of Gateway, Device, IME and EditText once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    private StartedGame game;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        game = StartedGame.launch();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    @Test
    public void answersTheGamesQueries() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("0a1b2c")};
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");

        assertEquals("1.0", Gateway.GetVersionName());
        assertEquals(1, Gateway.GetVersionCode());
        assertEquals("com.alberex.momatr", Gateway.GetPackageName());
        assertEquals("en", Gateway.GetSystemLocale());
        assertArrayEquals(new String[] {"0a1b2c"}, Gateway.getSignString());
        assertEquals(game.activity.findViewById(com.alberex.momatr.R.id.splashview).getHeight(), Gateway.GetViewHeight());
        assertEquals("kr", Device.GetCountryCode());
        assertEquals("en", Device.GetDeviceLanguage());
        assertEquals("en_US", Device.GetDeviceLocale());
        assertTrue(Device.GetMemoryInfo() > 0);
    }

    @Test
    public void reportsWifiAndItsAddress() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        connect(ConnectivityManager.TYPE_WIFI, true);
        WifiInfo connection = wifi.getConnectionInfo();
        shadowOf(connection).setInetAddress(InetAddress.getByName("192.168.0.7"));
        shadowOf(wifi).setConnectionInfo(connection);

        assertTrue(Device.isWifiConnected());
        assertEquals("192.168.0.7", Device.getIP());
    }

    @Test
    public void mobileDataCountsWhileWifiIsOff() {
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        connect(ConnectivityManager.TYPE_WIFI, false);
        connect(ConnectivityManager.TYPE_MOBILE, true);

        assertFalse(Device.isWifiConnected());
        assertTrue(Device.isMobileConnected());

        connect(ConnectivityManager.TYPE_MOBILE, false);
        assertFalse(Device.isMobileConnected());
    }

    @Test
    public void helpersCopyShareAndSwitchFullScreen() {
        EditText.copyToClipboard("PID-1234");
        StartedGame.idle();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("PID-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(com.alberex.momatr.R.string.permission_pid_copy), ShadowToast.getTextOfLatestToast());

        assertFalse(Gateway.SendWhatsAppMessage("join me"));
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        assertTrue(Gateway.SendWhatsAppMessage("join me"));
        Intent share = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("join me", share.getStringExtra(Intent.EXTRA_TEXT));

        Gateway.toggleFullscreen(true);
        StartedGame.idle();
        int flags = game.activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Gateway.toggleFullscreen(false);
        StartedGame.idle();
        flags = game.activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void editBoxTakesTheGamesTextWithoutSuggestions() {
        android.widget.EditText box = Gateway.GetEditText();
        Device.RefreshImeFocus("hello");
        StartedGame.idle();
        assertEquals("hello", box.getText().toString());
        assertEquals(5, box.getSelectionStart());

        IME.initEditText(box);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, box.getInputType());
    }

    private void connect(int type, boolean connected) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(type, network);
    }
}
