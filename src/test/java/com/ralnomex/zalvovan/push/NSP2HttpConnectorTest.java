package com.ralnomex.zalvovan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.ralnomex.zalvovan.push.exception.InvalidParameterException;
import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Res;
import com.ralnomex.zalvovan.push.protocol.MobileDeviceInfo;
import com.ralnomex.zalvovan.push.protocol.PushInfo;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdateMobileDeviceInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Res;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.LocalServer;
import standin.PlatformWait;

@RunWith(RobolectricTestRunner.class)
public class NSP2HttpConnectorTest {
    private static LocalServer server;
    private Application app;
    private PushProperties config;
    private final List<Parcelable> results = new ArrayList<>();
    private Handler handler;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointTheClientAtTheServer() {
        app = RuntimeEnvironment.getApplication();
        handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.getData().getParcelable(NSP2HttpConnector.KEY_RESULT)));
        // res/raw/push_config as the client reads it, with its hosts set to the stand-in server
        ReflectionHelpers.setStaticField(NSP2HttpConnector.class, "properties", null);
        config = ReflectionHelpers.callStaticMethod(NSP2HttpConnector.class, "getProperties",
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        config.frontEndHost = server.url() + "/push/front";
        config.serverHost = server.url() + "/push/server";
    }

    private Parcelable awaitResult(int count) {
        PlatformWait.until(() -> results.size() == count);
        return results.get(count - 1);
    }

    private static MobileDeviceInfo device(String deviceKey, String mac) {
        return new MobileDeviceInfo("1", deviceKey, "Pixel", "15", mac, "none");
    }

    @Test
    public void registersADeviceAndUpdatesItThroughThePushServer() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("12:34:56:78:9a:bc");
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        String mac = NSP2HttpConnector.getMacAddress(app);
        assertEquals("12:34:56:78:9a:bc", mac);
        String deviceKey = NSP2HttpConnector.generateDeviceKey(app, mac);
        assertTrue(deviceKey.matches("[0-9a-f]{64}"));
        assertEquals(deviceKey, NSP2HttpConnector.generateDeviceKey(app, mac));
        assertNotEquals(deviceKey, NSP2HttpConnector.generateDeviceKey(app, "12:34:56:78:9a:bd"));

        PushInfo push = new PushInfo("fcm-token", 1, config.serviceCode, "1.0");
        NSP2HttpConnector.sendPushRegistration(app, "auth", device(deviceKey, mac), push, handler);
        RegisterPushInfo_Res registered = (RegisterPushInfo_Res) awaitResult(1);
        assertEquals(0, registered.errorCode);
        assertEquals("fcm-token", registered.pushInfo.pushRegistrationID);
        assertEquals(mac, registered.mobileInfo.macAddress);

        MobileDeviceInfo updated = device(deviceKey, mac);
        updated.deviceOSVersion = "16";
        NSP2HttpConnector.sendUpdatePushDeviceInfo(app, "auth", updated, handler);
        UpdateMobileDeviceInfo_Res deviceRes = (UpdateMobileDeviceInfo_Res) awaitResult(2);
        assertEquals(0, deviceRes.errorCode);
        assertEquals("16", deviceRes.mobileInfo.deviceOSVersion);

        push.pushAllowFlag = 0;
        NSP2HttpConnector.sendUpdatePushInfo(app, "auth", deviceKey, push, handler);
        UpdatePushInfo_Res pushRes = (UpdatePushInfo_Res) awaitResult(3);
        assertEquals(0, pushRes.errorCode);
        assertEquals(0, pushRes.pushInfo.pushAllowFlag);

        NSP2HttpConnector.sendAllReadPushData(app, "auth", "1234567", deviceKey, handler);
        AllReadPushData_Res read = (AllReadPushData_Res) awaitResult(4);
        assertEquals(0, read.errorCode);
        assertEquals("momatr", read.serviceCode);
        assertEquals("1234567", read.CN);
        assertEquals(deviceKey, read.deviceKey);
    }

    @Test
    public void failedRequestsGiveNoResultAndBadParametersThrow() throws Exception {
        // the server answers errors for a device it does not know
        NSP2HttpConnector.sendUpdatePushInfo(app, "auth", "unknown-device", new PushInfo(), handler);
        assertEquals(1, ((UpdatePushInfo_Res) awaitResult(1)).errorCode);
        // no token: the sign-in check fails and nothing comes back
        NSP2HttpConnector.sendUpdatePushInfo(app, null, "unknown-device", new PushInfo(), handler);
        assertNull(awaitResult(2));
        // no such front end: an HTTP error
        config.frontEndHost = server.url() + "/push/missing";
        NSP2HttpConnector.sendAllReadPushData(app, "auth", "1", "unknown-device", handler);
        assertNull(awaitResult(3));

        assertThrows(InvalidParameterException.class,
                () -> NSP2HttpConnector.sendUpdatePushInfo(null, "auth", "key", new PushInfo(), handler));
        assertThrows(InvalidParameterException.class,
                () -> NSP2HttpConnector.sendPushRegistration(app, "auth", device("", ""), new PushInfo(), handler));
        assertThrows(InvalidParameterException.class, () -> NSP2HttpConnector.generateDeviceKey(app, ""));
    }
}
