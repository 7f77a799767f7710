package com.syrira.sdk.log;

import android.util.Log;

public class Logger {

  private static final String TAG = "Syrira";
  private static volatile int sPriority = LogLevel.ERROR.priority;

  /**
   * A new Logger starts from the default level, which writes errors only.
   */
  public Logger() {
    sPriority = LogLevel.ERROR.priority;
  }

  public void setLogLevel(LogLevel logLevel) {
    sPriority = logLevel.priority;
  }

  public static void debug(String message) {
    if (sPriority <= Log.DEBUG) {
      Log.d(TAG, message);
    }
  }

  public static void info(String message) {
    if (sPriority <= Log.INFO) {
      Log.i(TAG, message);
    }
  }

  public static void error(String message) {
    if (sPriority <= Log.ERROR) {
      Log.e(TAG, message);
    }
  }
}
