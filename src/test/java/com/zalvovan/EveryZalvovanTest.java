package com.zalvovan;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signIn;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static com.zalvovan.SessionTesting.submitSignInForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.everynetmarble.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class EveryZalvovanTest {
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        activity = createSession(server);
    }

    @After
    public void tearDown() {
        Session.getInstance().resetSession();
        SessionTesting.stop(server);
    }

    @Test
    public void theLoginPageConnectsEveryZalvovanAndTheNextSignInRestoresIt() throws Exception {
        assertTrue(signInNewPlayer().isSuccess());
        assertTrue(connect("alice").isSuccess());
        assertEquals("200001", Session.getInstance().getChannelID("EveryZalvovan"));

        int signs = server.received("/everyzalvovan/sign").size();
        List<String> channels = new ArrayList<>();
        Session.getInstance().setChannelSignInListener((result, channel) -> channels.add(channel + ":" + result.getCode()));
        assertTrue(signIn().isSuccess());
        Session.getInstance().setChannelSignInListener(null);
        assertEquals(List.of("EveryZalvovan:0"), channels);
        assertEquals(signs + 1, server.received("/everyzalvovan/sign").size());
    }

    @Test
    public void aSignInWithoutAnActivityStillRestoresEveryZalvovan() throws Exception {
        assertTrue(signInNewPlayer().isSuccess());
        assertTrue(connect("alice").isSuccess());

        Session.getInstance().setActivity(null);
        List<String> channels = new ArrayList<>();
        Session.getInstance().setChannelSignInListener((result, channel) -> channels.add(channel + ":" + result.getCode()));
        assertTrue(signIn().isSuccess());
        Session.getInstance().setChannelSignInListener(null);
        Session.getInstance().setActivity(activity);
        assertEquals(List.of("EveryZalvovan:0"), channels);
    }

    @Test
    public void profileAndFriendsComeWithThePlayersOfTheBuddies() throws Exception {
        assertTrue(signInNewPlayer().isSuccess());
        assertTrue(connect("bob").isSuccess());
        String bobPlayer = Session.getInstance().getPlayerID();
        assertTrue(signInNewPlayer().isSuccess());
        assertTrue(connect("alice").isSuccess());

        AtomicReference<EveryZalvovan.EveryZalvovanProfile> profile = new AtomicReference<>();
        EveryZalvovan.requestMyProfile((result, received) -> profile.set(received));
        assertEquals("Alice", await(profile).getNickname());
        assertEquals(Session.getInstance().getPlayerID(), profile.get().getPlayerID());

        AtomicReference<List<EveryZalvovan.EveryZalvovanProfile>> players = new AtomicReference<>();
        List<EveryZalvovan.EveryZalvovanProfile> others = new ArrayList<>();
        EveryZalvovan.requestFriends((result, appBuddies, buddies) -> {
            others.addAll(buddies);
            players.set(appBuddies);
        });
        assertEquals(bobPlayer, await(players).get(0).getPlayerID());
        assertEquals("Bob", players.get().get(0).getNickname());
        assertEquals("Carol", others.get(0).getNickname());

        SessionTesting.await(() -> server.received("/log/platform").stream().anyMatch(r -> r.body.contains("PlayBuddy_CNT%22%3A1%2C")
                || r.body.contains("%22PlayBuddy_CNT%22%3A1")));
        assertTrue(server.received("/log/platform").stream().anyMatch(r -> r.body.contains("%22UnplayBuddy_CNT%22%3A1")));
    }

    @Test
    public void aCancelledLoginAndMissingSessionPartsAreReported() {
        assertTrue(signInNewPlayer().isSuccess());
        AtomicReference<Result> friends = new AtomicReference<>();
        EveryZalvovan.requestFriends((result, appBuddies, buddies) -> friends.set(result));
        assertEquals(196609, await(friends).getCode());

        AtomicReference<Result> connected = new AtomicReference<>();
        Session.getInstance().connectToChannel("EveryZalvovan", (result, options) -> connected.set(result));
        assertEquals(40724, awaitStarted().requestCode);
        Session.getInstance().onActivityResult(40724, Activity.RESULT_CANCELED, null);
        assertEquals(131073, await(connected).getCode());

        Session.getInstance().setActivity(null);
        AtomicReference<Result> profile = new AtomicReference<>();
        EveryZalvovan.requestMyProfile((result, received) -> profile.set(result));
        assertEquals(196610, profile.get().getCode());
    }

    /** Connects the channel as the member, through the login page the SDK opens. */
    private Result connect(String member) throws Exception {
        AtomicReference<Result> connected = new AtomicReference<>();
        Session.getInstance().connectToChannel("EveryZalvovan", (result, options) -> connected.set(result));
        ShadowActivity.IntentForResult started = awaitStarted();
        assertEquals(40724, started.requestCode);

        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        WebView webView = page.findViewById(R.id.nm_sign_activity_webview);
        String loginUrl = SessionImpl.getInstance().getUrl("loginUrl");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(loginUrl + "/login?"));
        for (String cookie : submitSignInForm(loginUrl + "/login", member, member + "-pw")) {
            CookieManager.getInstance().setCookie(loginUrl, cookie);
        }
        shadowOf(webView).getWebViewClient().onPageStarted(webView, loginUrl + "/catchLogin", null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        Session.getInstance().onActivityResult(40724, Activity.RESULT_OK, null);
        return await(connected);
    }

    /** The login page is opened at once, or once a kept token is refused; other starts are passed over. */
    private ShadowActivity.IntentForResult awaitStarted() {
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        SessionTesting.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 40724) {
                started.set(next);
            }
            return started.get() != null;
        });
        return started.get();
    }
}
