package com.syrira.sdk.json;

import com.syrira.sdk.agent.SyriraCoreSDK;
import com.syrira.sdk.agent.WParameters;
import com.syrira.sdk.log.Logger;
import com.syrira.sdk.model.Error;
import com.syrira.sdk.model.Success;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONManager {

  /**
   * Adds to each event who sends it: the user, the app and its version, and the campaign.
   */
  public JSONArray appendData(JSONArray events) {
    for (int i = 0; i < events.length(); i++) {
      try {
        events.getJSONObject(i)
            .put("user_id", WParameters.getUserId())
            .put("package_name", WParameters.getPackageName())
            .put("app_version", WParameters.getAppVersion())
            .put("campaign", SyriraCoreSDK.getInstance().getCampaign());
      } catch (JSONException e) {
        Logger.error("Data not appended: " + e.getMessage());
      }
    }
    return events;
  }

  /**
   * Reads {"successes":[{"client_id","message"}],"errors":[{"client_id","code","error",
   * "resend_after","non_user_allow_events"}]}; a body that isn't such JSON reads as empty lists.
   */
  public static JSONResponse parseJSONString(String body) {
    JSONResponse response = new JSONResponse();
    try {
      JSONObject json = new JSONObject(body);
      JSONArray successes = json.optJSONArray("successes");
      for (int i = 0; null != successes && i < successes.length(); i++) {
        JSONObject success = successes.getJSONObject(i);
        response.getSuccesses()
            .add(new Success(success.optString("message"), success.optString("client_id")));
      }
      JSONArray errors = json.optJSONArray("errors");
      for (int i = 0; null != errors && i < errors.length(); i++) {
        JSONObject error = errors.getJSONObject(i);
        response.getErrors()
            .add(new Error(error.optInt("code"), error.optString("error"),
                error.optString("client_id"), error.optLong("resend_after"),
                error.optBoolean("non_user_allow_events", true)));
      }
    } catch (JSONException e) {
      Logger.error("Response not read: " + e.getMessage());
    }
    return response;
  }
}
