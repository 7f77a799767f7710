/*
 * Stand-in of Play Games (Games): the leaderboards, achievements and events of the signed-in
 * account, kept in standin.GoogleStandIn; the screens are intents the game starts for a result.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events.LoadEventsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.GoogleStandIn;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    static final String ACTION_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards =
            new com.google.android.gms.games.leaderboard.Leaderboards() {
                @Override
                public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
                    client.checkConnected();
                    return leaderboardIntent(leaderboardId);
                }

                @Override
                public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
                    client.checkConnected();
                    return new Intent(ACTION_LEADERBOARDS);
                }

                @Override
                public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
                    client.checkConnected();
                    Games.submitScore(leaderboardId, score);
                }
            };

    public static final com.google.android.gms.games.event.Events Events = new com.google.android.gms.games.event.Events() {
        @Override
        public PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload) {
            client.checkConnected();
            final List<Event> list = new ArrayList<>();
            synchronized (GoogleStandIn.class) {
                for (Map.Entry<String, Long> e : GoogleStandIn.events.entrySet()) {
                    list.add(new Event(e.getKey(), e.getKey(), e.getValue()));
                }
            }
            return new PendingResult<LoadEventsResult>(() -> new EventBuffer(list));
        }

        @Override
        public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            client.checkConnected();
            synchronized (GoogleStandIn.class) {
                Long count = GoogleStandIn.events.get(eventId);
                GoogleStandIn.events.put(eventId, (count == null ? 0 : count) + incrementAmount);
            }
        }
    };

    private Games() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        if (account == null) {
            throw new NullPointerException("GoogleSignInAccount must not be null");
        }
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        if (account == null) {
            throw new NullPointerException("GoogleSignInAccount must not be null");
        }
        return new AchievementsClient();
    }

    static Intent leaderboardIntent(String leaderboardId) {
        return new Intent(ACTION_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    static void submitScore(String leaderboardId, long score) {
        synchronized (GoogleStandIn.class) {
            Long best = GoogleStandIn.scores.get(leaderboardId);
            if (best == null || score > best) {
                GoogleStandIn.scores.put(leaderboardId, score);
            }
        }
    }
}
