/* Stand-in of Play Games' LeaderboardsClient (see Games). */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(Games.leaderboardIntent(leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        Games.submitScore(leaderboardId, score);
    }
}
