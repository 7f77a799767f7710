/*
 * Stand-in of the Facebook SDK's GraphRequest (4.x): each request is answered on the main thread
 * by standin.FacebookStandIn, from the replies it was given; a request without a token, or for a
 * path with no reply, gets an error.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.FacebookStandIn;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final HttpMethod method;
    private Bundle parameters = new Bundle();
    private final Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.method = method == null ? HttpMethod.GET : method;
        if (parameters != null) {
            this.parameters = new Bundle(parameters);
        }
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, response -> {
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, HttpMethod.GET, response -> {
            if (callback != null) {
                JSONObject json = response.getJSONObject();
                callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken token, String id, Callback callback) {
        return new GraphRequest(token, id, null, HttpMethod.DELETE, callback);
    }

    public static GraphRequest newUploadPhotoRequest(AccessToken token, String graphPath, Bitmap image, String caption,
                                                     Bundle params, Callback callback) {
        GraphRequest request = new GraphRequest(token, graphPath, params, HttpMethod.POST, callback);
        request.parameters.putString("caption", caption);
        request.parameters.putString("picture", image == null ? null : image.getWidth() + "x" + image.getHeight());
        return request;
    }

    public static GraphRequest newPostRequest(AccessToken token, String graphPath, JSONObject graphObject, Callback callback) {
        GraphRequest request = new GraphRequest(token, graphPath, null, HttpMethod.POST, callback);
        if (graphObject != null) {
            for (Iterator<String> keys = graphObject.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.parameters.putString(key, graphObject.optString(key));
            }
        }
        return request;
    }

    public static void executeBatchAsync(Collection<GraphRequest> requests) {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        FacebookStandIn.later(() -> {
            GraphResponse response = answer();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        FacebookStandIn.Reply reply = FacebookStandIn.graph(method.name(), path, parameters, token != null);
        return new GraphResponse(reply.json, reply.json == null ? new FacebookRequestError(reply.errorCode, reply.errorMessage) : null);
    }
}
