/*
 * Exposes SDK configuration to native code. Each J-prefixed setter gives its argument to a
 * Runnable queued through N2ZalvovanSCommon.runOnUiThread, and that Runnable calls the matching
 * Configuration setter. Each getter reads its value on that UI-thread path, then queues a second
 * Runnable with runOnRenderingThread, which passes the value to the paired native method. Native
 * code therefore gets results through a later callback, never as a return value. JsetLanguage is
 * the one setter that rewrites its input first, turning locale-style codes into the lowercase
 * hyphenated form it hands to Configuration.Language.getLanguage.
 */
package kr.co.seltetro.utils.netmarbles;

import com.zalvovan.Configuration;

/**
 * Bridge between native code and the Zalvovan Configuration API. Every call is posted to the UI
 * thread, so each setter returns before the value is applied, and a getter called right after a
 * setter sees the new value only because both go through the same UI-thread queue in order.
 */
public class N2ZalvovanSConfiguration {
    /**
     * gameCode is final so the Runnable can still read it after this method has returned, which is
     * the normal case because the work is queued.
     */
    public static void JsetGameCode(final String gameCode)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setGameCode(gameCode);
            }
        });
    }

    public static void JsetGMC2Url(final String url)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setGMC2Url(url);
            }
        });
    }

    /**
     * The seconds value is forwarded unchanged; this method does no range check, so zero or
     * negative values reach Configuration as given.
     */
    public static void JsetHttpTimeOutSec(final int seconds)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setHttpTimeOutSec(seconds);
            }
        });
    }

    public static void JsetMarket(final String market)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setMarket(market);
            }
        });
    }

    public static void JsetUseFixedPlayerID(final boolean use)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setUseFixedPlayerID(use);
            }
        });
    }

    public static void JsetUseLog(final boolean use)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setUseLog(use);
            }
        });
    }

    public static void JsetUsePush(final boolean use)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setUsePush(use);
            }
        });
    }

    public static void JsetZone(final String zone)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setZone(zone);
            }
        });
    }

    /**
     * Maps underscore locale codes to lowercase hyphenated ones before the lookup, for example
     * "ko_KR" becomes "ko-kr". A code not in the chain, such as "vi_VN", or one already
     * hyphenated, such as "ko-kr", reaches getLanguage unchanged. A null lang throws
     * NullPointerException from equals inside the queued Runnable, not in this caller.
     */
    public static void JsetLanguage(final String lang)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A local copy is needed because the captured lang is final; the branches are
                // exclusive, so newLang is reassigned at most once.
                String newLang = lang;

                if( newLang.equals("ko_KR") ){
                    newLang = "ko-kr";
                }
                else if( newLang.equals("ja_JP") ){
                    newLang = "ja-jp";
                }
                else if( newLang.equals("en") ){
                    newLang = "en-us";
                }
                else if( newLang.equals("th_TH") ){
                    newLang = "th-th";
                }
                else if( newLang.equals("zh_CN") ){
                    newLang = "zh-cn";
                }
                else if( newLang.equals("zh_TW") ){
                    newLang = "zh-tw";
                }
                else if( newLang.equals("tr_TR") ){
                    newLang = "tr-tr";
                }else if( newLang.equals("ar_EG") ){
                    newLang = "ar-eg";
                }else if( newLang.equals("fr_FR") ){
                    newLang = "fr-fr";
                }else if( newLang.equals("it_IT") ){
                    newLang = "it-it";
                }else if( newLang.equals("de_DE") ){
                    newLang = "de-de";
                }else if( newLang.equals("es_ES") ){
                    newLang = "es-es";
                }else if( newLang.equals("pt_PT") ){
                    newLang = "pt-pt";
                }else if( newLang.equals("id_ID") ){
                    newLang = "id-id";
                }else if( newLang.equals("ru_RU") ){
                    newLang = "ru-ru";
                }


                // The mapped string goes to getLanguage whether or not it matched a branch, and
                // whatever that returns is passed straight to setLanguage.
                Configuration.setLanguage(Configuration.Language.getLanguage(newLang));
            }
        });
    }

    /**
     * Unlike JsetLanguage, the custom language string is passed through with no mapping.
     */
    public static void JsetCustomLanguage(final String customLanguage)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setCustomLanguage(customLanguage);
            }
        });
    }




    public static void JsetVNGInitValue(final String initValue)
    {
    }

    /**
     * Makes two hops: the value is read on the UI-thread path and kept in a final local, then sent
     * from the rendering thread. nativeGetSDKVersion therefore runs some time after this method
     * returns.
     */
    public static void JgetSDKVersion()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String sdkVersion = Configuration.getSDKVersion();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        // The length argument is String.length(), a count of UTF-16 chars, not of
                        // encoded bytes; for example "1.2.3" gives 5. A null from Configuration
                        // would throw NullPointerException here, on the rendering thread.
                        nativeGetSDKVersion(sdkVersion, sdkVersion.length());
                    }
                });
            }
        });
    }

    public static void JgetGameCode()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String gameCode = Configuration.getGameCode();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetGameCode(gameCode, gameCode.length());
                    }
                });
            }
        });
    }

    public static void JgetGMC2Url()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String url = Configuration.getGMC2Url();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetGMC2Url(url, url.length());
                    }
                });
            }
        });
    }

    /**
     * An int result needs no length argument and cannot be null, so this getter has no null case
     * on the rendering thread.
     */
    public static void JgetHttpTimeOutSec()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int seconds = Configuration.getHttpTimeOutSec();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetHttpTimeOutSec(seconds);
                    }
                });
            }
        });
    }

    public static void JgetMarket()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String market = Configuration.getMarket();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetMarket(market, market.length());
                    }
                });
            }
        });
    }

    /**
     * Boolean getters use the same two hops; the flag is copied into a final local on the
     * UI-thread path, so the rendering-thread Runnable sends the value read then, even if it
     * changes afterwards.
     */
    public static void JgetUseFixedPlayerID()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean use = Configuration.getUseFixedPlayerID();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetUseFixedPlayerID(use);
                    }
                });
            }
        });
    }

    public static void JgetUseLog()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean use = Configuration.getUseLog();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetUseLog(use);
                    }
                });
            }
        });
    }

    public static void JgetUsePush()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean use = Configuration.getUsePush();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetUsePush(use);
                    }
                });
            }
        });
    }

    public static void JgetZone()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String zone = Configuration.getZone();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetZone(zone, zone.length());
                    }
                });
            }
        });
    }

    /**
     * Sends the string held by the Language value through getValue, not the string given to
     * JsetLanguage. After JsetLanguage("ko_KR") this is whatever getValue yields for the language
     * found for "ko-kr". If Configuration.getLanguage() returns null, getValue throws
     * NullPointerException.
     */
    public static void JgetLanguage()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String lang = Configuration.getLanguage().getValue();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetLanguage(lang, lang.length());
                    }
                });
            }
        });
    }

    /**
     * The custom language is read back as stored, matching JsetCustomLanguage, which does no
     * mapping.
     */
    public static void JgetCustomLanguage()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String customLang = Configuration.getCustomLanguage();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetCustomLanguage(customLang, customLang.length());
                    }
                });
            }
        });
    }






    /**
     * Each native method is bound to a function in the loaded native library; within this class
     * each is called only from a rendering-thread Runnable, and string callbacks also get the
     * string's char count.
     */
    public static native void nativeGetSDKVersion(String sdkVersion, int length);
    public static native void nativeGetGameCode(String gameCode, int length);
    public static native void nativeGetGMC2Url(String url, int length);
    public static native void nativeGetHttpTimeOutSec(int seconds);
    public static native void nativeGetMarket(String market, int length);
    public static native void nativeGetUseFixedPlayerID(boolean use);
    public static native void nativeGetUseLog(boolean use);
    public static native void nativeGetUsePush(boolean use);
    public static native void nativeGetZone(String zone, int length);
    public static native void nativeGetLanguage(String lang, int length);
    public static native void nativeGetCustomLanguage(String customLang, int length);
}
