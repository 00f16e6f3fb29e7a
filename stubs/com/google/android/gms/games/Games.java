// Stand-in for the games service, which is not rebuilt here: it hands out in-memory achievement clients.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        if (account == null) {
            throw new IllegalStateException("No signed-in account");
        }
        return new AchievementsClient(account.getEmail());
    }
}
