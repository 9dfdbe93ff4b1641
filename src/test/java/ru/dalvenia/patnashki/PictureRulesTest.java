/*
 * Checks two WorkWithPictures routines on real Android graphics. getSolutionPicture decodes a
 * drawable by name at a requested size, and ComparisonBitmap cuts a bitmap into a SparseArray of
 * equal chips. Native graphics mode makes the decoded sizes and pixel colours real.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Decoding a level picture at a reduced size and cutting a picture into chips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureRulesTest {

    /**
     * The same value is passed as width and height, so only the reduction factor decides the
     * returned width.
     */
    private static int decodedWidth(int requestedSize) {
        Context context = RuntimeEnvironment.getApplication();
        return WorkWithPictures.getSolutionPicture(context.getPackageName(), context.getResources(),
                "poster_1", requestedSize, requestedSize).getWidth();
    }

    @Test
    public void aPictureIsReducedByTheLargestPowerOfTwoThatKeepsTheRequestedSize() {
        // poster_1 is 400 x 400
        assertEquals(100, decodedWidth(100));
        // 150 allows a factor of 2 (200 ≥ 150) but not 4 (100 < 150), so the width is 200. 500 is
        // larger than the picture, so it is decoded at its full 400.
        assertEquals(200, decodedWidth(150));
        assertEquals(400, decodedWidth(500));
    }

    @Test
    public void aPictureIsCutIntoSquareChipsRowByRow() {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // Colour i fills the 100-pixel square at column i % 3, row i / 3, giving three squares
            // across and two down in reading order.
            canvas.drawRect(i % 3 * 100, i / 3 * 100, i % 3 * 100 + 100, i / 3 * 100 + 100, paint);
        }

        // A 300x200 picture cut 3 by 2 gives 100x100 chips. Keys run 1..6 left to right, then top
        // to bottom, so key k must hold colors[k - 1] at its centre.
        SparseArray<Bitmap> chips = WorkWithPictures.ComparisonBitmap(300, 200, picture, 3, 2);
        assertEquals(6, chips.size());
        for (int key = 1; key <= 6; key++) {
            Bitmap chip = chips.get(key);
            assertEquals(100, chip.getWidth());
            assertEquals(100, chip.getHeight());
            assertEquals("chip " + key, colors[key - 1], chip.getPixel(50, 50));
        }
    }
}
