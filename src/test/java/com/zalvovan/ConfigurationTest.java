package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import net.zalvovan.m.billing.raven.helper.NmsUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void settingsSetByTheGameAreReadByTheSdkAndByBillingsReflection() {
        Configuration.setGameCode("momatr");
        Configuration.setZone("dev");
        Configuration.setGMC2Url("http://127.0.0.1:1/gmc2");
        Configuration.setHttpTimeOutSec(7);
        Configuration.setLanguage(Configuration.Language.getLanguage("ja-jp"));

        assertEquals("momatr", com.zalvovan.core.ConfigurationImpl.getInstance().getGameCode());
        assertEquals("momatr", NmsUtility.getGameCode());
        assertEquals("dev", Configuration.getZone());
        assertEquals("http://127.0.0.1:1/gmc2", Configuration.getGMC2Url());
        assertEquals(7, com.zalvovan.core.ConfigurationImpl.getInstance().getHttpTimeOutSec());
        assertSame(Configuration.Language.JAPANESE, Configuration.getLanguage());
        assertEquals("ja-jp", com.zalvovan.core.ConfigurationImpl.getInstance().getLanguage());
        Configuration.setHttpTimeOutSec(10);
    }

    @Test
    public void anUnknownLanguageIsAnEmptyValueNotNull() {
        Configuration.Language unknown = Configuration.Language.getLanguage("xx_YY");

        assertEquals("", unknown.getValue());
        assertNull(unknown.getLocale());
        assertSame(Configuration.Language.KOREAN, Configuration.Language.getLanguage("KO-KR"));
    }
}
