package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

import java.util.Locale;

/**
 * The SDK's settings, set by the game before the session starts. A static facade over
 * {@link ConfigurationImpl}, which keeps the values. getGameCode, getSDKVersion and setUseLog are
 * also looked up by name (billing, crash reporter): keep them static and declared here.
 */
public class Configuration {
    /** LoginActivity clears fullscreen while the soft keyboard is shown. */
    public static boolean IS_CLEAR_FULLSCREEN = true;
    /** Theme of the screens' dialogs. */
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static void setGameCode(String gameCode) {
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }

    public static String getGMC2Url() {
        return ConfigurationImpl.getInstance().getGMC2Url();
    }

    /** The GMC2 config service the session reads its settings and server URLs from. */
    public static void setGMC2Url(String url) {
        ConfigurationImpl.getInstance().setGMC2Url(url);
    }

    /** "real" or "dev". */
    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    public static void setZone(String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }

    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    public static void setMarket(String market) {
        ConfigurationImpl.getInstance().setMarket(market);
    }

    public static Language getLanguage() {
        return Language.getLanguage(ConfigurationImpl.getInstance().getLanguage());
    }

    public static void setLanguage(Language language) {
        ConfigurationImpl.getInstance().setLanguage(language == null ? "" : language.getValue());
    }

    public static String getCustomLanguage() {
        return ConfigurationImpl.getInstance().getCustomLanguage();
    }

    public static void setCustomLanguage(String customLanguage) {
        ConfigurationImpl.getInstance().setCustomLanguage(customLanguage);
    }

    public static int getHttpTimeOutSec() {
        return ConfigurationImpl.getInstance().getHttpTimeOutSec();
    }

    public static void setHttpTimeOutSec(int sec) {
        ConfigurationImpl.getInstance().setHttpTimeOutSec(sec);
    }

    public static boolean getUseLog() {
        return ConfigurationImpl.getInstance().getUseLog();
    }

    public static void setUseLog(boolean use) {
        ConfigurationImpl.getInstance().setUseLog(use);
    }

    public static boolean getUsePush() {
        return ConfigurationImpl.getInstance().getUsePush();
    }

    public static void setUsePush(boolean use) {
        ConfigurationImpl.getInstance().setUsePush(use);
    }

    public static boolean getUseFixedPlayerID() {
        return ConfigurationImpl.getInstance().getUseFixedPlayerID();
    }

    public static void setUseFixedPlayerID(boolean use) {
        ConfigurationImpl.getInstance().setUseFixedPlayerID(use);
    }

    public static String getSDKVersion() {
        return ConfigurationImpl.SDK_VERSION;
    }

    public static String getLocalizedLevel() {
        return ConfigurationImpl.getInstance().getLocalizedLevel();
    }

    /** A language the SDK's servers and screens know, as a "ll-cc" tag. */
    public static class Language {
        public static final Language KOREAN = new Language("ko-kr", Locale.KOREA);
        public static final Language JAPANESE = new Language("ja-jp", Locale.JAPAN);
        public static final Language ENGLISH = new Language("en-us", Locale.US);
        public static final Language THAI = new Language("th-th", new Locale("th", "TH"));
        public static final Language CHINESE_SIMPLIFIED = new Language("zh-cn", Locale.SIMPLIFIED_CHINESE);
        public static final Language CHINESE_TRADITIONAL = new Language("zh-tw", Locale.TRADITIONAL_CHINESE);
        public static final Language TURKISH = new Language("tr-tr", new Locale("tr", "TR"));
        public static final Language ARABIC = new Language("ar-eg", new Locale("ar", "EG"));
        public static final Language FRENCH = new Language("fr-fr", Locale.FRANCE);
        public static final Language ITALIAN = new Language("it-it", Locale.ITALY);
        public static final Language GERMAN = new Language("de-de", Locale.GERMANY);
        public static final Language SPANISH = new Language("es-es", new Locale("es", "ES"));
        public static final Language PORTUGUESE = new Language("pt-pt", new Locale("pt", "PT"));
        public static final Language INDONESIAN = new Language("id-id", new Locale("in", "ID"));
        public static final Language RUSSIAN = new Language("ru-ru", new Locale("ru", "RU"));

        private static final Language[] VALUES = {KOREAN, JAPANESE, ENGLISH, THAI, CHINESE_SIMPLIFIED,
                CHINESE_TRADITIONAL, TURKISH, ARABIC, FRENCH, ITALIAN, GERMAN, SPANISH, PORTUGUESE,
                INDONESIAN, RUSSIAN};

        private final String value;
        private final Locale locale;

        private Language(String value, Locale locale) {
            this.value = value;
            this.locale = locale;
        }

        /** The language with this tag (any case); an unknown tag gives a language with "" and no locale. */
        public static Language getLanguage(String value) {
            for (Language language : VALUES) {
                if (language.value.equalsIgnoreCase(value)) {
                    return language;
                }
            }
            return new Language("", null);
        }

        public String getValue() {
            return value;
        }

        public Locale getLocale() {
            return locale;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
