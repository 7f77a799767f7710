package com.syrira.sdk.agent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syrira.sdk.log.Logger;
import com.syrira.sdk.session.SessionManager;

import java.util.UUID;

/**
 * The settings the SDK reads at init: the analytics server's URL (manifest meta-data
 * "com.syrira.sdk.ServerUrl"), the app, and the user id this install sends under.
 */
public class WParameters {

  private static String sServerUrl;
  private static String sPackageName;
  private static String sAppVersion;
  private static String sUserId;

  public static void init(Context context) {
    sPackageName = context.getPackageName();
    SessionManager sessionManager = WManager.getInstance().getSessionManager();
    try {
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo applicationInfo =
          packageManager.getApplicationInfo(sPackageName, PackageManager.GET_META_DATA);
      sServerUrl = null == applicationInfo.metaData ? null
          : applicationInfo.metaData.getString("com.syrira.sdk.ServerUrl");
      PackageInfo packageInfo = packageManager.getPackageInfo(sPackageName, 0);
      sAppVersion = packageInfo.versionName;
      if (0L == sessionManager.getLongPreference("downloaded timestamp")) {
        sessionManager.saveLongPreference("downloaded timestamp", packageInfo.firstInstallTime);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.error("Package not found: " + e.getMessage());
    }
    sUserId = sessionManager.getStringPreference("user id", null);
    if (null == sUserId) {
      sUserId = UUID.randomUUID().toString();
      sessionManager.saveStringPreference("user id", sUserId);
    }
  }

  public static String getServerUrl() {
    return sServerUrl;
  }

  public static String getPackageName() {
    return sPackageName;
  }

  public static String getAppVersion() {
    return sAppVersion;
  }

  public static String getUserId() {
    return sUserId;
  }
}
