package com.alberex.momatr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.zalvovan.core.PluginManager;
import com.zalvovan.core.PluginsTest;

import java.util.List;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.utils.Gateway;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommon;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import standin.AttributionStandIn;
import standin.NativeCalls;

/** The start from the launcher or a link, the lifecycle, deep links and the keyboard height. */
@RunWith(RobolectricTestRunner.class)
public class MoodoMarbleTest {
    private StartedGame game;

    @Before
    public void forgetTheKeyboard() {
        // as in a new process: no window height measured yet
        ReflectionHelpers.setStaticField(MoodoMarble.class, "m_OriWindowHeight", 0);
        MoodoMarble.softkeyboard_height = 0;
    }

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void startsFromTheLauncherAndForwardsTheLifecycle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        game = StartedGame.launch();
        MoodoMarble activity = game.activity;

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splashview).getVisibility());
        assertEquals("3", NativeCalls.last("nativeSetWritablePathType").args);
        assertSame(activity, Gateway.GetMainActivity());
        assertSame(activity, N2ZalvovanSCommon.getInstance().getActivity());
        assertEquals("standinadjust", AttributionStandIn.adjustToken);
        assertTrue(AttributionStandIn.adjustResumed);

        // back goes to the game, the app stays
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // a classic Bluetooth scan waits for location; the answer reaches it through the activity
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShortRangeCommunicationsManager.JniSetServiceName("momatr-trade");
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_SCAN_CLASSIC);
        ShortRangeCommunicationsManager.JniStartScan();
        assertEquals(N2BluetoothManager.REQUEST_CODE_ACTION_REQUEST_PERMISSION_ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(N2BluetoothManager.REQUEST_CODE_ACTION_REQUEST_PERMISSION_ACCESS_COARSE_LOCATION,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        StartedGame.idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_NONE);

        // pausing ends the analytics session and sends its events; stopping tells the game
        StartedGame.idle();
        NativeCalls.clear();
        game.controller.pause();
        assertFalse(AttributionStandIn.adjustResumed);
        StartedGame.await(() -> !game.server.received("/syrira/events").isEmpty());
        game.controller.stop();
        StartedGame.call("nativeOnStop");
        game.controller.resume();
        assertEquals(2, AttributionStandIn.adjustSessions);

        // once the game has made its session, a configuration change reaches the SDK's kits
        N2ZalvovanSConfiguration.JsetGMC2Url(game.server.url() + "/gmc2");
        N2ZalvovanSConfiguration.JsetGameCode("momatr");
        N2ZalvovanSSession.JcreateSession();
        assertEquals("true", StartedGame.call("nativeCreateSession").args);
        PluginsTest.Kit kit = new PluginsTest.Kit();
        PluginManager.getInstance().addUIView(kit, 93, 93);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        game.controller.configurationChange(turned);
        assertSame(activity, game.controller.get());
        assertEquals(List.of("location 93..93", "configuration"), kit.seen);
    }

    @Test
    public void theGameOpensTheGoogleSignInScreen() throws Exception {
        game = StartedGame.launch();
        game.activity.startSignInIntent();
        ShadowActivity.IntentForResult signIn = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals(ConnectionResult.SIGN_IN_ACTION, signIn.intent.getAction());
        assertEquals(77090914, signIn.requestCode);
    }

    @Test
    public void deepLinkParametersReachTheGameOnce() throws Exception {
        game = StartedGame.launch("momatr://open?command_type=2&param1=5");
        assertEquals(Uri.parse("momatr://open?command_type=2&param1=5"), AttributionStandIn.adjustOpenedUrls.get(0));

        Gateway.getDeepLinkParam();
        assertEquals("2,5,-1,-1", StartedGame.call("nativeDeepLinkParam").args);
        Gateway.getDeepLinkParam();
        StartedGame.idle();
        assertEquals(1, calls("nativeDeepLinkParam").size());

        // a link while the game runs comes as a new intent to the same activity
        game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("momatr://open?command_type=3&param1=1&param2=2&param3=3")));
        Gateway.getDeepLinkParam();
        StartedGame.idle();
        assertEquals("3,1,2,3", NativeCalls.last("nativeDeepLinkParam").args);
    }

    @Test
    public void badDeepLinkValuesStayUnsetAndNoCommandSendsNothing() throws Exception {
        game = StartedGame.launch("momatr://open?command_type=4&param1=abc&param2=&param3=7");
        Gateway.getDeepLinkParam();
        assertEquals("4,-1,-1,7", StartedGame.call("nativeDeepLinkParam").args);

        for (String link : new String[] {"momatr://open?command_type=x&param1=5", "momatr://open?command_type=0&param1=5", "momatr://open"}) {
            NativeCalls.clear();
            game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            Gateway.getDeepLinkParam();
            StartedGame.idle();
            assertNull(link, NativeCalls.last("nativeDeepLinkParam"));
        }
    }

    @Test
    public void keyboardHeightGoesToTheGameAsAShareOfTheWindow() throws Exception {
        game = StartedGame.launch();
        int window = ShadowDisplay.getDefaultDisplay().getHeight();
        MoodoMarble.softkeyboard_height = window / 2;
        Gateway.CalcKeyboardhight();
        assertEquals("0.5", StartedGame.call("NativeKeyboardHight").args);
    }

    @Test
    public void onlyAKeyboardTallerThan100PixelsIsSentAndOnlyWhenItChanges() throws Exception {
        game = StartedGame.launch();
        int window = ShadowDisplay.getDefaultDisplay().getHeight();
        View root = game.activity.findViewById(R.id.splashview).getRootView();

        showKeyboard(root, window, 100);
        assertNull(NativeCalls.last("NativeKeyboardHight"));

        showKeyboard(root, window, 101);
        assertEquals(String.valueOf(101f / window).substring(0, 6), StartedGame.call("NativeKeyboardHight").args.substring(0, 6));
        showKeyboard(root, window, 101);
        assertEquals(1, calls("NativeKeyboardHight").size());
    }

    @Test
    public void turningTheDeviceSendsNoKeyboardHeight() throws Exception {
        game = StartedGame.launch();
        View root = game.activity.findViewById(R.id.splashview).getRootView();
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        StartedGame.idle();

        // the activity handles the turn itself and lays out again, with no keyboard shown
        RuntimeEnvironment.setQualifiers("+land");
        game.controller.configurationChange();
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        StartedGame.idle();
        assertNull(NativeCalls.last("NativeKeyboardHight"));
    }

    /** The window shows that much less (the keyboard covers it), and lays out again. */
    private static void showKeyboard(View root, int window, int keyboard) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(window - keyboard);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        StartedGame.idle();
    }

    private static List<NativeCalls.Call> calls(String name) {
        List<NativeCalls.Call> calls = NativeCalls.all();
        calls.removeIf(call -> !call.name.equals(name));
        return calls;
    }
}
