package com.syrira.sdk.log;

import android.util.Log;

/**
 * The lowest priority the Logger writes.
 */
public enum LogLevel {
  DEBUG(Log.DEBUG), INFO(Log.INFO), ERROR(Log.ERROR);

  final int priority;

  LogLevel(int priority) {
    this.priority = priority;
  }
}
