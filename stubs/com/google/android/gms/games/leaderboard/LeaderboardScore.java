/*
 * Stand-in for Google Play Games (not served here): the player's score on one leaderboard. See
 * README.md.
 */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long mRawScore;

    LeaderboardScore(long rawScore) {
        mRawScore = rawScore;
    }

    public long getRawScore() {
        return mRawScore;
    }
}
