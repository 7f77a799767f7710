package com.syrira.sdk.model;

/**
 * An event the server took (or that needs no resend), named by its client id.
 */
public class Success {

  private final String mMessage;
  private final String mClientId;

  public Success(String message, String clientId) {
    mMessage = message;
    mClientId = clientId;
  }

  public String getClientId() {
    return mClientId;
  }
}
