package com.zalvovan;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.usermgmt.response.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.KakaoAccount;
import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        KakaoAccount.reset();
        server = LocalServer.start(0);
        createSession(server);
    }

    @After
    public void tearDown() {
        KakaoAccount.reset();
        SessionTesting.stop(server);
    }

    @Test
    public void kakaoSignsUpConnectsAndAnswersProfileAndFriends() {
        assertTrue(signInNewPlayer().isSuccess());
        KakaoAccount.user = user(7002, "Friend");
        KakaoAccount.signedUp = true;
        assertEquals(0, connect().getCode());
        String friendPlayer = Session.getInstance().getPlayerID();

        assertTrue(signInNewPlayer().isSuccess());
        KakaoAccount.user = user(7001, "Me");
        KakaoAccount.signedUp = false;
        KakaoAccount.talkProfile = new KakaoTalkProfile("Talk Me", "http://127.0.0.1/me.png");
        KakaoAccount.registeredFriends.add(new FriendInfo(2, 7002, "Friend", "", "u2", true, true));
        KakaoAccount.registeredFriends.add(new FriendInfo(3, 7003, "Quiet", "", "u3", true, true));
        KakaoAccount.invitableFriends.add(new FriendInfo(4, 7004, "Stranger", "", "u4", true, false));
        assertEquals(0, connect().getCode());
        assertTrue(KakaoAccount.signedUp);
        assertEquals("7001", Session.getInstance().getChannelID("Kakao"));
        LocalServer.Request set = server.received("/auth/channel/set").get(1);
        assertEquals("momatr-kakao-app-key", set.header("kakao_client_id"));
        assertEquals("2.0.0", set.header("kakao_sdkver"));

        AtomicReference<Kakao.KakaoProfile> profile = new AtomicReference<>();
        Kakao.requestTalkProfile((result, received) -> profile.set(received));
        assertEquals("Talk Me", await(profile).getNickname());
        assertEquals(Session.getInstance().getPlayerID(), profile.get().getPlayerID());

        List<String> buddies = new ArrayList<>();
        AtomicReference<List<Kakao.KakaoProfile>> players = new AtomicReference<>();
        Kakao.requestFriends((result, appBuddies, others) -> {
            others.forEach(other -> buddies.add(other.getKakaoID()));
            players.set(appBuddies);
        });
        assertEquals(friendPlayer, await(players).get(0).getPlayerID());
        assertEquals(List.of("7003", "7004"), buddies);

        AtomicReference<Result> unregistered = new AtomicReference<>();
        Kakao.unregister(unregistered::set);
        assertTrue(await(unregistered).isSuccess());
        assertNull(Session.getInstance().getChannelID("Kakao"));
    }

    @Test
    public void aKakaoIdOfAnotherPlayerLoadsThatPlayerAndACancelledLoginFails() {
        assertTrue(signInNewPlayer().isSuccess());
        String owner = Session.getInstance().getPlayerID();
        KakaoAccount.user = user(7101, "Owner");
        KakaoAccount.signedUp = true;
        assertEquals(0, connect().getCode());

        assertTrue(signInNewPlayer().isSuccess());
        assertEquals(0, connect().getCode());
        assertEquals(owner, Session.getInstance().getPlayerID());

        assertTrue(signInNewPlayer().isSuccess());
        KakaoAccount.cancelLogin = true;
        assertEquals(131073, connect().getCode());
    }

    private static UserProfile user(long serviceUserId, String nickname) {
        return new UserProfile(serviceUserId + 100000, serviceUserId, nickname, "", "uuid" + serviceUserId, null);
    }

    private static Result connect() {
        AtomicReference<Result> connected = new AtomicReference<>();
        Session.getInstance().connectToChannel("Kakao", (result, options) -> connected.set(result));
        return await(connected);
    }
}
