package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signInNewPlayer;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;

import standin.LocalServer;

/**
 * Where most screen tests start: the stand-in server runs, the session is created for an
 * Activity and a new player is signed in; the server stops after the test (after the test's own
 * clean-up).
 */
public abstract class SignedInScreen {
    protected LocalServer server;
    protected Activity activity;

    @Before
    public void startSignedIn() throws Exception {
        server = LocalServer.start(0);
        activity = createSession(server);
        signInNewPlayer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
