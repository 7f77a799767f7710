/*
 * Holds the crash reporter's per-process state: server-supplied configuration parameters, user and
 * device identity, carrier codes, network type and the on-disk crash folders. initialize() must
 * run before most getters return real data. It opens two preference files, records the previous
 * session's crash flag, reads the carrier codes, keeps the connectivity service and creates the
 * crash directories. Many fields are static, so values set by one instance's constructor or
 * initialize() are seen by every other instance in the process. Static helpers load, save and
 * checksum the configuration parameters, which are kept as a JSON array under a per-client-id key
 * in a third preference file.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.crash.CrashReportConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashReportComponent extends ComponentBase {

  private boolean didCrashOnLastSession;
  private String userName = "";
  private static String mobileCountryCode = "000";
  private static String mobileNetworkCode = "00";
  private static SharedPreferences authPrefs = null;
  private String cachedDeviceId = "";
  private static String latencyUrl = "";
  private static String appLoadUrl = "";
  private static String reportUrl = "";

  private String clientId = "";
  private static Map<String, String> configParams = new HashMap<String, String>();
  private static net.zalvovan.crash.CrashReportConfig config = new net.zalvovan.crash.CrashReportConfig();
  private static SharedPreferences gmcPrefs = null;
  private static ConnectivityManager connectivityManager;

  /**
   * Paths are relative to the app's files directory. Order matters because createDirectories uses
   * mkdir, which makes a single level, so "/nmscrash" must come before its children.
   */
  private final static List<String> crashDirectories = new ArrayList<String>();

  private static SharedPreferences crashPrefs = null;

  static {
	crashDirectories.add("/nmscrash");
	crashDirectories.add("/nmscrash/dump_current");
	crashDirectories.add("/nmscrash/dump_last");
	crashDirectories.add("/nmscrash/bc_current");
	crashDirectories.add("/nmscrash/bc_last");
	crashDirectories.add("/nmscrash/load");
	crashDirectories.add("/nmscrash/network");
	crashDirectories.add("/nmscrash/ndk_crashes");
	crashDirectories.add("/nmscrash/lib");
	crashDirectories.add("/nmscrash/console_current");
	crashDirectories.add("/nmscrash/console_last");
  }

  /**
   * gmcParam and crashConfig are written into static fields, so the newest instance's values
   * replace those of any earlier instance.
   */
  public CrashReportComponent(Context context, String clientId, HashMap<String, String> gmcParam , net.zalvovan.crash.CrashReportConfig crashConfig, String userName) throws Exception {
	if(context == null || this.clientId == null || configParams == null || config == null || userName == null) {
	  throw new Exception("Invalid construct arguments.");
	}
	this.context = context;
	this.clientId = clientId;
	this.configParams = gmcParam;
	this.config = crashConfig;
	this.userName = userName;
  }

  @Override
  public void initialize() throws Exception {

	try {

	  // Refuses a second initialization while isEnabled() reports true.
	  if(isEnabled()) {
		throw new Exception("Already enabled component.");
	  }

	  if (authPrefs == null) {
		authPrefs = context.getSharedPreferences("ZalvovanS.Auth", Context.MODE_PRIVATE);
	  }

	  // crashPrefs is static, so this reset runs once per process. A later instance finds it set
	  // and keeps didCrashOnLastSession false.
	  if(crashPrefs == null) {
		crashPrefs = context.getSharedPreferences("ZalvovanS.CrashReport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = crashPrefs.edit();
		editor.remove("CrashReport.LastCrashPopup");
		editor.remove("CrashReport.Logging");
		editor.remove("CrashReport.Immediately");
		editor.remove("CrashReport.NDKSupport");
		editor.remove("CrashReport.UnityVersion");
		editor.remove("CrashReport.UnityScriptingBackend");
		if(!TextUtils.isEmpty(userName))
		  editor.putString("CrashReport.UserName", userName);

		editor.putString("CrashReport.OsVersion", Build.VERSION.RELEASE);
		editor.putString("CrashReport.CrashReportSDKVersion", "v1.2.0");

		// The flag is read before it is reset to false below, so it reports the value left by the
		// previous session. setDidCrashOnLastSession writes it for the next session.
		didCrashOnLastSession = crashPrefs.getBoolean("CrashReport.DidCrashOnLastSession", false);

		editor.putBoolean("CrashReport.DidCrashOnLastSession", false);

		editor.commit();
	  }

	  PackageManager pm = context.getPackageManager();
	  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	  connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	  boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

	  // The operator string starts with the three-digit country code followed by the network code,
	  // so "310260" gives "310" and "260". With no telephony feature or an empty string, the
	  // defaults "000" and "00" stay.
	  String networkOperator = tm.getNetworkOperator();
	  if(!TextUtils.isEmpty(networkOperator) && hasTelephony) {
		mobileCountryCode = networkOperator.substring(0, 3);
		mobileNetworkCode = networkOperator.substring(3);
	  }

	  // The component counts as initialized only when every crash directory already exists or was
	  // just created.
	  initialized.set(createDirectories());

	  CrashLog.info(CrashReportComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");

	}catch (Exception e) {
	  // Any failure leaves the component disabled. The rethrown exception carries only the cause's
	  // message text.
	  disable();
	  throw new Exception("Exception occurred during CoreComponent initializing. Exception Message : " + e.getMessage());
	}
  }

  @Override
  public void disable() {
	initialized.set(false);
  }

  /**
   * Falls back to defaultValue when there is no map, the key is absent, or the stored value is
   * empty.
   */
  String getParam(String key, String defaultValue) {
	if(configParams == null)
	  return defaultValue;

	String value = configParams.get(key);

	if(TextUtils.isEmpty(value))
	  return defaultValue;

	return value;
  }

  String getApi() {
	return getParam("API", "-1");
  }

  /**
   * The first non-empty result is cached statically, for example domain "D" and path "/p" give
   * "D/p". An empty result is not cached, so later calls try again once both parameters exist.
   */
  String getAppLoadUrl() {
	if(!TextUtils.isEmpty(appLoadUrl))
	  return appLoadUrl;

	String path = getParam("appload_url", "");

	String domain = getParam("domain", "");
	if(TextUtils.isEmpty(path) || TextUtils.isEmpty(domain))
	  return "";

	appLoadUrl = domain + path;

	return appLoadUrl;
  }

  String getReportUrl() {
	if(!TextUtils.isEmpty(reportUrl))
	  return reportUrl;

	String path = getParam("report_url", "");

	String domain = getParam("domain", "");
	if(TextUtils.isEmpty(path) || TextUtils.isEmpty(domain))
	  return "";

	reportUrl = domain + path;

	return reportUrl;
  }

  String getLatencyUrl() {
	if(!TextUtils.isEmpty(latencyUrl))
	  return latencyUrl;

	String path = getParam("latency_url", "");

	String domain = getParam("domain", "");
	if(TextUtils.isEmpty(path) || TextUtils.isEmpty(domain))
	  return "";

	latencyUrl = domain + path;

	return latencyUrl;
  }

  void setUserName(String userName) {
	this.userName = userName;
	if (null == crashPrefs) {
	  return;
	}
	SharedPreferences.Editor editor = crashPrefs.edit();
	editor.putString("CrashReport.UserName", userName);
	editor.commit();
  }

  void setDidCrashOnLastSession(boolean didCrash) {
	if (null == crashPrefs) {
	  return;
	}
	SharedPreferences.Editor editor = crashPrefs.edit();
	editor.putBoolean("CrashReport.DidCrashOnLastSession", didCrash);
	editor.commit();
  }

  /**
   * Tries each source in turn: the in-memory name, then the stored name (copied into the field),
   * then the auth player id (not copied), then the hashed device id.
   */
  String getUserName() {

	if(!TextUtils.isEmpty(userName))
	  return userName;

	if (crashPrefs != null) {
	  String storedUserName = crashPrefs.getString("CrashReport.UserName", "");
	  if(!TextUtils.isEmpty(storedUserName)) {
		userName = storedUserName;
		return userName;
	  }
	}

	if (authPrefs != null) {
	  String playerId = authPrefs.getString("ZalvovanS.PlayerID", "");
	  if(!TextUtils.isEmpty(playerId))
		return playerId;
	}

	return getDeviceId();
  }

  String getClientId() {
	if(TextUtils.isEmpty(clientId))
	  return "unknown";

	return clientId;
  }

  String getDeviceModel() {
	String deviceName = Build.MODEL;
	if (TextUtils.isEmpty(deviceName))
	  return "INVALID";

	return deviceName;
  }

  String getAppVersionName() {
	PackageInfo p = CrashUtils.getPackageInfo(context);

	// Returns this literal text in place of a version when package info is unavailable.
	return (p != null) ? p.versionName : "pckageInfo is null";
  }

  String getOsRelease() {
	return Build.VERSION.RELEASE;
  }

  String getPackageName() {

	if (context == null) {
	  return "Unknown";
	}

	return context.getApplicationContext().getPackageName();
  }

  boolean isNdkSupported() {
	return config.getNdkSupport();
  }

  String getUnityVersion() {
	return config.getUnityVersion();
  }

  String getIsoCity() {
	try {
	  return configParams.get("isoCity");
	}catch (Exception e) {
	  return "";
	}
  }

  String getClientIp() {
	return configParams.get("clientIp");
  }

  String getGeoLocation() {
	return configParams.get("geoLocation");
  }

  /**
   * The server-provided geoLocation wins. Otherwise the country of the default locale is used,
   * which may be empty.
   */
  String getCountryCode() {

	String geo = getGeoLocation();

	if (TextUtils.isEmpty(geo)) {
	  return Locale.getDefault().getCountry();
	}

	return geo;
  }

  boolean hasCrashedOnLastSession() {
	return didCrashOnLastSession;
  }

  String getStoredOsVersion() {
	if (crashPrefs != null) {
	  return crashPrefs.getString("CrashReport.OsVersion", Build.VERSION.RELEASE);
	}
	return Build.VERSION.RELEASE;
  }

  String getSdkVersion() {
	if (crashPrefs == null) {
	  return "v1.2.0";
	}
	return crashPrefs.getString("CrashReport.CrashReportSDKVersion", "v1.2.0");
  }

  net.zalvovan.crash.CrashReportConfig getConfig() {
	return config;
  }

  /**
   * Parses a JSON array of {"key", "value"} objects stored under clientId + "real". A missing
   * entry gives an empty map.
   */
  static HashMap<String, String> loadGmcParams(Context context, String clientId) {
	if (gmcPrefs == null)
	  initGmcPrefs(context);

	HashMap<String, String> gmcMap = new HashMap<String, String>();

	String gmcJson = gmcPrefs.getString(clientId + "real", "");

	if (TextUtils.isEmpty(gmcJson))
	  return gmcMap;

	try {
	  JSONObject jsonObject = null;
	  JSONArray jsonArray = new JSONArray(gmcJson);

	  for (int i = 0; i < jsonArray.length(); i++) {
		jsonObject = jsonArray.getJSONObject(i);

		String key = jsonObject.optString("key", "");
		// Entries without a key are skipped. When a key repeats, the later entry overwrites the
		// earlier one.
		if (key.length() == 0)
		  continue;
		String value = jsonObject.optString("value", "");
		gmcMap.put(key, value);
	  }
	}
	catch (JSONException e) {
	  CrashLog.error("Error to parse. Error message : " + e.getMessage());
	  // A parse error discards any entries already read and returns an empty map, never a partial
	  // one.
	  return new HashMap<String, String>();
	}

	return gmcMap;
  }

  static void saveGmcParams(Context context, String clientId, String json) {

	if (gmcPrefs == null)
	  initGmcPrefs(context);

	SharedPreferences.Editor editor = gmcPrefs.edit();
	editor.putString(clientId +"real", json);
	editor.commit();
  }

  /**
   * Hashes the stored string exactly as saved by saveGmcParams, so any change to the stored JSON
   * changes the checksum.
   */
  static String getGmcChecksum(Context context, String clientId) {
	if (gmcPrefs == null)
	  initGmcPrefs(context);

	String gmcStr =gmcPrefs.getString(clientId +"real", "");
	return checksum(gmcStr);
  }

  /**
   * Returns "unknown" before initialize() has stored the service, and "disconnected" when there is
   * no active network.
   */
  static String getNetworkType() {

	if (null == connectivityManager) {
	  return "unknown";
	}

	if (null == connectivityManager.getActiveNetworkInfo()) {
	  return "disconnected";
	}

	NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	if (info != null) {
	  int networkType = info.getType();

	  if (networkType == ConnectivityManager.TYPE_MOBILE) {
		// Mobile subtypes not listed here leave the switch and end as "unknown".
		switch (info.getSubtype()) {
		  case TelephonyManager.NETWORK_TYPE_1xRTT:
		  case TelephonyManager.NETWORK_TYPE_CDMA:
		  case TelephonyManager.NETWORK_TYPE_EDGE:
		  case TelephonyManager.NETWORK_TYPE_GPRS:
		  case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		  case TelephonyManager.NETWORK_TYPE_EVDO_0:
		  case TelephonyManager.NETWORK_TYPE_EVDO_A:
		  case TelephonyManager.NETWORK_TYPE_EVDO_B:
		  case TelephonyManager.NETWORK_TYPE_HSDPA:
		  case TelephonyManager.NETWORK_TYPE_HSPA:
		  case TelephonyManager.NETWORK_TYPE_HSUPA:
		  case TelephonyManager.NETWORK_TYPE_EHRPD:
		  case TelephonyManager.NETWORK_TYPE_HSPAP:
		  case TelephonyManager.NETWORK_TYPE_UMTS:
			return "3g";
		  case TelephonyManager.NETWORK_TYPE_LTE:
			return "lte";
		}
	  } else if (ConnectivityManager.TYPE_WIFI == networkType) {
		return "wifi";
	  }
	}

	return "unknown";
  }

  static String getMccMnc() {
	String mccMnc = CrashReportComponent.mobileCountryCode + "/" + CrashReportComponent.mobileNetworkCode;
	if (TextUtils.isEmpty(mccMnc)) {
	  return "000/00";
	}
	return mccMnc;
  }

  public net.zalvovan.crash.CrashReportConfig copyConfig() {
	return config.clone();
  }

  /**
   * Stops at the first mkdir failure, so the directories after it are not attempted.
   */
  private boolean createDirectories() {

	for (String directory : crashDirectories) {
	  File defaultDir = new File(context.getFilesDir(), directory);
	  if(!defaultDir.exists()) {
		if(!defaultDir.mkdir()){
		  return false;
		}
	  }
	}

	return true;
  }

  /**
   * The hash mixes ANDROID_ID with a fixed suffix, giving a 32-character upper-case hex id. When
   * ANDROID_ID is empty, a fixed marker string is returned unhashed.
   */
  private String getDeviceId() {

	if (!TextUtils.isEmpty(cachedDeviceId))
	  return cachedDeviceId;

	String deviceId = Settings.Secure.getString(context.getApplicationContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
	if (TextUtils.isEmpty(deviceId))
	  return "emptyAndroidID";

	String deviceIdForCrashReport = deviceId + "_CrashReport";

	return md5(deviceIdForCrashReport);
  }

  /**
   * Returns "" for empty input or when the digest or encoding is unavailable.
   */
  private String md5(String string) {

	if (TextUtils.isEmpty(string)) {
	  return "";
	}

	try {

	  MessageDigest md = MessageDigest.getInstance("MD5");

	  byte[] result = md.digest(string.getBytes("UTF-8"));

	  StringBuilder sb = new StringBuilder();

	  for (byte b : result) {

		// Masking makes each byte 0–255 before conversion, so byte -1 becomes "ff" and byte 5
		// becomes "5", which is padded to "05" below.
		String out = Integer.toString(b & 0xFF, 16);

		if (1 == out.length()) {
		  sb.append('0');
		}

		sb.append(out);
	  }

	  // A fixed English locale keeps the upper-casing the same on every device locale.
	  return sb.toString().toUpperCase(Locale.ENGLISH);

	} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
	  CrashLog.error("Error to get MD5Digest. Error message : " + e.getMessage());
	  return "";
	}
  }
  /**
   * Runs once per process. It clears three keys from the parameter preference file the first time
   * that file is opened.
   */
  private static void initGmcPrefs(Context context) {
	if (gmcPrefs == null) {
	  gmcPrefs = context.getSharedPreferences("ZalvovanS.CrashReport.GMC2",
				  Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = gmcPrefs.edit();
	  editor.remove("ZalvovanS.CountryCode");
	  editor.remove("ZalvovanS.CityCode");
	  editor.remove("ZalvovanS.PublicIP");

	  editor.commit();
	}
  }

  /**
   * Appends a fixed salt, hashes with SHA-256 and returns 64 lower-case hex characters, or "" if
   * hashing is unavailable.
   */
  private static String checksum(String string) {

	String salt = "CheckSumGenerate";

	String strPlain = string + salt;

	byte[] bytePlain;

	try {
	  bytePlain = MessageDigest.getInstance("SHA-256").digest(
				  strPlain.getBytes("UTF-8"));
	} catch (NoSuchAlgorithmException e) {
	  return "";
	} catch (UnsupportedEncodingException e) {
	  return "";
	}

	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < bytePlain.length; i++) {
	  // Adding 0x100 forces three hex digits and substring(1) drops the leading one, so byte 0x0A
	  // gives 266, then "10a", then "0a".
	  sb.append(Integer.toString((bytePlain[i] & 0xff) + 0x100, 16)
				  .substring(1));
	}
	return sb.toString();
  }
}
