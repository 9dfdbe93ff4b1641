/*
 * Plays level screens of GameActivity end to end under Robolectric with native graphics. Each test
 * starts a level through TestSupport, sets a known field, taps cells, and advances the main
 * looper's clock so timed work runs. solve brings a 3x3 level to its target in two steps with 65 s
 * between them, which fixes the time, steps and score that the win-dialog checks expect. The tests
 * cover tapping, re-mixing, the answer button, the pause menu, sharing, the level-six tip,
 * non-classic targets, picture stamps, and the win dialog's buttons and saved results.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Playing a level from GameActivity, part by part. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    /** 1 2 3 / _ 4 5 / 7 8 6 as [x][y]: two slides from the 3x3 target. */
    private static int[][] twoFromSolved() {
        return new int[][]{{1, 0, 7}, {2, 4, 8}, {3, 5, 6}};
    }

    /** Solves a 3x3 level in two slides, the clock running 65 s between them. */
    static void solve(GameActivity game) {
        // The tap at (2, 1) slides 4 and 5 left and leaves the empty cell at (2, 1). The 65 s idle
        // runs the clock, and tapping (2, 2) moves 6 up to reach the target.
        TestSupport.playFrom(game.gameSurf, twoFromSolved());
        TestSupport.tapCell(game.gameSurf, 2, 1);
        idle(Duration.ofSeconds(65));
        TestSupport.tapCell(game.gameSurf, 2, 2);
        // The last 100 ms lets work queued by the final slide run before callers check the win.
        idle(Duration.ofMillis(100));
    }

    private static void touch(View view, int action) {
        // A single event at (1, 1), inside the view's top-left corner. It is recycled after
        // dispatch, as MotionEvent.obtain expects.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTapSlidesChipsOnlyInTheEmptyCellsRowOrColumnAndStartsTheClock() {
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameActivity game = controller.get();
        TestSupport.playFrom(game.gameSurf, twoFromSolved());

        // (1, 0) shares neither row nor column with the empty cell at (0, 1), and (0, 1) is the
        // empty cell itself. Neither tap moves a chip, counts a step or starts the clock.
        TestSupport.tapCell(game.gameSurf, 1, 0);
        TestSupport.tapCell(game.gameSurf, 0, 1);
        assertArrayEquals(twoFromSolved(), game.gameSurf.field);
        assertEquals("0", text(game.getWindow().getDecorView(), R.id.numStepsTextView));
        assertFalse(game.gameStarted);

        TestSupport.tapCell(game.gameSurf, 2, 1);
        assertArrayEquals(new int[][]{{1, 4, 7}, {2, 5, 8}, {3, 0, 6}}, game.gameSurf.field);
        assertEquals("1", text(game.getWindow().getDecorView(), R.id.numStepsTextView));
        assertTrue(game.gameStarted);
        controller.destroy();
    }

    @Test
    public void meshMixesTheFieldAgainAndResetsStepsAndClock() {
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameActivity game = controller.get();
        TestSupport.playFrom(game.gameSurf, twoFromSolved());
        TestSupport.tapCell(game.gameSurf, 2, 1);

        // Mesh mixes the field again, resets steps to 0 and stops the clock. The surface's
        // empty-cell fields must then match where 0 now lies.
        game.meshButton.performClick();
        assertEquals("0", text(game.getWindow().getDecorView(), R.id.numStepsTextView));
        assertFalse(game.gameStarted);
        // Compared as strings because assertNotEquals on two arrays would only compare their
        // identity.
        assertNotEquals(Arrays.deepToString(new int[][]{{1, 4, 7}, {2, 5, 8}, {3, 0, 6}}),
                Arrays.deepToString(game.gameSurf.field));
        int[] empty = game.mGameField.searchEmptyCoordinate(game.gameSurf.field);
        assertArrayEquals(new int[]{game.gameSurf.emptyCellX, game.gameSurf.emptyCellY}, empty);
        controller.destroy();
    }

    @Test
    public void meshAndPauseWhileThePicturesAreStillLoadingAreIgnored() {
        // Only create runs here, so the level pictures are not ready when mesh and pause are
        // pressed. The clicks must be ignored, and after the full lifecycle the step count is
        // still 0.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                TestSupport.levelIntent(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC)).create();
        GameActivity game = controller.get();
        game.meshButton.performClick();
        game.pauseButton.performClick();

        controller.start().resume().visible();
        TestSupport.idleUntil("level pictures ready", () -> game.gameSurf != null);
        assertEquals("0", text(game.getWindow().getDecorView(), R.id.numStepsTextView));
        controller.destroy();
    }

    @Test
    public void watchShowsTheAnswerWhileHeldAndAShortTapGivesAToast() {
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameActivity game = controller.get();

        // Holding shows the answer picture, 300 ms of holding gives no toast, and release hides it
        // again.
        touch(game.watchButton, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, game.answerImageView.getVisibility());
        idle(Duration.ofMillis(300));
        assertEquals(0, ShadowToast.shownToastCount());
        touch(game.watchButton, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, game.answerImageView.getVisibility());

        // A press released at once, followed by 300 ms, shows the hint toast instead.
        touch(game.watchButton, MotionEvent.ACTION_DOWN);
        touch(game.watchButton, MotionEvent.ACTION_UP);
        idle(Duration.ofMillis(300));
        assertEquals("Hold the button to see the answer", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void pauseOpensTheInGameMenu() {
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameActivity game = controller.get();
        TestSupport.createSurface(game.gameSurf);
        View menu = game.menuFragment.getView();

        // Pause shows the menu fragment, blocks the field and disables mesh. The 1 s idle lets the
        // fragment change finish.
        game.pauseButton.performClick();
        idle(Duration.ofSeconds(1));
        assertFalse(game.menuFragment.isHidden());
        assertTrue(game.gameSurf.blockField);
        assertFalse(game.meshButton.isEnabled());

        menu.findViewById(R.id.achievementsButton).performClick();
        // Each menu button starts an activity. getNextStartedActivity pops them in order, so each
        // is read right after its click.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivity().getAction());
        menu.findViewById(R.id.leaderboardsButton).performClick();
        assertEquals("leaderboard_balls", shadowOf(game).getNextStartedActivity()
                .getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        menu.findViewById(R.id.developerButton).performClick();
        assertEquals(Uri.parse(game.getString(R.string.address_in_internet)), shadowOf(game).getNextStartedActivity().getData());

        // Resume undoes all three: it hides the menu, frees the field and enables mesh.
        menu.findViewById(R.id.resumeButton).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(game.menuFragment.isHidden());
        assertFalse(game.gameSurf.blockField);
        assertTrue(game.meshButton.isEnabled());

        game.pauseButton.performClick();
        menu.findViewById(R.id.changeLevelButton).performClick();
        assertTrue(game.isFinishing());
        controller.destroy();
    }

    @Test
    public void shareOffersTheAnswerPictureThroughTheFileProvider() {
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameActivity game = controller.get();

        // Share sends the answer picture in an ACTION_SEND wrapped in a chooser. The picture is a
        // content URI of the app's fileprovider for cache/images/image.png, with type image/png,
        // and the file must exist with data in it.
        game.mShareButton.performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://ru.dalvenia.patnashki.fileprovider/images/image.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", send.getType());
        assertTrue(new File(game.getCacheDir(), "images/image.png").length() > 0);
        controller.destroy();
    }

    @Test
    public void theTipRunsOnceOnLevelSixAndUnblocksTheFieldAtItsEnd() {
        // Level 6 of type 1 opens with the tip overlay up, the field blocked, mesh disabled and
        // the rules_5 text shown.
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 6, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameActivity game = controller.get();
        assertEquals(View.VISIBLE, game.layoutForStopAnimation.getVisibility());
        assertTrue(game.gameSurf.blockField);
        assertFalse(game.meshButton.isEnabled());
        assertEquals(game.getString(R.string.rules_5), text(game.getWindow().getDecorView(), R.id.text_of_rules));

        // Each touch on the overlay moves the tip on. After the first and 3 s the answer picture
        // shows, after the second and 1 s the text is rules_8, the third hides the hand, and the
        // fourth closes the overlay.
        touch(game.layoutForStopAnimation, MotionEvent.ACTION_DOWN);
        idle(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, game.answerImageView.getVisibility());
        touch(game.layoutForStopAnimation, MotionEvent.ACTION_DOWN);
        idle(Duration.ofSeconds(1));
        assertEquals(game.getString(R.string.rules_8), text(game.getWindow().getDecorView(), R.id.text_of_rules));
        touch(game.layoutForStopAnimation, MotionEvent.ACTION_DOWN);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.handRules).getVisibility());
        touch(game.layoutForStopAnimation, MotionEvent.ACTION_DOWN);

        assertEquals(View.INVISIBLE, game.layoutForStopAnimation.getVisibility());
        assertFalse(game.gameSurf.blockField);
        assertTrue(game.meshButton.isEnabled() && game.watchButton.isEnabled());
        controller.destroy();

        // Starting level 6 again shows no tip, so the fact that the tip was seen outlives the
        // activity; resetApp runs only in setUp.
        GameActivity again = TestSupport.startLevel(1, 6, BaseGameActivity.TypeOfGame.TYPE_CLASSIC).get();
        assertEquals(View.INVISIBLE, again.layoutForStopAnimation.getVisibility());
        assertFalse(again.gameSurf.blockField);
    }

    @Test
    public void reachingTheClassicOrderOnAnotherTargetIsToldAndPlayGoesOn() {
        // level 3: the target is a spiral; one slide from the classic 1..8 order
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 3, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameActivity game = controller.get();
        // One slide from the classic order: tapping (2, 2) moves 8 left into (1, 2), giving 1..8
        // with the empty cell last, which is not level 3's target.
        TestSupport.playFrom(game.gameSurf, new int[][]{{1, 4, 7}, {2, 5, 0}, {3, 6, 8}});

        TestSupport.tapCell(game.gameSurf, 2, 2);
        assertEquals(game.getString(R.string.info_game_not_classic), ShadowToast.getTextOfLatestToast());
        // The toast is the only response; the win dialog exists but stays hidden, and play goes
        // on.
        assertFalse(game.winDialog.isShowing());
        controller.destroy();
    }

    @Test
    public void aPictureLevelStampsTheAnswerBeforeTheWinDialog() {
        ActivityController<GameActivity> controller = TestSupport.startLevel(2, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameActivity game = controller.get();
        solve(game);
        // Right after solving, the answer picture shows while the dialog waits. By 700 ms the
        // stamp sits in surfLayout, and only after another 1500 ms does the dialog appear.
        assertEquals(View.VISIBLE, game.answerImageView.getVisibility());
        assertFalse(game.winDialog.isShowing());

        idle(Duration.ofMillis(700));
        assertEquals(game.surfLayout, game.shtamp.getParent());
        assertFalse(game.winDialog.isShowing());
        idle(Duration.ofMillis(1500));
        assertTrue(game.winDialog.isShowing());
        // (2 steps + 65 s) / 1.5 = 44: 1000 - 44 = 956
        View panel = game.winDialog.getWindow().getDecorView();
        TestSupport.idleUntil("score counted up", () -> "956".equals(text(panel, R.id.levelScore)));
        controller.destroy();
    }

    @Test
    public void replayAndMenuLeaveTheWinDialogAndARandomGamesNextPicksAnotherOpenLevel() {
        // After level 1 is solved in a random game, only level 2 is open (stars entry 5). The next
        // button must therefore start level 2 and keep the random type.
        GameActivity random = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_RANDOM).get();
        solve(random);
        // Waits for the save to open level 2, since the next level is chosen from the open ones.
        TestSupport.idleUntil("next level opened", () -> WorkWithDatabase.getNumStarsForLevels(random, 1)[1] == 5);
        random.winDialog.findViewById(R.id.nextLevelButton).performClick();
        Intent next = shadowOf(random).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("idOfLevel", 0));
        assertEquals("TYPE_RANDOM", next.getStringExtra("typeOfGame"));

        GameActivity replayed = TestSupport.startLevel(1, 2, BaseGameActivity.TypeOfGame.TYPE_CLASSIC).get();
        solve(replayed);
        // Replay finishes this activity and starts the same level again.
        replayed.winDialog.findViewById(R.id.replayButton).performClick();
        assertTrue(replayed.isFinishing());
        assertEquals(2, shadowOf(replayed).getNextStartedActivity().getIntExtra("idOfLevel", 0));

        GameActivity left = TestSupport.startLevel(1, 2, BaseGameActivity.TypeOfGame.TYPE_CLASSIC).get();
        solve(left);
        // To-menu starts MenuActivity with CLEAR_TOP, so the activities above an existing menu are
        // dropped.
        left.winDialog.findViewById(R.id.toMenuButton).performClick();
        Intent menu = shadowOf(left).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    /**
     * Advances the main looper's clock by duration and runs every task due in that time; the
     * game's delays in these tests pass only through this.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void solvingShowsTheWinDialogSavesTheResultAndNextStartsTheNextLevel() {
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameActivity game = controller.get();
        solve(game);

        WinDialog dialog = (WinDialog) game.winDialog;
        assertTrue(dialog.isShowing());
        View panel = dialog.getWindow().getDecorView();
        // 65 s shows as 00:01:05, next to the 2 steps.
        assertEquals("Time: 00:01:05", text(panel, R.id.elapseTimeTextView));
        assertEquals("Steps: 2", text(panel, R.id.numStepsTextView));
        // The first finish after resetApp gets the record stamp.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.recordShtamp).getVisibility());
        // 1000 - (2 steps + 65 s) = 933, over 1000 - 10 * 9 = 910: three stars
        TestSupport.idleUntil("score counted up", () -> "933".equals(text(panel, R.id.levelScore)));
        // getCreatedFromResId tells which drawable the rating background came from; star3 means
        // three stars.
        assertEquals(R.drawable.star3, shadowOf(panel.findViewById(R.id.ratingImage).getBackground()).getCreatedFromResId());

        // The save is checked only once level 2 is open. Then level 1 must hold 3 stars, a time
        // record of 65 and a steps record of 2.
        TestSupport.idleUntil("next level opened", () -> WorkWithDatabase.getNumStarsForLevels(game, 1)[1] == 5);
        assertEquals(3, WorkWithDatabase.getNumStarsForLevels(game, 1)[0]);
        assertEquals(65, WorkWithDatabase.getTimeRecordFromDatabase(game, 1, 1));
        assertEquals(2, recordSteps(game, 1, 1));

        // Next finishes the game and starts level 2 of the same type 1.
        panel.findViewById(R.id.nextLevelButton).performClick();
        assertTrue(game.isFinishing());
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("idOfLevel", 0));
        assertEquals(1, next.getIntExtra("idTypeOfLevel", 0));
        controller.destroy();
    }

    private static int recordSteps(Context context, int type, int level) {
        // Reads record_steps for one level straight from the levels table with bound arguments,
        // and closes the cursor and the helper before returning.
        DBHelper dbHelper = new DBHelper(context, false);
        Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "select record_steps from levels where id_of_type = ? and num_of_level = ?",
                new String[]{String.valueOf(type), String.valueOf(level)});
        c.moveToFirst();
        int steps = c.getInt(0);
        c.close();
        dbHelper.close();
        return steps;
    }
}
