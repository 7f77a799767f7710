/*
 * Stores terms-related values in shared preferences. A version string lives in a private file
 * named ZalvovanS.Tos, and per-player boolean flags for local location consent, server location
 * consent and terms permission live in the default preferences. Each flag key is a fixed prefix
 * with the player ID appended, and the setters only ever write true.
 */
package com.zalvovan.uiview.tos;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class TosDataManager {
	static final String TAG = "TosDataManager";

	public static final String KEY_VERSION = "ZalvovanS.TosVersion";

	public static final String SETTING_FILENAME = "ZalvovanS.Tos";

	/**
	 * Created on first use by createPreference and reused on every later call, so contexts passed
	 * afterwards are not used to open the version file.
	 */
	private static SharedPreferences preferences;

	static void createPreference(Context context) {
		if (null == preferences) {
			preferences = context.getSharedPreferences("ZalvovanS.Tos", Context.MODE_PRIVATE);
		}
	}

	/**
	 * A null or empty version removes the key, so getVersion then returns its default again;
	 * commit writes synchronously, and its result is not returned.
	 */
	public static void setVersion(Context context, String version) {
		if (null == context) {
			return;
		}
		createPreference(context);

		SharedPreferences.Editor editor = preferences.edit();
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, version);
		}
		editor.commit();
	}

	/**
	 * Returns null only for a null context; otherwise it returns the stored value, or the default
	 * "1.0.0.4000".
	 */
	public static String getVersion(Context context) {
		if (null == context) {
			return null;
		}
		createPreference(context);

		return preferences.getString(KEY_VERSION, "1.0.0.4000");
	}

	public static boolean setLocalLBSAgreement(Context context, String playerID) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is the prefix followed directly by playerID with no separator; a null playerID
		// gives a key ending in "null". The returned value is commit's result, true when the write
		// succeeded.
		String key = "LOCAL_LBS_AGREEMENT" + playerID;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, true);
		return editor.commit();
	}

	public static boolean getLocalLBSAgreement(Context context, String playerID) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String key = "LOCAL_LBS_AGREEMENT" + playerID;
		return prefs.getBoolean(key, false);
	}

	/**
	 * Uses the same key scheme with its own prefix; nothing here clears these flags, and the
	 * getters return false until a flag is set.
	 */
	public static boolean setServerLBSAgreement(Context context, String playerID) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String key = "SERVER_LBS_AGREEMENT" + playerID;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, true);
		return editor.commit();
	}

	public static boolean getServerLBSAgreement(Context context, String playerID) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String key = "SERVER_LBS_AGREEMENT" + playerID;
		return prefs.getBoolean(key, false);
	}

	public static boolean setAgreeTermsOfServicePermission(Context context, String playerID) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String key = "TERMS_OF_SERVICE_PERMISSION" + playerID;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, true);
		return editor.commit();
	}

	public static boolean getAgreeTermsOfServicePermission(Context context, String playerID) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String key = "TERMS_OF_SERVICE_PERMISSION" + playerID;
		return prefs.getBoolean(key, false);
	}
}
