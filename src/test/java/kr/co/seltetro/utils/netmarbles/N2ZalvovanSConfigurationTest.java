package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;

import com.zalvovan.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native game sets the SDK's settings and reads each one back through its native getter. */
@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSConfigurationTest {
    @After
    public void restoreDefaults() {
        Configuration.setGMC2Url("");
        Configuration.setHttpTimeOutSec(10);
        Configuration.setMarket("GooglePlay");
        Configuration.setUseLog(false);
        Configuration.setUsePush(true);
        Configuration.setUseFixedPlayerID(false);
        Configuration.setZone("real");
        Configuration.setLanguage(null);
        Configuration.setCustomLanguage("");
    }

    @Test
    public void eachSettingSetByTheGameReadsBackThroughItsNativeGetter() throws Exception {
        new NativeGame();
        N2ZalvovanSConfiguration.JsetGameCode("momatr");
        N2ZalvovanSConfiguration.JsetGMC2Url("http://127.0.0.1:9/gmc2");
        N2ZalvovanSConfiguration.JsetHttpTimeOutSec(7);
        N2ZalvovanSConfiguration.JsetMarket("onestore");
        N2ZalvovanSConfiguration.JsetUseFixedPlayerID(true);
        N2ZalvovanSConfiguration.JsetUseLog(true);
        N2ZalvovanSConfiguration.JsetUsePush(false);
        N2ZalvovanSConfiguration.JsetZone("dev");
        N2ZalvovanSConfiguration.JsetLanguage("ko_KR");
        N2ZalvovanSConfiguration.JsetCustomLanguage("ko-kr-busan");

        N2ZalvovanSConfiguration.JgetGameCode();
        N2ZalvovanSConfiguration.JgetGMC2Url();
        N2ZalvovanSConfiguration.JgetHttpTimeOutSec();
        N2ZalvovanSConfiguration.JgetMarket();
        N2ZalvovanSConfiguration.JgetUseFixedPlayerID();
        N2ZalvovanSConfiguration.JgetUseLog();
        N2ZalvovanSConfiguration.JgetUsePush();
        N2ZalvovanSConfiguration.JgetZone();
        N2ZalvovanSConfiguration.JgetLanguage();
        N2ZalvovanSConfiguration.JgetCustomLanguage();
        N2ZalvovanSConfiguration.JgetSDKVersion();

        assertEquals("momatr,6", NativeGame.call("nativeGetGameCode").args);
        assertEquals("http://127.0.0.1:9/gmc2,23", NativeGame.call("nativeGetGMC2Url").args);
        assertEquals("7", NativeGame.call("nativeGetHttpTimeOutSec").args);
        assertEquals("onestore,8", NativeGame.call("nativeGetMarket").args);
        assertEquals("true", NativeGame.call("nativeGetUseFixedPlayerID").args);
        assertEquals("true", NativeGame.call("nativeGetUseLog").args);
        assertEquals("false", NativeGame.call("nativeGetUsePush").args);
        assertEquals("dev,3", NativeGame.call("nativeGetZone").args);
        assertEquals("ko-kr,5", NativeGame.call("nativeGetLanguage").args);
        assertEquals("ko-kr-busan,11", NativeGame.call("nativeGetCustomLanguage").args);
        String version = Configuration.getSDKVersion();
        assertEquals(version + "," + version.length(), NativeGame.call("nativeGetSDKVersion").args);
    }
}
