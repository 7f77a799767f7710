/* Stand-in of the Facebook SDK's GraphResponse: the Graph API's JSON answer, or its error. */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + json + ", error: " + error + "}";
    }
}
