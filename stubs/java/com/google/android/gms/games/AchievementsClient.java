/* Stand-in of Play Games' AchievementsClient: steps per achievement in standin.GoogleStandIn (-1: unlocked). */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.GoogleStandIn;

public class AchievementsClient {
    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(Games.ACTION_ACHIEVEMENTS));
    }

    public void unlock(String id) {
        synchronized (GoogleStandIn.class) {
            GoogleStandIn.achievements.put(id, -1);
        }
    }

    public void setSteps(String id, int numSteps) {
        synchronized (GoogleStandIn.class) {
            Integer steps = GoogleStandIn.achievements.get(id);
            if (steps == null || (steps != -1 && numSteps > steps)) {
                GoogleStandIn.achievements.put(id, numSteps);
            }
        }
    }
}
