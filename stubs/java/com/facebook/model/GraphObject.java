/* Stand-in of the Facebook SDK 3.x's GraphObject: a Graph API answer's JSON object. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
