/*
 * Plays through level choice the way a player clicks: the menu's game button opens the type
 * dialog, a type opens the level dialog, and a level starts GameActivity. The test then builds
 * that activity from the recorded intent and waits until its pictures are ready. The tests check
 * the field and chip images of a number level and of a picture level, a game tap that comes before
 * the types finish loading, and paging once a fourth type is added to the database.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Choosing a level from the menu and the game coming up for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseLevelTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    /** Game, a type, a level: the game starts for that level, as a player clicks through. */
    static GameActivity chooseLevel(MenuActivity menu, int type, int level) {
        // A tap before loading ends opens no dialog at once, as the second test shows, so the
        // helper waits first.
        TestSupport.idleUntil("types loaded", () -> menu.chooseLevelTypeAlertDialog.isLoaded());
        menu.findViewById(R.id.gameButtonTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog typeDialog = ShadowDialog.getLatestDialog();
        assertTrue(typeDialog instanceof ChooseLevelTypeAlertDialog && typeDialog.isShowing());
        // Type and level buttons carry their number as view id, so findViewById(type) finds the
        // button of that type.
        typeDialog.findViewById(type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog levelDialog = ShadowDialog.getLatestDialog();
        assertTrue(levelDialog instanceof ChooseLevelAlertDialog && levelDialog.isShowing());
        levelDialog.findViewById(level).performClick();

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // An existing surface and an enabled share button together mark the level's images as
        // loaded.
        TestSupport.idleUntil("level pictures ready", () -> game.gameSurf != null && game.mShareButton.isEnabled());
        return game;
    }

    @Test
    public void playerStartsANumberLevelAndAPictureLevel() {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();

        GameActivity numbers = chooseLevel(menu.get(), 1, 1);
        assertEquals(1, numbers.idTypeOfLevel);
        assertEquals(1, numbers.idOfLevel);
        // Right after start, the field holds 1 to 8 with the empty cell 0 last, and the first
        // index walks 1, 2, 3.
        assertArrayEquals(new int[][]{{1, 4, 7}, {2, 5, 8}, {3, 6, 0}}, numbers.fieldForGame);
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.recordChronometer).getVisibility());
        // A 3x3 number board has 8 chips, one for each non-empty cell; the poster below has 9
        // images.
        assertEquals(8, numbers.mGameImagies.getFishImages().size());
        Bitmap chip = numbers.mGameImagies.getFishImages().get(1);
        // Near the top middle, the chip shows its fill colour, and the text colour appearing
        // anywhere on it marks the number.
        assertEquals(Color.parseColor("#B71C1C"), chip.getPixel(chip.getWidth() / 2, chip.getHeight() / 10));
        assertTrue("the number is written on the chip", countPixels(chip, Color.parseColor("#FFF8E1")) > 0);

        numbers.findViewById(R.id.pauseButton).performClick();
        // The pause button brings up the menu fragment, whose information button opens the level's
        // info dialog.
        numbers.menuFragment.getView().findViewById(R.id.informationButton).performClick();
        Dialog information = ShadowDialog.getLatestDialog();
        assertEquals("Numbers 3x3.\nPut the chips in order.",
                ((TextView) information.findViewById(R.id.infoTextView)).getText().toString());

        // The menu goes through pause and resume, as it would after returning from a game.
        menu.pause().resume();
        GameActivity poster = chooseLevel(menu.get(), 2, 1);
        assertEquals(2, poster.idTypeOfLevel);
        assertEquals(9, poster.mGameImagies.getFishImages().size());
        Bitmap corner = poster.mGameImagies.getFishImages().get(1);
        Bitmap middle = poster.mGameImagies.getFishImages().get(5);
        // The corner chip's edge and the middle chip's centre show the poster's colours.
        assertEquals(Color.parseColor("#FFEB3B"), corner.getPixel(2, 2));
        assertEquals(Color.parseColor("#D32F2F"), middle.getPixel(middle.getWidth() / 2, middle.getHeight() / 2));
    }

    @Test
    public void gameTappedWhileTheTypesLoadOpensThemOnceLoaded() {
        // The loader thread waits at its database open while the list of open databases is held.
        Object openDatabases = ReflectionHelpers.getStaticField(SQLiteDatabase.class, "sActiveDatabases");
        MenuActivity menu;
        // While the lock is held, the tap finds the types unloaded, so no dialog shows.
        synchronized (openDatabases) {
            menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            menu.findViewById(R.id.gameButtonTextView).performClick();
            assertFalse(menu.chooseLevelTypeAlertDialog.isShowing());
        }
        ChooseLevelTypeAlertDialog typeDialog = menu.chooseLevelTypeAlertDialog;
        // After release, the dialog opens by itself once the types load, and a button with id 3
        // shows that the type buttons are in it.
        TestSupport.idleUntil("types shown", () -> typeDialog.isShowing() && typeDialog.findViewById(3) != null);
    }

    @Test
    public void aFourthTypeOpensOnASecondPage() {
        Context context = RuntimeEnvironment.getApplication();
        new DBHelper(context, true).close();
        DBHelper dbHelper = new DBHelper(context, false);
        ContentValues type = new ContentValues();
        type.put("name_of_type", "type_numbers");
        type.put("name_of_image", "type_numbers");
        // The fourth type row reuses the numbers type's name and image.
        dbHelper.getWritableDatabase().insert("types_of_levels", null, type);
        dbHelper.close();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TestSupport.idleUntil("types loaded", () -> menu.chooseLevelTypeAlertDialog.isLoaded());

        menu.findViewById(R.id.gameButtonTextView).performClick();
        Dialog typeDialog = ShadowDialog.getLatestDialog();
        ViewPager pager = typeDialog.findViewById(R.id.pager);
        // Four types fill two pages, and types 3 and 4 end up on different pages.
        assertEquals(2, pager.getAdapter().getCount());
        // Passing false jumps without smooth scrolling, and the idle settles the page change.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertNotSame(typeDialog.findViewById(3).getParent(), typeDialog.findViewById(4).getParent());
    }

    private static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only pixels exactly equal to the colour count.
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }
}
