package com.syrira.sdk.model;

/**
 * An event the server refused: its code and message, and for 904 (user not found) how long to
 * wait before sending again and whether events of users it doesn't know are still taken.
 */
public class Error {

  private final int mCode;
  private final String mError;
  private final String mClientId;
  private final long mResendAfter;
  private final boolean mNonUserAllowEvents;

  public Error(int code, String error, String clientId, long resendAfter,
      boolean nonUserAllowEvents) {
    mCode = code;
    mError = error;
    mClientId = clientId;
    mResendAfter = resendAfter;
    mNonUserAllowEvents = nonUserAllowEvents;
  }

  public int getCode() {
    return mCode;
  }

  public String getError() {
    return mError;
  }

  public String getClientId() {
    return mClientId;
  }

  public long getResendAfter() {
    return mResendAfter;
  }

  public boolean getNonUserAllowEvents() {
    return mNonUserAllowEvents;
  }
}
