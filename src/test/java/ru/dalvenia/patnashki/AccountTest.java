/*
 * Drives MenuActivity, AchievementActivity, PreferenceAlertDialog and GameActivity under
 * Robolectric and checks what they change: the sign-in button's drawable, the stored preferences,
 * the players' volumes and the messages the games client writes to the log. Each test starts from
 * a reset app and games service and a freshly set up menu. The helpers read the shared preferences
 * file and the log tag, so the assertions see what the code under test stored or sent.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The achievements screen, the preferences dialog and what a won game sends to the games service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    private MenuActivity menu;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        TestSupport.resetGamesService();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs main-looper tasks due within 100 ms of simulated time, so posted callbacks such as
        // a finished connection run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int backgroundOf(View view) {
        // The id of the resource the background drawable was made from, which tells the sign_in
        // and sign_out images apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static List<String> sent() {
        // Each games-service call the client makes becomes one log message under this tag, such as
        // unlock or submitScore with its arguments.
        return ShadowLog.getLogsForTag("PlayServicesStandIn").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private SharedPreferences preferences() {
        return menu.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void achievementsScreenSignsOutAndInAndOpensGooglesScreensOnlyWhenSignedIn() {
        menu.findViewById(R.id.achievementsButtonTextView).performClick();
        // The click only records the start intent, so the screen is then built from it by hand.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<AchievementActivity> controller = Robolectric.buildActivity(AchievementActivity.class, intent).setup();
        AchievementActivity screen = controller.get();
        idle();
        assertEquals(R.drawable.sign_in, backgroundOf(screen.signInButton));

        screen.findViewById(R.id.achievementLayout).performClick();
        // While signed in, each tile starts an activity with the games-service action for
        // achievements or the leaderboard.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.leaderboardLayout).performClick();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", shadowOf(screen).getNextStartedActivity().getAction());

        screen.signInButton.performClick();
        assertEquals(R.drawable.sign_out, backgroundOf(screen.signInButton));
        assertFalse(screen.mGoogleApiHelper.isConnected());
        // The default true means the check fails unless false was actually stored.
        assertFalse(preferences().getBoolean("sign_in", true));
        screen.findViewById(R.id.leaderboardLayout).performClick();
        assertEquals(screen.getString(R.string.need_sign_in), ShadowToast.getTextOfLatestToast());
        // Signed out, a tile only shows the need_sign_in toast and starts no activity.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        screen.signInButton.performClick();
        // Reconnecting completes on the looper, so the test idles before reading the state.
        idle();
        assertTrue(screen.mGoogleApiHelper.isConnected());
        assertEquals(R.drawable.sign_in, backgroundOf(screen.signInButton));
        assertTrue(preferences().getBoolean("sign_in", false));

        screen.findViewById(R.id.backButton).performClick();
        assertTrue(screen.isFinishing());
        controller.destroy();
    }

    @Test
    public void preferencesPreviewTheVolumesAndStoreThemOnAcceptOnly() {
        menu.findViewById(R.id.preferencesButtonTextView).performClick();
        PreferenceAlertDialog dialog = (PreferenceAlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.musicSeekBar)).setProgress(20);
        ((SeekBar) dialog.findViewById(R.id.soundSeekBar)).setProgress(30);
        // Seek bars change the volume at once as progress over 100: 20 gives 0.2 on the music
        // player and 30 gives 0.3 on the button sound.
        assertEquals(0.2f, shadowOf(menu.mediaPlayer).getLeftVolume(), 0.001);
        assertEquals(0.3f, shadowOf(menu.buttonSound).getLeftVolume(), 0.001);
        dialog.findViewById(R.id.switchAnimationCheckBox).performClick();
        dialog.findViewById(R.id.acceptButton).performClick();
        idle();
        assertEquals(0.2f, preferences().getFloat("volume_music", 0), 0.001);
        assertEquals(0.3f, preferences().getFloat("volume_sound", 0), 0.001);
        assertTrue(preferences().getBoolean("speed_animation", false));
        assertEquals(0.2f, shadowOf(menu.mediaPlayer).getLeftVolume(), 0.001);

        menu.findViewById(R.id.preferencesButtonTextView).performClick();
        PreferenceAlertDialog again = (PreferenceAlertDialog) ShadowDialog.getLatestDialog();
        // Reopening reads the stored animation flag back into the checkbox.
        assertTrue(((CheckBox) again.findViewById(R.id.switchAnimationCheckBox)).isChecked());
        ((SeekBar) again.findViewById(R.id.musicSeekBar)).setProgress(90);
        assertEquals(0.9f, shadowOf(menu.mediaPlayer).getLeftVolume(), 0.001);
        again.signInButton.performClick();
        // Signing out from this dialog is stored at once, before the cancel that follows and
        // regardless of it.
        assertFalse("signed out from the preferences", preferences().getBoolean("sign_in", true));
        again.findViewById(R.id.cancelButton).performClick();
        idle();
        // Cancel sets the player back from the 0.9 preview to the accepted 0.2 and leaves the
        // stored volume alone.
        assertEquals(0.2f, shadowOf(menu.mediaPlayer).getLeftVolume(), 0.001);
        assertEquals(0.2f, preferences().getFloat("volume_music", 0), 0.001);

        // with fast animation a chip moves without sliding
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameSurface surface = controller.get().gameSurf;
        TestSupport.playFrom(surface, new int[][]{{1, 0, 7}, {2, 4, 8}, {3, 5, 6}});
        TestSupport.tapCell(surface, 2, 1);
        // With fast animation, no slide step or speed is set for the moved chip.
        assertEquals(0, surface.stepForAnimX);
        assertEquals(0, surface.speedForAnimX);
        controller.destroy();
    }

    @Test
    public void aWonGameSendsItsAchievementsAndAddsItsScoreToTheLeaderboard() {
        // level 1 already has three stars, so the count of three-star levels does not wait for the save
        WorkWithDatabase.SaveRatingForLevelsInBase(menu, 1, 1, 3, 10);
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        idle();
        // PlayTest.solve finishes the board, and the idle lets the win's games-service calls run.
        PlayTest.solve(controller.get());
        idle();
        List<String> sent = sent();
        // 2 steps, 65 s: every step tier, no time tier; 933 points is no dissident
        assertTrue(sent.contains("unlock achievement_over_plan"));
        assertTrue(sent.contains("unlock achievement_hallo_stahanovec"));
        assertTrue(sent.contains("unlock achievement_plans_in_life"));
        assertFalse(sent.stream().anyMatch(m -> m.contains("five_year_plan") || m.contains("catch_up") || m.contains("dissident")));
        // Incremental achievements log the amount added and the new total, so one win gives
        // candidate 1.
        assertTrue(sent.contains("increment achievement_candidate by 1 to 1"));
        assertTrue(sent.contains("setSteps achievement_right_way 100 to 100"));
        assertTrue(sent.contains("setSteps achievement_accountant 100 to 100"));
        // Nothing was submitted earlier in this test, so the running total equals this win's 933.
        assertTrue(sent.contains("submitScore leaderboard_balls 933"));
        controller.destroy();

        // Clears the log so the signed-out check sees only the second game's messages.
        ShadowLog.clear();
        SingletonGoogleApi.get(menu).setSignIn(false);
        ActivityController<GameActivity> second = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        idle();
        PlayTest.solve(second.get());
        idle();
        // Other messages may still appear; only unlocks and score submits must be absent.
        assertTrue("nothing is sent when signed out", sent().stream().noneMatch(m -> m.startsWith("unlock") || m.startsWith("submitScore")));
        second.destroy();
    }
}
