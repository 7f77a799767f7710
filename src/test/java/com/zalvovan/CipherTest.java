package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import net.zalvovan.m.billing.raven.helper.CipherOption;
import net.zalvovan.m.billing.raven.helper.SimpleCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {
    private static final String KEY = "MDEyMzQ1Njc4OWFiY2RlZg==";   // 16 bytes
    private static final String IV = "ZmVkY2JhOTg3NjU0MzIxMA==";

    @Test
    public void aesAndRc4RoundTrip() throws Exception {
        Cipher aes = new Cipher(CipherType.AES_128_CBC, KEY, IV);
        String sealed = aes.encrypt("player 한글");

        assertEquals("player 한글", aes.decrypt(sealed));
        assertEquals("player 한글", SimpleCrypto.decrypt(sealed, new CipherOption("AES/CBC/PKCS5Padding", KEY, IV)));

        Cipher rc4 = new Cipher(CipherType.RC4_40, "AQIDBAU=", null);
        String rc4Sealed = rc4.encrypt("hello");
        assertNotEquals("hello", rc4Sealed);
        assertEquals("hello", rc4.decrypt(rc4Sealed));
    }

    @Test
    public void aWrongKeyGivesNull() {
        assertNull(new Cipher(CipherType.AES_128_CBC, "AQID", IV).encrypt("x"));
        assertNull(new Cipher(CipherType.AES_128_CBC, KEY, IV).decrypt("bm90IHNlYWxlZA=="));
    }
}
