/*
 * Stand-in of Play services' GoogleApiClient: connecting succeeds on the main thread when a Google
 * account is signed in (standin.GoogleStandIn.account), and fails with SIGN_IN_REQUIRED otherwise.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import standin.GoogleStandIn;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            client.apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            client.scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private final List<Api> apis = new ArrayList<>();
    private final List<Scope> scopes = new ArrayList<>();
    private boolean connected;
    private boolean connecting;

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        GoogleStandIn.later(() -> {
            boolean signedIn = GoogleStandIn.account != null;
            synchronized (this) {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = signedIn;
            }
            if (signedIn) {
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                    c.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                    l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public synchronized void disconnect() {
        connected = false;
        connecting = false;
    }

    /** Throws as Play services do when an API is used before the client has connected. */
    public void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
