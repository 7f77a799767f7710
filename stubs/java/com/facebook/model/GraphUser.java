/* Stand-in of the Facebook SDK 3.x's GraphUser: the /me answer. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    default String getId() {
        return getInnerJSONObject().optString("id");
    }

    default String getName() {
        return getInnerJSONObject().optString("name");
    }
}
