package com.syrira.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One tracked event as it is stored and sent. Each event gets a client id, which the server's
 * answer names to tell which events it took.
 */
public class Event {

  public enum Type {
    FIRST_RUN, OPEN, TIME_SPENT, INAPP_ACTION, PURCHASE
  }

  private final JSONObject mJSON;

  private Event(JSONObject json) {
    mJSON = json;
  }

  public JSONObject toJSON() {
    return mJSON;
  }

  public static class Builder {

    private final JSONObject mJSON = new JSONObject();

    public Builder(Type type, long timestamp) {
      put("client_id", UUID.randomUUID().toString());
      put("type", type.toString());
      put("timestamp", timestamp);
    }

    public Builder withDownloadTime(long downloadTime) {
      return put("download_time", downloadTime);
    }

    public Builder withFirstRunTime(long firstRunTime) {
      return put("first_run_time", firstRunTime);
    }

    public Builder withTime(long time) {
      return put("time", time);
    }

    public Builder withAction(String action) {
      return put("action", action);
    }

    public Builder withRevenue(double revenue) {
      return put("revenue", revenue);
    }

    public Builder withPurchaseType(String purchaseType) {
      return put("purchase_type", purchaseType);
    }

    public Builder withCurrencyCode(String currencyCode) {
      return put("currency_code", currencyCode);
    }

    public Builder withGoogleOrderId(String googleOrderId) {
      return put("google_order_id", googleOrderId);
    }

    public Builder withPurchaseData(String purchaseData) {
      return put("purchase_data", purchaseData);
    }

    public Event build() {
      return new Event(mJSON);
    }

    // A null value leaves the field out.
    private Builder put(String name, Object value) {
      try {
        mJSON.put(name, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return this;
    }
  }
}
