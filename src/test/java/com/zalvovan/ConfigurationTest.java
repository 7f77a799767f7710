package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.provider.Settings;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

import net.zalvovan.m.billing.raven.helper.NmsUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void billingFindsTheGameCodeAndTheOneDeviceKeyByReflection() {
        Configuration.setGameCode("momatr");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityManager.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());

        assertEquals("momatr", NmsUtility.getGameCode());
        assertEquals("a1b2c3", NmsUtility.getDeviceKey());
        assertEquals(Utils.getAndroidID(RuntimeEnvironment.getApplication()), Util.getNMDeviceKey());
    }

    @Test
    public void anUnknownLanguageIsAnEmptyValueNotNull() {
        Configuration.Language unknown = Configuration.Language.getLanguage("xx_YY");

        assertEquals("", unknown.getValue());
        assertNull(unknown.getLocale());
        assertSame(Configuration.Language.KOREAN, Configuration.Language.getLanguage("KO-KR"));
    }
}
