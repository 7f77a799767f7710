/*
 * A deprecated, lazily created singleton over the same "ZalvovanS.CrashReport" preference file
 * that CrashReportComponent uses. init() opens the file once and clears three keys. getUserName()
 * reads the stored user name, returning "" before init() or when none is stored.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;

@Deprecated
public class CrashReportPreferences {
  // region Singleton
  private static class SingletonHolder {
	private static CrashReportPreferences instance = null;
  }

  public static CrashReportPreferences getInstance() {
	if (null == SingletonHolder.instance)
	  SingletonHolder.instance = new CrashReportPreferences();
	return SingletonHolder.instance;
  }

  private SharedPreferences prefs;

  @Deprecated
  public void init(Context context) {
	// A null context leaves the preferences unopened, so later reads return "".
	if (null == context)
	  return;

	if (prefs == null) {
	  prefs = context.getSharedPreferences("ZalvovanS.CrashReport",
				  Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = prefs.edit();
	  editor.remove("CrashReport.LastCrashPopup");
	  editor.remove("CrashReport.Logging");
	  editor.remove("CrashReport.Immediately");
	  editor.commit();
	}
  }

  @Deprecated
  public String getUserName() {

	if (null != prefs)
	  return prefs.getString("CrashReport.UserName", "");
	else
	  return "";
  }
}
