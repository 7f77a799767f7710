/*
 * Stand-in of the Facebook SDK 3.x's Request: answered on the main thread by
 * standin.FacebookStandIn, from the replies it was given; without an open session it fails.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import standin.FacebookStandIn;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.method = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, response -> {
            if (callback != null) {
                GraphUser user = response.getGraphObject() == null ? null : response.getGraphObject()::getInnerJSONObject;
                callback.onCompleted(user, response);
            }
        });
    }

    public void executeAsync() {
        FacebookStandIn.later(() -> {
            FacebookStandIn.Reply reply = FacebookStandIn.graph(method.name(), graphPath, parameters,
                    session != null && session.isOpened());
            Response response = reply.json == null
                    ? new Response(null, new FacebookRequestError(reply.errorCode, reply.errorMessage))
                    : new Response(() -> reply.json, null);
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }
}
