package com.syrira.sdk.agent;

import com.syrira.sdk.log.Logger;
import com.syrira.sdk.model.Response;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the events to the analytics server (WParameters' URL + "/syrira/events").
 */
public class SDKManager {

  private static final int TIMEOUT = 15000;

  /**
   * The server's answer; code -1 with an empty body when none came.
   */
  public Response post(JSONArray data) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(WParameters.getServerUrl() + "/syrira/events")
          .openConnection();
      connection.setConnectTimeout(TIMEOUT);
      connection.setReadTimeout(TIMEOUT);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(data.toString().getBytes(StandardCharsets.UTF_8));
      }
      int code = connection.getResponseCode();
      InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
      String body = "";
      if (null != in) {
        try (InputStream stream = in) {
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          byte[] buffer = new byte[4096];
          int n;
          while ((n = stream.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
          }
          body = bytes.toString("UTF-8");
        }
      }
      Logger.info("Response " + code + ": " + body);
      return new Response(code, body);
    } catch (IOException e) {
      Logger.error("Events not sent: " + e.getMessage());
      return new Response(-1, "");
    } finally {
      if (null != connection) {
        connection.disconnect();
      }
    }
  }
}
