package com.zalvovan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.util.ThreadPoolManager;

import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.LocalServer;

/**
 * What a test does to have a session, as the game does it: point the SDK at the local stand-in
 * server, create the session for an Activity, sign in. HTTP answers come on background threads,
 * so waits run the main looper until the condition holds (10 s at most).
 */
public final class SessionTesting {
    public static final String GAME_CODE = "momatr";

    private SessionTesting() {
    }

    /** Sets the game code and the GMC2 URL of the server, creates the session and waits for its constants. */
    public static Activity createSession(LocalServer server) {
        Configuration.setGameCode(GAME_CODE);
        Configuration.setGMC2Url(server.url() + "/gmc2");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Session.createSession(activity));
        await(() -> SessionImpl.getInstance().getStatus() != SessionStatus.INITIALIZING);
        return activity;
    }

    /** Forgets the last player, then signs in as a new one; returns the sign-in result. */
    public static Result signInNewPlayer() {
        Session.getInstance().resetSession();
        idle();
        return signIn();
    }

    public static Result signIn() {
        AtomicReference<Result> result = new AtomicReference<>();
        Session.getInstance().signIn(result::set);
        return await(result);
    }

    /** Runs the main looper until the reference is set, and gives its value. */
    public static <T> T await(AtomicReference<T> reference) {
        await(() -> reference.get() != null);
        return reference.get();
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the SDK's background requests end (logs included), then stops the server. */
    public static void stop(LocalServer server) {
        ThreadPoolExecutor pool = ThreadPoolManager.getInstance().getThreadPool();
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        server.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submits a sign-in form as the page's browser would; gives the cookies it set. */
    public static List<String> submitSignInForm(String url, String id, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("id=" + id + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        assertTrue(connection.getResponseCode() == 302);
        List<String> cookies = new ArrayList<>();
        connection.getHeaderFields().forEach((name, values) -> {
            if ("Set-Cookie".equalsIgnoreCase(name)) {
                cookies.addAll(values);
            }
        });
        return cookies;
    }
}
