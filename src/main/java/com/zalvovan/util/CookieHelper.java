package com.zalvovan.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zalvovan.Configuration;
import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The web views' cookies. The SDK's hosts are its domain (zalvovan.net and its subdomains) and
 * the host of the configured GMC2 server.
 */
public class CookieHelper {
    private static final String TAG = CookieHelper.class.getName();
    private static final String SDK_DOMAIN = "zalvovan.net";
    private static final String EXPIRED = "Expires=Thu, 01 Jan 1970 00:00:00 GMT";

    /** Makes the cookie store take cookies before the SDK's web views use it. */
    public static void start(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /** Sets the cookies for the SDK's hosts. */
    public static void setZalvovanCookies(Context context, Map<String, String> cookies) {
        for (String domain : getZalvovanDomains()) {
            setCookies(context, domain, cookies);
        }
    }

    /** Sets each cookie for the domain (a leading dot takes in its subdomains too). */
    public static void setCookies(Context context, String domain, Map<String, String> cookies) {
        if (cookies == null || TextUtils.isEmpty(domain)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            String value = cookie.getValue() == null ? "" : cookie.getValue();
            cookieManager.setCookie(toUrl(domain), cookie.getKey() + "=" + value + "; domain=" + domain + "; path=/");
        }
        cookieManager.flush();
    }

    /** Removes the named cookie from the SDK's hosts. */
    public static void clearZalvovanCookie(Context context, String name) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String domain : getZalvovanDomains()) {
            cookieManager.setCookie(toUrl(domain), name + "=; " + EXPIRED + "; domain=" + domain + "; path=/");
        }
        cookieManager.flush();
    }

    /** Removes every cookie the domain's pages get. */
    public static void clearCookiesForDomain(Context context, String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        String url = toUrl(domain);
        String cookies = cookieManager.getCookie(url);
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=", 2)[0].trim();
            if (!name.isEmpty()) {
                cookieManager.setCookie(url, name + "=; " + EXPIRED + "; domain=" + domain + "; path=/");
            }
        }
        cookieManager.flush();
        Log.v(TAG, "cleared cookies of " + domain);
    }

    private static List<String> getZalvovanDomains() {
        List<String> domains = new ArrayList<>();
        domains.add(SDK_DOMAIN);
        domains.add("." + SDK_DOMAIN);
        String host = Uri.parse(Configuration.getGMC2Url()).getHost();
        if (!TextUtils.isEmpty(host) && !host.endsWith(SDK_DOMAIN)) {
            domains.add(host);
        }
        return domains;
    }

    private static String toUrl(String domain) {
        return "https://" + (domain.startsWith(".") ? domain.substring(1) : domain);
    }
}
