/*
 * Stand-in for Google Play Games (not served here): achievements and leaderboards are kept in
 * memory for the life of the process and every call is written to the log under the tag
 * "PlayServicesStandIn". See README.md.
 */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    private static final String TAG = "PlayServicesStandIn";

    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        Log.d(TAG, "signOut");
        client.disconnect();
    }
}
