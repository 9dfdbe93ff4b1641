/*
 * Stand-in for Google Play Games leaderboards (not served here): the local player's last submitted
 * score is kept in memory per leaderboard and every call is logged; the leaderboard screen is
 * Google's and is not rebuilt. See README.md.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    private static final String TAG = "PlayServicesStandIn";

    public interface LoadPlayerScoreResult {
        /**
         * Null before the player's first score on the leaderboard.
         */
        LeaderboardScore getScore();
    }

    private final Map<String, Long> mScores = new HashMap<>();

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId, int timeSpan, int collection) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            GoogleApiClient client, String leaderboardId, int timeSpan, int collection) {
        final Long rawScore = mScores.get(leaderboardId);
        Log.d(TAG, "loadCurrentPlayerLeaderboardScore " + leaderboardId + " " + rawScore);
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return rawScore == null ? null : new LeaderboardScore(rawScore);
            }
        });
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        mScores.put(leaderboardId, score);
        Log.d(TAG, "submitScore " + leaderboardId + " " + score);
    }
}
