package com.syrira.sdk.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The SDK's state kept in SharedPreferences ("syrira").
 */
public class SessionManager {

  private final SharedPreferences mPreferences;

  public SessionManager(Context context) {
    mPreferences = context.getSharedPreferences("syrira", Context.MODE_PRIVATE);
  }

  public boolean getBooleanPreference(String key, boolean defaultValue) {
    return mPreferences.getBoolean(key, defaultValue);
  }

  public void saveBooleanPreference(String key, boolean value) {
    mPreferences.edit().putBoolean(key, value).apply();
  }

  /**
   * A missing value reads as 0.
   */
  public long getLongPreference(String key) {
    return mPreferences.getLong(key, 0L);
  }

  public void saveLongPreference(String key, long value) {
    mPreferences.edit().putLong(key, value).apply();
  }

  public String getStringPreference(String key, String defaultValue) {
    return mPreferences.getString(key, defaultValue);
  }

  public void saveStringPreference(String key, String value) {
    mPreferences.edit().putString(key, value).apply();
  }

  /**
   * Saves the current time under the key.
   */
  public void saveDatePreference(String key) {
    saveLongPreference(key, System.currentTimeMillis());
  }

  /**
   * The saved date, or null when none was saved.
   */
  public Date getDatePreference(String key) {
    return mPreferences.contains(key) ? new Date(getLongPreference(key)) : null;
  }
}
