package com.zalvovan;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalvovan.googleplus.GooglePlusImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.GoogleStandIn;
import standin.LocalServer;

/** GooglePlus as the game's bridges call it, against the stand-in Google services and auth server. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusTest {
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GoogleStandIn.reset();
        GooglePlusImpl.getInstance().signOut(null);
        server = LocalServer.start(0);
        activity = createSession(server);
    }

    @After
    public void tearDown() {
        SessionTesting.stop(server);
        GooglePlusImpl.getInstance().signOut(null);
        GoogleStandIn.reset();
    }

    private Result connect() {
        AtomicReference<Result> result = new AtomicReference<>();
        Session.getInstance().connectToChannel("GooglePlus", (r, options) -> result.set(r));
        return await(result);
    }

    /** A new player who connects the Google account; gives the player ID. */
    private String googlePlayer(String googleID, String name) {
        assertTrue(signInNewPlayer().isSuccess());
        GooglePlusImpl.getInstance().signOut(null);
        GoogleStandIn.account = new GoogleStandIn.Person(googleID, name, "https://img/" + googleID);
        assertEquals(0, connect().getCode());
        return Session.getInstance().getPlayerID();
    }

    @Test
    public void signInThenProfileAndFriendsSplitIntoPlayersAndOthers() {
        GooglePlus.setAddPlusScope(true);
        String ann = googlePlayer("g200", "Ann");
        String me = googlePlayer("g100", "Me");
        assertEquals("g100", Session.getInstance().getChannelID("GooglePlus"));
        assertTrue(GooglePlus.getGoogleAPIClient().isConnected());

        AtomicReference<GooglePlus.GooglePlusProfile> profile = new AtomicReference<>();
        GooglePlus.requestMyProfile((result, p) -> profile.set(p));
        assertEquals("Me", await(profile).name);
        assertEquals(me, profile.get().playerID);

        GoogleStandIn.people.add(new GoogleStandIn.Person("g200", "Ann", null));
        GoogleStandIn.people.add(new GoogleStandIn.Person("g300", "Bob", null));
        AtomicReference<List<GooglePlus.GooglePlusProfile>> players = new AtomicReference<>();
        AtomicReference<List<GooglePlus.GooglePlusProfile>> others = new AtomicReference<>();
        GooglePlus.requestFriends((result, appBuddyList, buddyList) -> {
            others.set(buddyList);
            players.set(appBuddyList);
        });
        assertEquals(ann, await(players).get(0).playerID);
        assertEquals("g300", others.get().get(0).googlePlusID);
    }

    @Test
    public void signInNeedsTheGoogleSignInScreenAndCanBeCancelled() {
        assertTrue(signInNewPlayer().isSuccess());
        AtomicReference<Result> result = new AtomicReference<>();
        Session.getInstance().connectToChannel("GooglePlus", (r, options) -> result.set(r));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signInScreen = shadowOf(activity).getNextStartedActivityForResult();

        Session.getInstance().onActivityResult(signInScreen.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(131073, await(result).getCode());
        assertNull(Session.getInstance().getChannelID("GooglePlus"));

        AtomicReference<Result> friends = new AtomicReference<>();
        GooglePlus.requestFriends((r, appBuddyList, buddyList) -> friends.set(r));
        assertEquals(196609, await(friends).getCode());
    }
}
