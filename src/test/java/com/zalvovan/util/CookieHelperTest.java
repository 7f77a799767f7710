package com.zalvovan.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.webkit.CookieManager;

import org.robolectric.RuntimeEnvironment;

import com.zalvovan.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CookieHelperTest {

    @Test
    public void sdkCookiesReachTheSdkDomainAndTheConfiguredServer() {
        Context context = RuntimeEnvironment.getApplication();
        Configuration.setGMC2Url("http://127.0.0.1:8123/gmc2");
        Map<String, String> cookies = new HashMap<>();
        cookies.put("gameToken", "t1");

        CookieHelper.start(context);
        CookieHelper.setZalvovanCookies(context, cookies);
        CookieManager manager = CookieManager.getInstance();

        assertEquals("gameToken=t1", manager.getCookie("https://zalvovan.net/"));
        assertEquals("gameToken=t1", manager.getCookie("http://127.0.0.1:8123/notice"));

        Configuration.setGMC2Url("");
    }
}
