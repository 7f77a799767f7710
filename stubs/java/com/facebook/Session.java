/*
 * Stand-in of the Facebook SDK 3.x's Session. There is no login screen: opening a session, the
 * person accepts or cancels as standin.FacebookStandIn says, and the callback hears of it on the
 * main thread.
 */
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.FacebookStandIn;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session sActive;

    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<>();
    private String accessToken;

    public static synchronized Session getActiveSession() {
        return sActive;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        synchronized (Session.class) {
            sActive = session;
        }
        session.open(allowLoginUI, callback);
        return session;
    }

    public void openForRead(OpenRequest request) {
        open(true, request.callback);
    }

    public synchronized boolean isOpened() {
        return state.isOpened();
    }

    public synchronized boolean isClosed() {
        return state.isClosed();
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<>(permissions));
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    private void open(boolean allowLoginUI, final StatusCallback callback) {
        final boolean accepts = allowLoginUI && FacebookStandIn.accepts;
        synchronized (this) {
            state = SessionState.OPENING;
        }
        FacebookStandIn.later(() -> {
            SessionState now;
            synchronized (this) {
                if (accepts) {
                    state = SessionState.OPENED;
                    accessToken = FacebookStandIn.token;
                    permissions.add("public_profile");
                } else {
                    state = SessionState.CLOSED_LOGIN_FAILED;
                }
                now = state;
            }
            if (callback != null) {
                callback.call(this, now, accepts ? null : new FacebookOperationCanceledException("User canceled log in."));
            }
        });
    }
}
