/*
 * Builds the bitmaps and view sizes for a board of square, numbered tiles laid out in a sizeX by
 * sizeY grid. Drawable pictures are decoded in two passes. The first pass reads only the bounds,
 * and the second decodes with a power-of-two sample size from calculateInSampleSize. Tiles come
 * either from an SVG chip that is drawn once and then copied per number, or from cutting a
 * solution picture into grid cells. Both ways use getSizeOfChip for the tile edge.
 * correctSizeOfGameField sizes the board and its frame from screen metrics so the board keeps the
 * grid's aspect ratio.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileDescriptor;
import java.io.IOException;

import ru.dalvenia.swg.SVG;
import ru.dalvenia.swg.SVGParser;

public class WorkWithPictures {

    private static final String TAG = "WorkWithPictures";

    private WorkWithPictures(){
    }

    /**
     * Finds the drawable by name in the given package and decodes it scaled down toward the canvas
     * size. Sampling only divides by powers of two, so the bitmap can still be larger than the
     * canvas.
     */
    public static Bitmap getSolutionPicture(String packageName, Resources res, String path, int widthCanvas, int heightCanvas) {
        int resID = res.getIdentifier(path, "drawable", packageName);
        return decodeSampledBitmapFromResource(res, resID,
                widthCanvas, heightCanvas);
    }

    private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                          int reqWidth, int reqHeight) {
        // Намеренно установить в inJustDecodeBounds - значение true, чтобы байтовый массив изображения
        // не был загружен в памать а только его размеры
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // The sample size is computed from outWidth and outHeight, which only the bounds pass
        // fills in, so that pass must run first.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // This must be reset, or the second call would again fill only the sizes and return no
        // pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Используется для получения только размеров картинки без обращения к ней
     */
    public static Rect decodeSizeBitmapFromUri(Uri uri, Context context) {
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            // Grants this app's own package read access to the URI before the descriptor is
            // opened.
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor imageSource = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
            // memory is allocated.
            BitmapFactory.decodeFileDescriptor(imageSource, null, options);
            parcelFileDescriptor.close();
            return new Rect(0, 0, options.outWidth, options.outHeight);

        } catch (IOException e) {
            e.printStackTrace();
            // An IOException gives null instead of a Rect, so callers must handle a null result.
            return null;
        }
    }

    //вычисление коэффициента уменьшения изображения (степень двойки)
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Размеры изображения
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 2000x1000 image with 400x300 requested. At 1, 1000>=400 and 500>=300, so the
        // size becomes 2. At 2, 250<300, so it stops at 2, which decodes to 1000x500 and keeps
        // both sides at or above the request.
        if (height > reqHeight || width > reqWidth) {

            // Вычисление наибольшей степени 2^n чтобы ширина и высота были не меньше запрошенных
            while ((height / 2) / inSampleSize >= reqHeight
                    && (width / 2) / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        // Stays 1 when the image already fits within both requested sizes.
        return inSampleSize;
    }

    /**
     * Renders the R.raw.chip SVG once at the tile size, then copies that render for each number
     * and draws the number over the copy.
     */
    public static SparseArray<Bitmap> ComparisonBitmap(Context context, int widthCanvas, int heightCanvas, int sizeX, int sizeY) {
        SparseArray<Bitmap> fishImages = new SparseArray<>();
        int sizeFish = getSizeOfChip(sizeX, sizeY, widthCanvas, heightCanvas);
        SVG svg = SVGParser.getSVGFromResource(context.getResources(), R.raw.chip);
        Picture pictureHelp = svg.resizePicture(sizeFish, sizeFish);
        Bitmap picture = Bitmap.createBitmap(sizeFish, sizeFish, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        pictureHelp.draw(canvas);

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size is 65% of the tile edge and the outline is 2.5%, so a 100 px tile gets 65 px
        // text with a 2.5 px stroke.
        paintText.setTextSize((float) (sizeFish * 0.65));
        paintText.setColor(ContextCompat.getColor(context, R.color.color_of_chip_center));
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTypeface(CustomApplication.getTypefaceForChips(context));

        Paint paintStrokeOfText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStrokeOfText.setColor(ContextCompat.getColor(context, R.color.color_of_chip_edges));
        paintStrokeOfText.setStyle(Paint.Style.STROKE);
        paintStrokeOfText.setTextAlign(Paint.Align.CENTER);
        paintStrokeOfText.setTypeface(CustomApplication.getTypefaceForChips(context));
        paintStrokeOfText.setTextSize((float) (sizeFish * 0.65));
        paintStrokeOfText.setStrokeWidth((float) (sizeFish * 0.025));

        // Numbers run from 1 to sizeX*sizeY-1, so one grid cell has no chip. For example, a 4x4
        // grid yields 15 chips keyed 1 to 15.
        for (int numFish = 1; numFish < sizeX * sizeY; numFish++) {
            Bitmap chipBitmap = Bitmap.createBitmap(picture);
            Canvas canvas1 = new Canvas(chipBitmap);
            String numForChip = String.valueOf(numFish);
            Rect bounds = new Rect();
            paintText.getTextBounds(numForChip, 0, numForChip.length(), bounds);
            float x = sizeFish / 2f;
            // Moves the baseline so the text's bounding box is centred vertically: half the box
            // height below the centre, minus bounds.bottom, which is how far the glyphs reach
            // below the baseline.
            float y = sizeFish / 2f + bounds.height() / 2f - bounds.bottom;
            canvas1.drawText(numForChip, x, y, paintText);
            // The outline is drawn after the fill at the same position and size, so the stroke
            // sits on top of the glyph edges.
            canvas1.drawText(numForChip, x, y, paintStrokeOfText);
            fishImages.put(numFish, chipBitmap);
        }
        picture.recycle();
        return fishImages;
    }


    /**
     * Cuts the solution picture into sizeX*sizeY square tiles, keyed from 1 in row-major order
     * starting at the top left, so every cell gets a tile.
     */
    public static SparseArray<Bitmap> ComparisonBitmap(int widthCanvas, int heightCanvas, Bitmap solutionPicture, int sizeX, int sizeY) {
        SparseArray<Bitmap> fishImages = new SparseArray<>();
        int sizeFish = getSizeOfChip(sizeX, sizeY, widthCanvas, heightCanvas);
        int numFish = 1;
        int coordX, coordY = 0;
        Matrix matrix = new Matrix();
        // A unit scale, so each tile is copied at its pixel size.
        matrix.postScale(1f, 1f);

        for (int i = 0; i < sizeY; i++) {
            coordX = 0;
            for (int j = 0; j < sizeX; j++) {
                // Each tile rectangle must lie inside solutionPicture, otherwise createBitmap
                // throws IllegalArgumentException.
                Bitmap pictureChip = Bitmap.createBitmap(solutionPicture,
                        coordX, coordY, sizeFish, sizeFish, matrix, true);
                fishImages.put(numFish++, pictureChip);
                // Steps by the canvas width over the column count; a 400 px width with sizeX 4
                // steps 100 px.
                coordX += widthCanvas / sizeX;
            }
            coordY += heightCanvas / sizeY;
        }
        return fishImages;
    }

    private static int getSizeOfChip(int sizeX, int sizeY, int widthCanvas, int heightCanvas) {
        int sizeFish;
        // The larger grid dimension decides the edge, and equal sizes use the height. On a 400x600
        // canvas a 4x3 grid gives 100, while 3x4 gives 150.
        if (sizeX > sizeY) sizeFish = widthCanvas / sizeX;
        else sizeFish = heightCanvas / sizeY;
        return sizeFish;
    }

    public static void correctSizeOfGameField(RelativeLayout surfLayout,
                                              RelativeLayout boxLayout, Context context,
                                              int sizeX, int sizeY) {
        int newHeightSurf, newWidthSurf, newHeightBox, newWidthBox;
        //отступы для surfaceView
        Resources res = context.getResources();
        int marginsForBox = res.getDimensionPixelSize(R.dimen.margins_for_box);
        int paddingForBox = res.getDimensionPixelOffset(R.dimen.margins_between_surf_and_box);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        // Определяем верхний отступ для bx - высота(иконка сетки) + минимальный отступ от верхнего края экрана
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.mesh, dimensions);
        int heightOfTopElement = dimensions.outHeight;
        // The top offset is the natural pixel height of the mesh drawable plus the margin from the
        // screen edge.
        int topMarginsForBox = heightOfTopElement +
                res.getDimensionPixelSize(R.dimen.margins_for_game_from_edges_of_screen);
        // Three top offsets are taken off the screen height to get the board's maximum height.
        int maxHeight = screenHeight - topMarginsForBox * 3;
        int maxWidth = metrics.widthPixels - marginsForBox;
        Log.d(TAG, "screenWidth " + metrics.widthPixels);
        newHeightSurf = maxHeight;
        // Derives the width from the height to keep the grid ratio. For example, maxHeight 1200
        // with a 4x5 grid gives 960.
        newWidthSurf = Math.round((float)maxHeight * sizeX / sizeY);
        if (newWidthSurf > maxWidth) {
            // If the board is too wide, the width is clamped and the height scaled by the same
            // factor. For example, maxWidth 800 with width 960 and height 1200 gives a height of
            // 1000.
            newHeightSurf = (maxWidth * maxHeight)/newWidthSurf;
            newWidthSurf = maxWidth;
        }
        Log.d(TAG, "newHeightSurf " + newHeightSurf);
        RelativeLayout.LayoutParams surfLayoutParams = new  RelativeLayout.LayoutParams(newWidthSurf, newHeightSurf);
        surfLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfLayout.setLayoutParams(surfLayoutParams);
        //============================================обрамление============================
        newHeightBox = newHeightSurf + paddingForBox;
        newWidthBox = newWidthSurf + paddingForBox;
        RelativeLayout.LayoutParams boxLayoutParams = new  RelativeLayout.LayoutParams(newWidthBox, newHeightBox);
        boxLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        boxLayout.setLayoutParams(boxLayoutParams);
    }

    /**
     * Replaces any existing layout params with exactly the frame size and returns the same view it
     * was given.
     */
    public static ImageView correctSizeOfAnswerImage(int widthFrame, int heightFrame, ImageView answerImageView) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthFrame, heightFrame);
        answerImageView.setLayoutParams(layoutParams);
        return answerImageView;
    }



}
