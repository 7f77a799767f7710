package com.zalvovan.core;

/**
 * Keeps the SDK's settings ({@link com.zalvovan.Configuration} is the game's facade over it).
 */
public class ConfigurationImpl {
    public static final String SDK_VERSION = "4.1.0";

    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();
    }

    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }

    private volatile String gameCode = "";
    private volatile String gmc2Url = "";
    private volatile String zone = "real";
    private volatile String market = "GooglePlay";
    private volatile String language = "";
    private volatile String customLanguage = "";
    private volatile int httpTimeOutSec = 10;
    private volatile boolean useLog = false;
    private volatile boolean usePush = true;
    private volatile boolean useFixedPlayerID = false;
    private volatile String localizedLevel = "";

    private ConfigurationImpl() {
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode == null ? "" : gameCode;
    }

    public String getGMC2Url() {
        return gmc2Url;
    }

    public void setGMC2Url(String url) {
        this.gmc2Url = url == null ? "" : url;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /** The language tag ("" when none is set). */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language == null ? "" : language;
    }

    public String getCustomLanguage() {
        return customLanguage;
    }

    public void setCustomLanguage(String customLanguage) {
        this.customLanguage = customLanguage == null ? "" : customLanguage;
    }

    public int getHttpTimeOutSec() {
        return httpTimeOutSec;
    }

    public void setHttpTimeOutSec(int httpTimeOutSec) {
        this.httpTimeOutSec = httpTimeOutSec;
    }

    public boolean getUseLog() {
        return useLog;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    public boolean getUsePush() {
        return usePush;
    }

    public void setUsePush(boolean usePush) {
        this.usePush = usePush;
    }

    public boolean getUseFixedPlayerID() {
        return useFixedPlayerID;
    }

    public void setUseFixedPlayerID(boolean useFixedPlayerID) {
        this.useFixedPlayerID = useFixedPlayerID;
    }

    public String getLocalizedLevel() {
        return localizedLevel;
    }

    /** Set by the session from its GMC2 settings. */
    public void setLocalizedLevel(String localizedLevel) {
        this.localizedLevel = localizedLevel == null ? "" : localizedLevel;
    }
}
