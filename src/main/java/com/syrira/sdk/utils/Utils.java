package com.syrira.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Currency;

public class Utils {

  /**
   * True for an ISO 4217 code such as "USD" or "KRW".
   */
  public static boolean isCurrencyCode(String currencyCode) {
    try {
      Currency.getInstance(currencyCode);
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public static boolean isOnline(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return null != networkInfo && networkInfo.isConnected();
  }
}
