/*
 * Tests the rules of play piece by piece: GameField's mixing and touch-to-cell mapping, slides on
 * the GameSurface of a started level, WinDialogBase's star thresholds, rating and time display,
 * and WorkWithDatabase's records. Fields are int[x][y] arrays with 0 for the empty cell, the
 * layout every helper and assertion here assumes. setUp resets the app before each test. The
 * win-dialog tests show a gallery win dialog on a bare Activity.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules that play rests on: mixing, touch cells, slides, rating, time and records. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    /**
     * A legal slide swaps the empty cell with a neighbour: it flips both the parity of the
     * permutation and the parity of the empty cell's distance from where it started.
     */
    private static void assertReachedByLegalSlides(int[][] start, int[][] mixed) {
        // Both fields are flattened in reading order (index y * columns + x), so cells compare as
        // plain indices.
        int columns = start.length;
        int rows = start[0].length;
        int[] from = new int[columns * rows];
        int[] to = new int[columns * rows];
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                from[y * columns + x] = start[x][y];
                to[y * columns + x] = mixed[x][y];
            }
        }
        // Maps each value to its index in start. This requires the values 0..cells-1 to appear
        // once each, or the index runs out of range or is overwritten.
        int[] positionInStart = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            positionInStart[from[i]] = i;
        }
        // permutation[i] is the start index of the value that now sits at index i.
        int[] permutation = new int[to.length];
        for (int i = 0; i < to.length; i++) {
            permutation[i] = positionInStart[to[i]];
        }
        // Cycle sort: each swap sends one element home, so the swap count has the permutation's
        // parity. For example, two values exchanged take one swap, which is odd.
        int swaps = 0;
        for (int i = 0; i < permutation.length; i++) {
            while (permutation[i] != i) {
                int j = permutation[i];
                permutation[i] = permutation[j];
                permutation[j] = j;
                swaps++;
            }
        }
        // distance is the Manhattan distance the empty cell moved. Each legal slide changes it by
        // one and adds one swap, so both parities must agree.
        int startEmpty = positionInStart[0];
        int mixedEmpty = java.util.stream.IntStream.range(0, to.length).filter(i -> to[i] == 0).findFirst().getAsInt();
        int distance = Math.abs(startEmpty % columns - mixedEmpty % columns) + Math.abs(startEmpty / columns - mixedEmpty / columns);
        assertEquals("solvable", distance % 2, swaps % 2);
    }

    @Test
    public void mixingMovesOnlyByLegalSlides() {
        // Target as [x][y]: 4 columns of 3 rows, holding 1..11 in reading order and the empty cell
        // at [3][2].
        int[][] target = {{1, 5, 9}, {2, 6, 10}, {3, 7, 11}, {4, 8, 0}};
        GameField gameField = new GameField(4, 3);
        // Called first so gameField knows where the empty cell starts. After mixing, giveEmptyX/Y
        // must point at the empty cell of the mixed field.
        gameField.searchEmptyCoordinate(target);
        // Copies are passed so target stays intact as the reference for the parity check, even if
        // mixField changes its argument in place.
        int[][] mixed = gameField.mixField(copy(target));
        assertReachedByLegalSlides(target, mixed);
        int[] empty = new GameField(4, 3).searchEmptyCoordinate(mixed);
        assertArrayEquals(empty, new int[]{gameField.giveEmptyX(), gameField.giveEmptyY()});

        // The three-argument form mixes from an explicitly given empty cell, and its result must
        // still be reachable from target.
        int[][] again = gameField.mixField(copy(mixed), empty[0], empty[1]);
        assertReachedByLegalSlides(target, again);
    }

    /**
     * A deep copy: each column is cloned, because cloning only the outer array would share the
     * columns.
     */
    private static int[][] copy(int[][] field) {
        int[][] copy = new int[field.length][];
        for (int i = 0; i < field.length; i++) {
            copy[i] = field[i].clone();
        }
        return copy;
    }

    @Test
    public void aTouchFallsInTheCellWhoseGridLineIsLeftOfIt() {
        GameField gameField = new GameField(4, 4);
        // Grid lines fall at 0, 100, 200, 300 for 4 cells over 400 pixels. A coordinate belongs to
        // the cell of the last line at or before it, so 99 → 0, 100 → 1 and 399 → 3.
        int[] grid = gameField.CreateFieldGrid(100, 400, 4);
        assertArrayEquals(new int[]{0, 100, 200, 300}, grid);
        assertEquals(0, gameField.getCoordinate(99, 4, grid));
        assertEquals(1, gameField.getCoordinate(100, 4, grid));
        assertEquals(3, gameField.getCoordinate(399, 4, grid));
    }

    @Test
    public void slidesGoInAllFourDirections() {
        ActivityController<GameActivity> controller = TestSupport.startLevel(1, 1, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
        GameSurface surface = controller.get().gameSurf;
        // 1 2 3 / 4 _ 5 / 7 8 6
        TestSupport.playFrom(surface, new int[][]{{1, 4, 7}, {2, 0, 8}, {3, 5, 6}});

        TestSupport.tapCell(surface, 0, 1); // 4 slides right
        assertArrayEquals(new int[][]{{1, 0, 7}, {2, 4, 8}, {3, 5, 6}}, surface.field);
        TestSupport.tapCell(surface, 0, 2); // 7 slides up
        assertArrayEquals(new int[][]{{1, 7, 0}, {2, 4, 8}, {3, 5, 6}}, surface.field);
        TestSupport.tapCell(surface, 0, 0); // 1 and 7 slide down
        assertArrayEquals(new int[][]{{0, 1, 7}, {2, 4, 8}, {3, 5, 6}}, surface.field);
        TestSupport.tapCell(surface, 2, 0); // 2 and 3 slide left
        assertArrayEquals(new int[][]{{2, 1, 7}, {3, 4, 8}, {0, 5, 6}}, surface.field);
        assertEquals(2, surface.emptyCellX);
        assertEquals(0, surface.emptyCellY);
        // Four taps give 4 steps although two of them moved two chips, so a step counts taps that
        // move, not chips.
        assertEquals(4, surface.numSteps);
        controller.destroy();
    }

    /**
     * WinDialogGallery serves as a concrete WinDialogBase. Showing it inflates the layout that
     * createTime writes to and findViewById reads.
     */
    private static WinDialogBase shownWinDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WinDialogBase dialog = new WinDialogGallery(activity, R.style.customDialog, Uri.EMPTY);
        dialog.show();
        return dialog;
    }

    @Test
    public void starsNeedAScoreAboveEachThreshold() {
        WinDialogBase dialog = shownWinDialog();
        int[] thresholds = {280, 561, 850};
        // A star needs a score strictly above its threshold: 280 gives none, 281 gives one, and
        // 850 gives only two.
        assertEquals(0, dialog.getStars(thresholds, 280));
        assertEquals(1, dialog.getStars(thresholds, 281));
        assertEquals(2, dialog.getStars(thresholds, 850));
        assertEquals(3, dialog.getStars(thresholds, 851));

        // 15 chips: thresholds 280, 561, 850 on 1000 less the game's score, never below 0
        assertArrayEquals(new int[]{851, 3}, dialog.CreateRating(15, 149));
        // 1000 - 150 = 850 equals the top threshold, so two stars. With 1200, 1000 - 1200 = -200
        // is clamped to 0, which gives no star.
        assertArrayEquals(new int[]{850, 2}, dialog.CreateRating(15, 150));
        assertArrayEquals(new int[]{0, 0}, dialog.CreateRating(15, 1200));
    }

    @Test
    public void timeIsShownAsHoursMinutesSecondsWithTheRecordStampOnlyForABetterTime() {
        WinDialogBase dialog = shownWinDialog();
        // 3725 s = 1 h 2 min 5 s. The stamp shows only for a time better than the stored one, so
        // 3725 against 3000 hides it.
        dialog.createTime(3725, 3000);
        assertEquals("Time: 01:02:05", ((TextView) dialog.findViewById(R.id.elapseTimeTextView)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.recordShtamp).getVisibility());

        WinDialogBase better = shownWinDialog();
        // 59 against 60 is better, so the stamp shows. A stored time of -1 shows the stamp as
        // well.
        better.createTime(59, 60);
        assertEquals("Time: 00:00:59", ((TextView) better.findViewById(R.id.elapseTimeTextView)).getText().toString());
        assertEquals(View.VISIBLE, better.findViewById(R.id.recordShtamp).getVisibility());

        WinDialogBase first = shownWinDialog();
        first.createTime(100, -1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.recordShtamp).getVisibility());
    }

    @Test
    public void recordsKeepOnlyTheBetterTimeAndSteps() {
        Context context = RuntimeEnvironment.getApplication();
        new DBHelper(context, true).close();
        // The arguments are steps then time, and each is kept separately at its lowest: time ends
        // at 60 from the second call, steps at 30 from the third.
        WorkWithDatabase.saveRecordsInDatabase(context, 1, 2, 40, 90);
        WorkWithDatabase.saveRecordsInDatabase(context, 1, 2, 50, 60);
        WorkWithDatabase.saveRecordsInDatabase(context, 1, 2, 30, 100);

        DBHelper dbHelper = new DBHelper(context, false);
        Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "select record_time, record_steps from levels where id_of_type = 1 and num_of_level = 2", null);
        assertTrue(c.moveToFirst());
        assertEquals(60, c.getInt(0));
        assertEquals(30, c.getInt(1));
        c.close();
        dbHelper.close();
    }
}
