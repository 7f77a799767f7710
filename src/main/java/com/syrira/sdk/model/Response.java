package com.syrira.sdk.model;

/**
 * The server's HTTP answer: its status code (-1 when no answer came) and body.
 */
public class Response {

  private final int mCode;
  private final String mBody;

  public Response(int code, String body) {
    mCode = code;
    mBody = body;
  }

  public int getCode() {
    return mCode;
  }

  public String getBody() {
    return mBody;
  }
}
