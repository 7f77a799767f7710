/*
 * Value holder for device, telephony and locale details. DeviceManager in the same package fills
 * it through the protected setters, and callers read it through the public getters. getJSONObject
 * turns a subset of those fields into JSON and adds a device key fetched at call time from
 * NmsUtility, not the deviceKey field.
 */
package net.zalvovan.m.billing.raven.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * macAddress and deviceKey have accessors but are never written by getJSONObject.
     */
    private String macAddress;
    private String deviceKey;
    private String deviceUDID;
    private String networkOperatorName;
    private String simOperatorName;
    private String simContryIso;
    private String networkCountryIso;
    private String osVersion;
    private String firmwareVersion;
    private String modelName;
    private String deviceLocale;
    private String deviceCountry;
    private String deviceLanguage;
    private String cultureCode;
    /**
     * Both flags stay false until setTablet and setWifi are called; getDeviceLocaleInfo never sets
     * them.
     */
    private boolean tablet;
    private boolean wifi;

    /**
     * The setters are protected, so only this package or subclasses fill the object;
     * DeviceManager.getDeviceInfo is the caller shown.
     */
    protected void setMacAddress( String macAddress ) {
        this.macAddress = macAddress ;
    }

    protected void setDeviceKey( String deviceKey ) {
        this.deviceKey = deviceKey ;
    }

    protected void setDeviceUDID( String deviceUDID ) {
        this.deviceUDID = deviceUDID ;
    }

    protected void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName ;
    }

    protected void setSimContryIso(String simContryIso) {
        this.simContryIso = simContryIso ;
    }
    protected void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName ;
    }

    protected void setNetworkContryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso ;
    }

    protected void setOsVersion( String osVersion ) {
        this.osVersion = osVersion ;
    }

    protected void setFirmwareVersion( String firmwareVersion ) {
        this.firmwareVersion = firmwareVersion ;
    }

    protected void setModelName( String modelName ) {
        this.modelName = modelName ;
    }

    protected void setDeviceLocale(String locale) { this.deviceLocale = locale; }
    protected void setDeviceContry(String country) { this.deviceCountry = country; }
    protected void setDeviceLanguage(String language) { this.deviceLanguage = language; }
    protected void setCultureCode(String code) { this.cultureCode = code; }

    protected void setTablet(boolean Tablet) { this.tablet = Tablet; }
    protected void setWifi(boolean Wifi) { this.wifi = Wifi; }

    public String getMacAddress() { return macAddress ; }
    public String getDeviceKey() { return deviceKey ; }
    public String getDeviceUDID() { return deviceUDID ; }
    public String getSimOperatorName() {
        return simOperatorName ;
    }
    public String getSimContryIso() {
        return simContryIso ;
    }
    public String getNetworkOperatorName() {
        return networkOperatorName ;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso ;
    }
    public String getOsVersion() { return osVersion ; }
    public String getFirmwareVersion() { return firmwareVersion ; }
    public String getModelName() { return modelName ; }
    public String getDeviceLocale() { return deviceLocale; }
    public String getDeviceContry() { return deviceCountry; }
    public String getDeviceLanguage() { return deviceLanguage; }
    public String getCultureCode() { return cultureCode; }
    public boolean isTablet() { return this.tablet; }
    public boolean isWifi() { return this.wifi; }

    /**
     * Writes only the UDID, network operator, OS version, model, locale, country, language and the
     * two flags; the SIM fields, firmware, culture code and MAC address are left out. With
     * org.json, put with a null value removes the key, so any field still null is absent from the
     * output.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject() ;

        jsonObject.put("deviceUDID",deviceUDID) ;
        jsonObject.put("networkOperatorName", networkOperatorName) ;
        jsonObject.put("osVersion", osVersion) ;
        jsonObject.put("modelName", modelName) ;

        jsonObject.put("deviceLocale", deviceLocale) ;
        jsonObject.put("deviceCountry", deviceCountry) ;
        jsonObject.put("deviceLanguage", deviceLanguage) ;

        // The booleans are written under keys prefixed "is": a phone on Wi-Fi yields
        // "isTablet":false and "isWifi":true.
        jsonObject.put("isTablet", tablet);
        jsonObject.put("isWifi", wifi);

        // Looked up by reflection on every call. NmsUtility returns "" when the host class is
        // missing, so this key is always present.
        jsonObject.put("nmDeviceKey", NmsUtility.getDeviceKey());

        return jsonObject ;
    }
}
