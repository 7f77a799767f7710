/*
 * Forwards game settings from callers into Configuration and builds a language cookie for web
 * views. Each setter wraps its Configuration call in a Runnable passed to UiThread, so the change
 * takes effect when that Runnable runs, not when the setter returns. Language names go through
 * NMConvert first, and setUrlLanguageCookie reads the current language back through getLanguage.
 */
package com.zalvovan.N2.ZalvovanS;

import android.webkit.CookieManager;

import com.zalvovan.Configuration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NMConfig extends ZalvovanSBase
{
   /**
    * Returns the string value of Configuration's current language; setUrlLanguageCookie uses it as
    * the cookie value.
    */
   public static String getLanguage()
   {
       return Configuration.getLanguage().getValue();
   }
   public static void setGameCode(final String gameCode)
   {
       UiThread(new Runnable() {
           @Override
           public void run() {
               Configuration.setGameCode(gameCode);
           }
       });

   }
    public static void setZone(final boolean bReal)
    {
        UiThread(new Runnable() {
            @Override
            public void run() {
                // true maps to the zone "real" and false to "dev"; no other zone can be set from
                // here.
                Configuration.setZone(bReal?"real":"dev");
            }
        });
    }
    public static void setLanguage(final String languageName) {
        UiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.Language language = NMConvert.convertToLanguage(languageName);
                // Unknown names leave the current language in place: a converted language with an
                // empty value or no locale is dropped before Configuration sees it.
                if(language.getValue().isEmpty() || language.getLocale() == null)
                    return;
                Configuration.setLanguage(language);
            }
        });
    }
    public static void setUseLog(final boolean use) {
        UiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setUseLog(use);
            }
        });
    }
    public static void setHttpTimeOutSec(final int httpTimeOutSec) {
        UiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setHttpTimeOutSec(httpTimeOutSec);
            }
        });
    }
    public static void setMaxGameLogDataCount(final int maxGameLogDataCount) {
    }
    public static void setSendGameLogDataIntervalMin(final int sendGameLogDataIntervalMin)
    {
    }
    public static void setGlobalGame(boolean isGlobalGame) {

    }
    public static void setUrlLanguageCookie(String domain)
    {
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

        String strDomain = "";
        String strLanguageCookieKey = "NS_lang";
        try {
            // The domain is URL-encoded as UTF-8, and that encoded form goes both into the cookie
            // and into setCookie as the URL.
            strDomain = URLEncoder.encode(domain, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String cookieFormat = "%s=%s; path=/; domain=%s; sessionOnly=TRUE;";
        String strLanguage = NMConfig.getLanguage();
        // For encoded domain D and language value L this yields "NS_lang=L; path=/; domain=D;
        // sessionOnly=TRUE;".
        String cookie = String.format(cookieFormat, strLanguageCookieKey, strLanguage, strDomain);

        // Unlike the setters, this writes to CookieManager directly on the caller's thread.
        cookieManager.setCookie(strDomain, cookie);
    }
}
