/*
 * Reports gameplay results to Google Play Games achievements and to one leaderboard, using a
 * client supplied by the caller. The three-argument constructor reads per-level star counts for
 * one level category and tallies open and three-star levels, which the two category progress
 * methods scale into achievement steps. The two-argument constructor leaves both tallies at 0, so
 * those two methods then send nothing. The other methods unlock, reveal or increment achievements
 * straight from the values passed in. Leaderboard submission happens in two stages:
 * addScoreToLeaderBoards stores the score and requests the player's current entry, and onResult
 * submits the stored score added to that entry.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Calendar;

public class AchievementsHelper implements ResultCallback<Leaderboards.LoadPlayerScoreResult> {

    GoogleApiClient googleApiClient;
    Context context;
    /**
     * Set by addScoreToLeaderBoards and read later in onResult, so the callback uses whichever
     * value was stored last.
     */
    int score;

    private final String TAG = "AchievementsHelper";
    /**
     * Category ids matched against the id passed to the two progress methods. Any other id matches
     * no case, so no achievement is updated.
     */
    private final int NUMBER_TYPE_OF_LEVELS = 1;
    private final int POSTERS_TYPE_OF_LEVELS = 2;
    private final int MULTS_TYPE_OF_LEVELS = 3;

    /**
     * Filled only by the three-argument constructor, from the star counts in the database.
     */
    int openLevels = 0;
    int threeStarsLevels = 0;

    public AchievementsHelper (Context context, int idType, GoogleApiClient googleApiClient) {
        this.context = context;
        this.googleApiClient = googleApiClient;
        int[] numStars = WorkWithDatabase.getNumStarsForLevels(context, idType);
        countOpenAndThreeStarsLevels(numStars);
    }

    public AchievementsHelper (Context context, GoogleApiClient googleApiClient) {
        this.context = context;
        this.googleApiClient = googleApiClient;
    }

    public boolean unlockTradeMotionAchievement() {
        Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_motion_of_trade));
        return false;
    }

    public boolean unlockNightAchievement() {
        Calendar calendar = Calendar.getInstance();
        // HOUR runs from 0 to 11 and an AM_PM of 0 means AM, so the unlock fires from 1:00 to 5:59
        // in the morning, local time. At 0:30, HOUR is 0 and nothing happens.
        int currentHour = calendar.get(Calendar.HOUR);
        int amPm = calendar.get(Calendar.AM_PM);
        if (currentHour > 0 && currentHour < 6 && amPm == 0) {
            Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_night));
        }
        return true;
    }

    /**
     * The thresholds nest, so a lower count also earns every easier tier. For example, 25 steps
     * unlocks all three achievements and reveals the two harder ones, while 80 steps unlocks only
     * the easiest and reveals the next.
     */
    public boolean unlockStepAchievements(int numSteps) {
        if (numSteps < 30) {
            Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_over_plan));
        }
        if (numSteps < 60) {
            Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_hallo_stahanovec));
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_over_plan));
        }
        if (numSteps < 100) {
            Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_plans_in_life));
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_hallo_stahanovec));
        }
        return true;
    }

    /**
     * Elapsed time uses the same nesting as the step tiers. For example, 20 passes the 30 and 60
     * checks, so it unlocks two achievements and reveals the fastest tier.
     */
    public boolean unlockTimeAchievements(long elapsedTime) {
        if (elapsedTime < 15) {
            Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_catch_up_and_overtake));
        }
        if (elapsedTime < 30) {
            Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_five_year_plan_3));
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_catch_up_and_overtake));
        }
        if (elapsedTime < 60) {
            Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_five_year_plan_4));
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_five_year_plan_3));
        }
        return true;
    }

    public boolean unlockRulesAchievement() {
        Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_study));
        return true;
    }

    public boolean unlockDissidentAchievement(int score) {
        // Only a score of exactly 0 unlocks this one.
        if (score == 0) {
            Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_dissident));
        }
        return true;
    }

    public boolean unlockNumGamesAchievements() {
        // Each finished game adds one step to all three incremental achievements.
        Games.Achievements.increment(googleApiClient, context.getString(R.string.achievement_candidate), 1);
        Games.Achievements.increment(googleApiClient, context.getString(R.string.achievement_master), 1);
        Games.Achievements.increment(googleApiClient, context.getString(R.string.achievement_grandmaster), 1);
        return true;
    }

    public boolean unlockStarsAchievements(int idOfType) {
        // The integer division happens before the multiplication. With 10 levels, 901 / 9 = 100,
        // and 5 three-star levels give 500 steps. A result of zero sends nothing.
        int step = 901 / (WorkWithDatabase.getNumOfLevels(context, idOfType) - 1) * threeStarsLevels;
        if (step != 0) {
            switch (idOfType) {
                case NUMBER_TYPE_OF_LEVELS:
                    Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_right_way), step);
                    break;
                case POSTERS_TYPE_OF_LEVELS:
                    Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_party_exist), step);
                    break;
                case MULTS_TYPE_OF_LEVELS:
                    Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_nu_hare), step);
                    break;
            }
        }
        return true;
    }

    public boolean unlockNumGamesInCategoryAchievements(int idOfType) {
        // Uses the same scaling as the stars method, but counts open levels. For example, 10
        // levels with 4 open give 901 / 9 * 4 = 400 steps.
        int step = 901 / (WorkWithDatabase.getNumOfLevels(context, idOfType) - 1) * openLevels;
        if (step != 0) {
            switch (idOfType) {
                case NUMBER_TYPE_OF_LEVELS:
                    Log.d(TAG, "NUMBER_TYPE_OF_LEVELS " + step);
                    Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_accountant), step);
                    break;
                case POSTERS_TYPE_OF_LEVELS:
                    Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_party_member), step);
                    break;
                case MULTS_TYPE_OF_LEVELS:
                    Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_animator), step);
                    break;
            }
        }
        return true;
    }

    public boolean addScoreToLeaderBoards(int score) {
        String idOfLeaderboard = context.getString(R.string.leaderboard_balls);
        this.score = score;
        // Requests the player's all-time public entry on the same leaderboard. The submit happens
        // only when onResult receives the answer.
        PendingResult<Leaderboards.LoadPlayerScoreResult> resultLeaderboards = Games.Leaderboards.loadCurrentPlayerLeaderboardScore
                (googleApiClient, idOfLeaderboard, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
        resultLeaderboards.setResultCallback(this);
        return true;
    }

    @Override
    public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
        String idOfLeaderboard = context.getString(R.string.leaderboard_balls);
        // A null score means the player has no entry yet, so the new score is submitted alone.
        // Otherwise the new score is added to the stored raw score to keep a running total; for
        // example, a stored 1200 plus a 300 game submits 1500.
        if (loadPlayerScoreResult.getScore() != null) {
            long rating = loadPlayerScoreResult.getScore().getRawScore();
            Games.Leaderboards.submitScore(googleApiClient, idOfLeaderboard, score + rating);
            Log.d(TAG, "updateScore " + (score + rating));
        } else {
            Games.Leaderboards.submitScore(googleApiClient, idOfLeaderboard,score);
            Log.d(TAG, "submitScore " + score);
        }
    }

    private void countOpenAndThreeStarsLevels(int[] numStars) {
        for (int stars : numStars) {
            // A level counts as open unless it holds either of the two marker values. Only exactly
            // 3 stars counts toward the three-star tally, and one level can count in both.
            if (stars != PreferencesOfApplication.FIRST_PLAY && stars != PreferencesOfApplication.LEVEL_CLOSED) openLevels ++;
            if (stars == 3) threeStarsLevels ++;
        }
    }
}
