/*
 * Checks the level rules that rest on Utils and the app's SQLite data: which level is the last
 * open one, how WorkWithDatabase turns a stored field into a [column][row] array, and how saving a
 * rating changes stored stars. setUp resets the app and opens and closes DBHelper with true, so
 * each test starts from the database DBHelper builds for that argument.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that choosing a level rests on: open levels, the field's columns, saved stars. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
        new DBHelper(context, true).close();
    }

    @Test
    public void lastOpenLevelIsTheLastOneNotClosed() {
        // The expected values fit a value of 4 marking a closed level and a 1-based result. Index
        // 2 is the last entry that is not 4, giving 3, and an array that is all 4 gives 0.
        assertEquals(3, Utils.getLastOpenLevel(new int[]{3, 0, 5, 4, 4}));
        assertEquals(0, Utils.getLastOpenLevel(new int[]{4, 4}));
    }

    @Test
    public void fieldIsReadWithHightAsColumnsInReadingOrder() {
        DBHelper dbHelper = new DBHelper(context, false);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // field 2: width 3 (rows), hight 4 (columns), "1,2,...,11,0"
        int[][] field = WorkWithDatabase.selectFieldById(db, 2);
        dbHelper.close();
        // Values go across first: the value at reading position p lands in field[p % 4][p / 4].
        // For example, 5 at position 4 goes to field[0][1] and 0 at position 11 to field[3][2].
        assertArrayEquals(new int[][]{{1, 5, 9}, {2, 6, 10}, {3, 7, 11}, {4, 8, 0}}, field);
    }

    @Test
    public void savedRatingOpensTheNextLevelAndKeepsTheBetterOne() {
        // Saving 0 stars for level 1 of type 1 still opens level 2, whose entry turns from 4 to 5,
        // while level 3 stays at 4.
        WorkWithDatabase.SaveRatingForLevelsInBase(context, 1, 1, 0, 10);
        assertArrayEquals(new int[]{0, 5, 4}, firstStars(3));

        // A lower rating saved later (1 after 2) does not replace the higher one.
        WorkWithDatabase.SaveRatingForLevelsInBase(context, 1, 1, 2, 10);
        WorkWithDatabase.SaveRatingForLevelsInBase(context, 1, 1, 1, 10);
        assertArrayEquals(new int[]{2, 5, 4}, firstStars(3));

        // Rating level 2 with 3 stars stores those stars and opens level 3 (4 → 5).
        WorkWithDatabase.SaveRatingForLevelsInBase(context, 1, 2, 3, 10);
        assertArrayEquals(new int[]{2, 3, 5}, firstStars(3));

        // the last level of a type opens nothing in the next type
        WorkWithDatabase.SaveRatingForLevelsInBase(context, 2, 3, 1, 3);
        // Type 3's first two entries stay at 5 and 4 after the save in type 2.
        assertEquals(5, WorkWithDatabase.getNumStarsForLevels(context, 3)[0]);
        assertEquals(4, WorkWithDatabase.getNumStarsForLevels(context, 3)[1]);
    }

    /**
     * Copies the first count entries so assertArrayEquals compares only those.
     */
    private int[] firstStars(int count) {
        int[] stars = WorkWithDatabase.getNumStarsForLevels(context, 1);
        int[] first = new int[count];
        System.arraycopy(stars, 0, first, 0, count);
        return first;
    }
}
