/*
 * Calls AchievementsHelper directly against a bare activity and reads back, as strings, what the
 * games client logged, so each threshold and running total can be checked call by call. Each test
 * starts from a reset app and games service, and the database is built once through DBHelper
 * before any helper is made.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.google.android.gms.common.api.GoogleApiClient;

/** Achievement thresholds and the leaderboard's running total. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsRulesTest {
    private Activity activity;
    private GoogleApiClient client;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        TestSupport.resetGamesService();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DBHelper(activity, true).close();
        client = new GoogleApiHelper(activity).getGoogleApiClient();
    }

    /** What the helper sent since the last call. */
    private static List<String> sent() {
        List<String> sent = ShadowLog.getLogsForTag("PlayServicesStandIn").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        // Without this clear, every later assertion would also match earlier messages.
        ShadowLog.clear();
        return sent;
    }

    @Test
    public void stepsAndTimeUnlockEveryTierBelowThemAndRevealTheNextTighterOne() {
        AchievementsHelper helper = new AchievementsHelper(activity, client);
        helper.unlockStepAchievements(29);
        // 29 steps unlocks all three step achievements, with the reveals interleaved in exactly
        // this order.
        assertEquals(List.of("unlock achievement_over_plan", "unlock achievement_hallo_stahanovec",
                "reveal achievement_over_plan", "unlock achievement_plans_in_life",
                "reveal achievement_hallo_stahanovec"), sent());
        helper.unlockStepAchievements(60);
        // At 60 steps only plans_in_life is met, and it is sent again, this time marked already
        // unlocked.
        assertEquals(List.of("unlock achievement_plans_in_life (already unlocked)",
                "reveal achievement_hallo_stahanovec"), sent());
        helper.unlockStepAchievements(100);
        // 100 steps meets no step tier, so nothing is sent.
        assertEquals(List.of(), sent());

        helper.unlockTimeAchievements(30);
        // 30 s meets only time tier 4 and reveals tier 3.
        assertEquals(List.of("unlock achievement_five_year_plan_4", "reveal achievement_five_year_plan_3"), sent());
        helper.unlockTimeAchievements(14);
        assertEquals(5, sent().size());
        helper.unlockTimeAchievements(60);
        // 60 s meets no time tier.
        assertEquals(List.of(), sent());

        helper.unlockDissidentAchievement(1);
        assertEquals(List.of(), sent());
        helper.unlockDissidentAchievement(0);
        // Dissident is unlocked only for 0; a value of 1 sends nothing.
        assertEquals(List.of("unlock achievement_dissident"), sent());
        helper.unlockTradeMotionAchievement();
        assertEquals(List.of("unlock achievement_motion_of_trade"), sent());
    }

    @Test
    public void typeStepsCountThreeStarLevelsAndPlayedLevelsOfThatType() {
        // posters: three levels, the first with three stars, the second played with none, the third new
        WorkWithDatabase.SaveRatingForLevelsInBase(activity, 2, 1, 3, 3);
        WorkWithDatabase.SaveRatingForLevelsInBase(activity, 2, 2, 0, 3);
        AchievementsHelper helper = new AchievementsHelper(activity, 2, client);
        helper.unlockStarsAchievements(2);
        // One level of three has three stars, so party_exist gets 1 x 450 = 450. Two levels were
        // played, so party_member gets 2 x 450 = 900.
        helper.unlockNumGamesInCategoryAchievements(2);
        // 901 / (3 - 1) = 450 a level
        assertEquals(List.of("setSteps achievement_party_exist 450 to 450",
                "setSteps achievement_party_member 900 to 900"), sent());
    }

    @Test
    public void theLeaderboardKeepsARunningTotal() {
        AchievementsHelper helper = new AchievementsHelper(activity, client);
        // Each submit sends the sum so far: 300, then 300 + 200 = 500.
        helper.addScoreToLeaderBoards(300);
        // Idling between the adds runs the looper work of the first submit before the second.
        shadowOf(Looper.getMainLooper()).idle();
        helper.addScoreToLeaderBoards(200);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> submitted = sent().stream().filter(m -> m.startsWith("submitScore")).collect(Collectors.toList());
        assertEquals(List.of("submitScore leaderboard_balls 300", "submitScore leaderboard_balls 500"), submitted);
    }
}
