/*
 * Drives the gallery game through Robolectric, from the menu's gallery dialog to a played
 * GalleryGameActivity. setUp opens MenuActivity and clicks the gallery entry, which gives the
 * GalleryDialog that every test works on. pickImage answers the dialog's pick request with a
 * generated red-over-blue PNG served through the app's FileProvider. Tests then read the grid size
 * and frame from the dialog's GalleryLoadManager, or start GalleryGameActivity from the intent the
 * play button launches. DecodingMediaStore makes the picked file's real pixels reach the code
 * under test, and native graphics mode with the xhdpi qualifier gives real drawing at a fixed
 * density.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The gallery game: pick an image, size the grid, play it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GalleryTest.DecodingMediaStore.class, qualifiers = "xhdpi")
public class GalleryTest {
    /** Robolectric answers MediaStore.Images.Media.getBitmap with a blank 100x100 bitmap; decode the picture. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        /**
         * The class-level Config lists this shadow, so it replaces the static method in every test
         * here. The stream is closed by try-with-resources, and decodeStream returns null when the
         * data cannot be decoded.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Both fields are set afresh in setUp for each test. dialog is the menu's own GalleryDialog,
     * read from its field after the click that opens it.
     */
    private MenuActivity menu;
    private GalleryDialog dialog;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The click opens the dialog, so mGalleryDialog is read only after it.
        menu.findViewById(R.id.galleryButtonTextView).performClick();
        dialog = menu.mGalleryDialog;
        // Running the queued main-looper work lets the dialog finish showing and lay out before
        // tests press its buttons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture file that a gallery app would hand back: red above, blue below. */
    private Uri makeImage(int width, int height) throws IOException {
        // The whole bitmap starts red. The clip then limits drawColor to the rows from height / 2
        // down, so for 600x900 rows 0..449 stay red and rows 450..899 turn blue.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, height / 2, width, height);
        canvas.drawColor(Color.BLUE);
        // The file has to sit under cacheDir/images, a path the fileprovider authority must
        // expose, or getUriForFile throws IllegalArgumentException.
        File file = new File(new File(menu.getCacheDir(), "images"), "picked.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the pure red and blue survive
            // exactly for the pixel checks later.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return FileProvider.getUriForFile(menu, "ru.dalvenia.patnashki.fileprovider", file);
    }

    private SubsamplingScaleImageView imageView() {
        return dialog.findViewById(R.id.image_dialog_gallery);
    }

    /** Load image, the gallery answers with the picture; the pan view draws until it is ready. */
    private Uri pickImage(int width, int height) throws IOException {
        // The load button must start a pick activity for result. That request is taken back and
        // answered with the generated image's content URI, as a gallery app would answer.
        dialog.findViewById(R.id.load_image_dialog_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1112, pick.requestCode);
        Uri uri = makeImage(width, height);
        // receiveResult hands the answer back to the menu for the request it started, so the data
        // arrives with the request code asserted above.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        View decor = dialog.getWindow().getDecorView();
        // The spare bitmap only gives draw a canvas. The view is drawn on each poll because the
        // existing comment's pan view becomes ready by drawing, so isImageLoaded is checked after
        // each draw.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        TestSupport.idleUntil("picture shown", () -> {
            decor.draw(new Canvas(screen));
            return imageView().isImageLoaded();
        });
        // The extra 100 ms lets work posted after loading run, and one more draw settles the view
        // before callers read sizes or the frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        decor.draw(new Canvas(screen));
        return uri;
    }

    @Test
    public void aPickedPictureIsPlayedWonAndReplayed() throws IOException {
        // With no picture chosen, play only shows the gallery error toast.
        dialog.findViewById(R.id.play_game_dialog_gallery).performClick();
        assertEquals(menu.getString(R.string.gallery_error), ShadowToast.getTextOfLatestToast());

        Uri uri = pickImage(600, 900);
        dialog.findViewById(R.id.play_game_dialog_gallery).performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(GalleryGameActivity.class.getName(), play.getComponent().getClassName());

        ActivityController<GalleryGameActivity> controller = Robolectric.buildActivity(GalleryGameActivity.class, play).setup();
        GalleryGameActivity game = controller.get();
        // The cut chips are checked only once the surface exists and share is enabled, so the wait
        // polls both.
        TestSupport.idleUntil("chips cut", () -> game.gameSurf != null && game.mShareButton.isEnabled());
        // 4 x 5 grid cut from the middle of the picture: the red top and the blue bottom rows
        assertEquals(4, game.sizeX);
        assertEquals(5, game.sizeY);
        // Chip keys run row by row from 1 across 4 columns. Key 1 is in the top row and key 17
        // starts the fifth row (4 * 4 + 1), so their centres fall in the red and the blue halves
        // of the cut.
        Bitmap top = game.mGameImagies.getFishImages().get(1);
        Bitmap bottom = game.mGameImagies.getFishImages().get(17);
        assertEquals(Color.RED, top.getPixel(top.getWidth() / 2, top.getHeight() / 2));
        assertEquals(Color.BLUE, bottom.getPixel(bottom.getWidth() / 2, bottom.getHeight() / 2));

        // The classic field of 4 x 5 ends with 19 at [2][4] and the empty cell at [3][4]. Swapping
        // them leaves one slide to win, which tapping column 3, row 4 makes by moving 19 left.
        int[][] field = game.createClassicField();
        field[3][4] = 19;
        field[2][4] = 0;
        TestSupport.playFrom(game.gameSurf, field);
        TestSupport.tapCell(game.gameSurf, 3, 4);
        // Three seconds lets the win sequence run until the win dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(game.winDialog instanceof WinDialogGallery && game.winDialog.isShowing());
        View panel = game.winDialog.getWindow().getDecorView();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.image_custom_level_dialog_end_game).getVisibility());
        // A gallery game has no next level: the end panel shows the picture and hides the next
        // button.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.nextLevelButton).getVisibility());

        panel.findViewById(R.id.replayButton).performClick();
        Intent replay = shadowOf(game).getNextStartedActivity();
        assertEquals(GalleryGameActivity.class.getName(), replay.getComponent().getClassName());
        // Replay must carry the same picked URI and the same extras. The extras are compared
        // through Bundle.toString because Bundle has no value equality.
        assertEquals(uri.toString(), replay.getStringExtra("arguments_uri"));
        assertEquals(play.getExtras().toString(), replay.getExtras().toString());
        assertTrue(game.isFinishing());
        controller.destroy();
    }

    @Test
    public void gridSizeStaysWithinItsLimitsAndEachButtonStopsAtItsLimit() throws IOException {
        pickImage(600, 900);
        GalleryLoadManager manager = managerOf(dialog);
        View addX = dialog.findViewById(R.id.button_plus_horizontal_dialog_gallery);
        View removeX = dialog.findViewById(R.id.button_minus_horizontal_dialog_gallery);
        View addY = dialog.findViewById(R.id.button_plus_vertical_dialog_gallery);
        View removeY = dialog.findViewById(R.id.button_minus_vertical_dialog_gallery);
        // a 2:3 picture on four columns gives six rows, cut to X + 1
        assertEquals(4, manager.getXSize());
        assertEquals(5, manager.getYSize());

        // Four columns allow at most X + 1 = 5 rows, so this click changes nothing and disables
        // plus-Y. Minus-X is already off at 4, the lowest X.
        addY.performClick();
        assertEquals(5, manager.getYSize());
        assertFalse(addY.isEnabled());
        assertFalse(removeX.isEnabled());

        // X goes 4 → 5 → 6, and the third click is ignored at 6, which disables plus-X. The wider
        // grid enables plus-Y and minus-X again.
        addX.performClick();
        addX.performClick();
        addX.performClick();
        assertEquals(6, manager.getXSize());
        assertFalse(addX.isEnabled());
        assertTrue(addY.isEnabled() && removeX.isEnabled());

        // Six clicks from 5 rows go 5 → 4 → 3, and the rest are ignored, so Y never drops below 3.
        for (int i = 0; i < 6; i++) {
            removeY.performClick();
        }
        assertEquals(3, manager.getYSize());
        assertFalse(removeY.isEnabled());
        // X goes 6 → 5 → 4 and stops at 4; Y, now 3, does not hold it back.
        for (int i = 0; i < 3; i++) {
            removeX.performClick();
        }
        assertEquals(4, manager.getXSize());
        assertFalse(removeX.isEnabled());
    }

    @Test
    public void aWidePictureStillGetsTheFewestRows() throws IOException {
        // 16:9 on four columns would give two rows
        pickImage(1600, 900);
        // 1600x900 on 4 columns gives 4 * 900 / 1600 = 2.25 rows, which would round down to 2, but
        // Y is kept at its floor of 3.
        assertEquals(3, managerOf(dialog).getYSize());
    }

    @Test
    public void theFrameIsTheVisiblePartInFullSizePixels() throws IOException {
        pickImage(600, 900);
        SubsamplingScaleImageView view = imageView();
        // Scale 2 centred on source point (100, 300) of the loaded bitmap, which with a
        // 600-pixel-wide loaded bitmap is left of its middle.
        view.setScaleAndCenter(2f, new PointF(100, 300));
        View decor = dialog.getWindow().getDecorView();
        // One draw applies the pending scale and centre, so viewToSourceCoord and getFrame read
        // the zoomed state.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));

        // the picture was loaded at the view's width: full-size pixels are loaded ones times 600 / width
        float toFullSize = 600f / view.getSWidth();
        // The view's corners mapped into loaded-bitmap coordinates bound the visible part.
        // Multiplied by toFullSize they must match getFrame in the 600x900 picture's pixels, to
        // within half a pixel.
        PointF topLeft = view.viewToSourceCoord(0, 0);
        PointF bottomRight = view.viewToSourceCoord(view.getWidth(), view.getHeight());
        RectF frame = managerOf(dialog).getFrame();
        assertEquals(topLeft.x * toFullSize, frame.left, 0.5);
        assertEquals(topLeft.y * toFullSize, frame.top, 0.5);
        assertEquals(bottomRight.x * toFullSize, frame.right, 0.5);
        assertEquals(bottomRight.y * toFullSize, frame.bottom, 0.5);
        assertEquals("zoomed twice: half the width", 300, frame.width(), 0.5);
    }

    /**
     * Reads the private field by reflection, so renaming mGalleryLoadManager in GalleryDialog
     * breaks these tests at run time rather than at compile time.
     */
    private static GalleryLoadManager managerOf(GalleryDialog dialog) {
        return org.robolectric.util.ReflectionHelpers.getField(dialog, "mGalleryLoadManager");
    }
}
