package com.syrira.sdk.utils;

import java.util.Calendar;
import java.util.Date;

public class OpenEventHelper {

  /**
   * OPEN is tracked once a day: only when none was tracked before or the last one was on an
   * earlier day.
   */
  public boolean shouldTrackOpenEvent(Date lastOpenDate) {
    if (null == lastOpenDate) {
      return true;
    }
    Calendar last = Calendar.getInstance();
    last.setTime(lastOpenDate);
    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(System.currentTimeMillis());
    return last.get(Calendar.YEAR) != now.get(Calendar.YEAR)
        || last.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
  }
}
