// Stand-in for the games service's achievements, which is not rebuilt here: each account's progress is
// kept in memory for the life of the process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class AchievementsClient {
    /** Action of the Intent that opens the achievements screen. */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    /** Account name, then achievement id, to that achievement's progress. */
    private static final Map<String, Map<String, Progress>> PROGRESS = new HashMap<>();

    private static final class Progress {
        int steps;
        boolean unlocked;
    }

    private final String accountName;

    AchievementsClient(String accountName) {
        this.accountName = accountName;
    }

    public void increment(String id, int steps) {
        synchronized (PROGRESS) {
            // Steps only add up and never unlock the achievement, unlike the games service, which
            // unlocks it once its total step count is reached.
            progress(id).steps += steps;
        }
    }

    public void unlock(String id) {
        synchronized (PROGRESS) {
            progress(id).unlocked = true;
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    private Progress progress(String id) {
        Map<String, Progress> byId = PROGRESS.get(accountName);
        if (byId == null) {
            byId = new HashMap<>();
            PROGRESS.put(accountName, byId);
        }
        Progress p = byId.get(id);
        if (p == null) {
            p = new Progress();
            byId.put(id, p);
        }
        return p;
    }
}
