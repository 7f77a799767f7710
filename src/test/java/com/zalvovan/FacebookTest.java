package com.zalvovan;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.FacebookStandIn;
import standin.LocalServer;

/** Facebook as the game's bridges call it, against the stand-in Facebook and auth server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        FacebookStandIn.reset();
        AccessToken.setCurrentAccessToken(null);
        server = LocalServer.start(0);
        createSession(server);
    }

    @After
    public void tearDown() {
        SessionTesting.stop(server);
        FacebookStandIn.reset();
        AccessToken.setCurrentAccessToken(null);
    }

    /** A new player who connects the Facebook user; gives the player ID. */
    private String facebookPlayer(String facebookID) {
        assertTrue(signInNewPlayer().isSuccess());
        AccessToken.setCurrentAccessToken(null);
        FacebookStandIn.userId = facebookID;
        FacebookStandIn.token = "token-" + facebookID;
        assertEquals(0, connect().getCode());
        return Session.getInstance().getPlayerID();
    }

    private Result connect() {
        AtomicReference<Result> result = new AtomicReference<>();
        Session.getInstance().connectToChannel("Facebook", (r, options) -> result.set(r));
        return await(result);
    }

    @Test
    public void signInThenProfileFriendsAndInvitersWithTheirPlayerIDs() {
        String ann = facebookPlayer("200");
        String me = facebookPlayer("100");
        assertEquals("100", Session.getInstance().getChannelID("Facebook"));

        AtomicReference<Facebook.FacebookProfile> profile = new AtomicReference<>();
        FacebookStandIn.reply("GET me", "{\"id\":\"100\",\"name\":\"Me\"}");
        Facebook.requestMyProfile((result, p) -> profile.set(p));
        assertEquals("Me", await(profile).getName());
        assertEquals(me, profile.get().getPlayerID());
        assertEquals("https://graph.facebook.com/100/picture?type=small", profile.get().getProfileThumbnailImageURL());

        AtomicReference<List<Facebook.FacebookProfile>> friends = new AtomicReference<>();
        FacebookStandIn.reply("GET me/friends", "{\"data\":[{\"id\":\"200\",\"name\":\"Ann\"},{\"id\":\"300\",\"name\":\"Bob\"}]}");
        Facebook.requestFriends((result, list) -> friends.set(list));
        assertEquals(2, await(friends).size());
        assertEquals(ann, friends.get().get(0).getPlayerID());
        assertEquals("", friends.get().get(1).getPlayerID());

        AtomicReference<List<Facebook.FacebookProfile>> inviters = new AtomicReference<>();
        FacebookStandIn.reply("GET me/apprequests", "{\"data\":[{\"id\":\"req1\",\"from\":{\"id\":\"200\",\"name\":\"Ann\"}}]}");
        Facebook.requestInviters((result, list) -> inviters.set(list));
        assertEquals(ann, await(inviters).get(0).getPlayerID());

        AtomicReference<Result> deleted = new AtomicReference<>();
        FacebookStandIn.reply("DELETE req1", "{\"success\":true}");
        Facebook.deleteInviters(Collections.singletonList(ann), deleted::set);
        assertTrue(await(deleted).isSuccess());
        assertTrue(FacebookStandIn.requests().contains("DELETE req1 Bundle[{}]"));
    }

    @Test
    public void inviteAndPostAskForThePublishPermissionFirst() {
        facebookPlayer("100");
        FacebookStandIn.recipients.addAll(Arrays.asList("300", "400"));
        AtomicReference<List<String>> invited = new AtomicReference<>();
        Facebook.inviteFriends("Come play", "Marble", (result, ids) -> invited.set(ids));
        assertEquals(Arrays.asList("300", "400"), await(invited));

        AtomicReference<Result> posted = new AtomicReference<>();
        FacebookStandIn.reply("POST me/feed", "{\"id\":\"100_1\"}");
        Facebook.postStatusUpdate("Hi", "Marble", null, "https://example.com", null, null, posted::set);
        assertTrue(await(posted).isSuccess());
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        String feed = FacebookStandIn.requests().get(FacebookStandIn.requests().size() - 1);
        assertTrue(feed, feed.startsWith("POST me/feed") && feed.contains("message=Hi") && !feed.contains("caption"));

        AtomicReference<Result> photo = new AtomicReference<>();
        FacebookStandIn.reply("POST me/photos", "{\"id\":\"p1\"}");
        Facebook.postPhoto("Look", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), photo::set);
        assertTrue(await(photo).isSuccess());
    }

    @Test
    public void aCancelledLoginConnectsNothing() {
        assertTrue(signInNewPlayer().isSuccess());
        FacebookStandIn.accepts = false;
        assertEquals(131073, connect().getCode());
        assertNull(Session.getInstance().getChannelID("Facebook"));

        AtomicReference<Result> result = new AtomicReference<>();
        Facebook.requestFriends((r, list) -> result.set(r));
        assertEquals(196609, await(result).getCode());
    }

    @Test
    public void graphErrorsAndACancelledPermissionFailTheCall() {
        facebookPlayer("100");
        AtomicReference<Result> friends = new AtomicReference<>();
        Facebook.requestFriends((r, list) -> friends.set(r));
        assertEquals(65538, await(friends).getCode());

        FacebookStandIn.accepts = false;
        AtomicReference<Result> posted = new AtomicReference<>();
        Facebook.postStatusUpdate("Hi", null, null, null, null, null, posted::set);
        assertEquals(131073, await(posted).getCode());
    }
}
