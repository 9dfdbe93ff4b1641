/*
 * Draws a 4 by 4 board of numbered chip bitmaps on a SurfaceView for the rules screen and animates
 * chips sliding into the empty cell. The board starts as a copy of FIELD_FOR_RULES. moveChip
 * shifts part of a row or column toward the empty cell through calculateNewField and sets a pixel
 * offset, which canvasDraw shrinks frame by frame on the DrawThread. surfaceCreated must run
 * FirstCreate first, because it builds the grid, the chip bitmaps and the solved-board picture
 * that drawing needs; only then does it start the thread and hand the picture to RulesActivity.
 * One static monitor guards the board and the animation state, which the drawing thread shares
 * with callers of moveChip and setBaseField.
 */
package ru.dalvenia.patnashki;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.TextView;

@SuppressWarnings("DefaultFileTemplate")
public class RulesSurface extends GameSurface implements SurfaceHolder.Callback{

    /**
     * Static, so every RulesSurface instance shares the same lock.
     */
    private static final Object monitor = new Object();

    private DrawThread drawThread;

    SparseArray<Bitmap> fishImages;

    String packageName;

    /*
    * stepGrid - это размер клетки в пикселях
    * speed - это количество пикселей за один кадр
    * */
    int[] GridX;
    int[] GridY;
    int stepGrid = 0;

    /**
     * stepForAnim is the remaining pixel offset of the moving chips from their new cells, and
     * speedForAnim is subtracted from it each frame. The four borders span the old empty cell and
     * the touched cell, and only chips inside that rectangle are drawn with the offset.
     */
    int stepForAnimX=0;
    int stepForAnimY=0;
    int speedForAnimX=0;
    int speedForAnimY=0;
    int XAnimDownBorder=0;
    int XAnimUpBorder=0;
    int YAnimDownBorder=0;
    int YAnimUpBorder=0;

    int numSteps=0;
    TextView numStepsTextView;
    Context activityContext;
    long speedAnimation;
    Bitmap solutionPicture;
    int boxColor;

    @SuppressWarnings("FieldCanBeLocal")
    int sizeFieldX;
    @SuppressWarnings("FieldCanBeLocal")
    int sizeFieldY;

    /**
     * The empty cell of field is kept as column x and row y, and the board is indexed field[x][y].
     */
    int emptyCellX;
    int emptyCellY;

    /**
     * The solved layout used only for the answer picture; its empty cell is found once in the
     * constructor.
     */
    int[][] idealField;

    int emptyCellXOfIdealField;
    int emptyCellYOfIdealField;

    int[][] field;
    GameField mGameField;

    public RulesSurface(final Context context) {
        super(context);
        this.activityContext=context;
        packageName=context.getPackageName();

        getHolder().addCallback(this);

        idealField= PreferencesOfApplication.IDEAL_FIELD_FOR_RULES;

        // sizeFieldX is the number of inner arrays and sizeFieldY the length of one of them, which
        // matches field[x][y] indexing.
        sizeFieldX=idealField.length;
        sizeFieldY=idealField[1].length;

        mGameField=new GameField(sizeFieldX,sizeFieldY);

        int[] coordinateOfEmptyCell=mGameField.searchEmptyCoordinate(idealField);
        emptyCellXOfIdealField=coordinateOfEmptyCell[0];
        emptyCellYOfIdealField=coordinateOfEmptyCell[1];

        // The text view must be found before setBaseField, which writes the step count into it.
        numStepsTextView=(TextView)((Activity)context).findViewById(R.id.numStepsTextView);

        setBaseField();

        boxColor=ContextCompat.getColor(context,R.color.boxColor);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first frame is drawn here, before the DrawThread exists, so the grid and bitmaps
        // from FirstCreate are ready when the thread starts drawing.
        Canvas canvas = holder.lockCanvas();
        FirstCreate(canvas);
        holder.unlockCanvasAndPost(canvas);
        drawThread = new DrawThread(this, PreferencesOfApplication.DRAW_SLEEP_TIME);
        drawThread.start();
        ((RulesActivity) activityContext).setSolutionImage(solutionPicture);
    }

    void FirstCreate(Canvas canvas) {
        int canvasX = canvas.getWidth();
        int canvasY = canvas.getHeight();

        // Cells are square and sized from the width only; for example, an 800 pixel wide canvas
        // with 4 columns gives stepGrid 200 for both axes.
        stepGrid = canvasX / sizeFieldX;

        GridX = mGameField.CreateFieldGrid(stepGrid, canvasX, sizeFieldX);
        GridY = mGameField.CreateFieldGrid(stepGrid, canvasY, sizeFieldY);
        fishImages=new SparseArray<>();

        // With SPEED_ANIM_PER_PIXEL at 1 this equals stepGrid; moveChip divides it by
        // DRAW_SLEEP_TIME to get the number of frames per move.
        speedAnimation=stepGrid * PreferencesOfApplication.SPEED_ANIM_PER_PIXEL;

        fishImages=WorkWithPictures.ComparisonBitmap(activityContext, canvasX, canvasY, sizeFieldX, sizeFieldY);
        // Must come after the bitmaps and grid are built, because the solution picture is drawn
        // from them.
        solutionPicture=getSolutionForNumChips(canvasX,canvasY);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only interrupts the thread and does not wait for it to end.
        drawThread.interrupt();
    }

    @Override
    protected void canvasDraw(Canvas canvas) {
        synchronized (monitor) {
            // The test (remaining minus speed) times remaining is above zero while one more step
            // keeps the offset on the same side of zero; otherwise the offset snaps to 0. With
            // stepGrid 200 and speed 25, the offset goes 175, 150 … 25, then 0. The first drawn
            // frame is already one step in, because the offset shrinks before drawing; an idle
            // offset of 0 gives 0 and stays put.
            int helpInSignX=stepForAnimX;
            int helpInSignY=stepForAnimY;

            if ((helpInSignX-speedForAnimX)*helpInSignX>0){
                stepForAnimX-=speedForAnimX;
            } else {
                stepForAnimX=0;
            }

            if ((helpInSignY-speedForAnimY)*helpInSignY>0){
                stepForAnimY-=speedForAnimY;
            } else {
                stepForAnimY=0;
            }

            if (canvas != null) {
                canvas.drawColor(boxColor);
                int keyForImage;

                // i is the row and j the column, so the lookup is field[j][i]; the empty cell is
                // skipped, and chips inside the animation rectangle are drawn shifted back by the
                // remaining offset.
                for (int i = 0; i < sizeFieldY; i++){
                    for (int j = 0; j < sizeFieldX; j++) {
                        if (!(i == emptyCellY && j == emptyCellX)) {
                            if ((i<=Math.max(YAnimDownBorder,YAnimUpBorder))&&(i>=Math.min(YAnimDownBorder,YAnimUpBorder))&&
                                    (j<=Math.max(XAnimDownBorder,XAnimUpBorder))&&(j>=Math.min(XAnimDownBorder,XAnimUpBorder))){
                                keyForImage=field[j][i];
                                canvas.drawBitmap(fishImages.get(keyForImage), GridX[j]-stepForAnimX, GridY[i]-stepForAnimY, null);
                            } else {
                                keyForImage=field[j][i];
                                canvas.drawBitmap(fishImages.get(keyForImage), GridX[j], GridY[i], null);
                            }
                        }
                    }
                }
            }
        }
    }

    public void moveChip(int indexX,int indexY,boolean fastAnim){
        synchronized (monitor) {
            // The borders are taken before calculateNewField moves the empty cell, so the
            // rectangle covers every chip that slides in this move.
            XAnimDownBorder = emptyCellX;
            XAnimUpBorder = indexX;
            YAnimDownBorder = emptyCellY;
            YAnimUpBorder = indexY;
            // The cast applies to speedAnimation alone, and the division is an integer frame
            // count: for stepGrid 200 it is 200 / 25 = 8 frames, so speedForAnim becomes 200 / 8 =
            // 25 pixels per frame.
            int speed = (int) speedAnimation / PreferencesOfApplication.DRAW_SLEEP_TIME;

            // A move needs the touched cell in the empty cell's column or row but not on the empty
            // cell itself; any other index does nothing and plays no sound.
            if ((indexX == emptyCellX) && (indexY != emptyCellY)) {
                ((RulesActivity) activityContext).moveSoundStart();
                // With fastAnim the offset is left unchanged, so the chips jump to their new cells
                // on the next frame.
                if (!fastAnim) {
                    int sign;
                    // The sign is positive when the empty cell lies further along the axis than
                    // the touched cell, so the chips move in the positive direction and start
                    // drawn one cell back.
                    if (emptyCellY>indexY){
                        sign=1;
                    }else {
                        sign=-1;
                    }
                    stepForAnimY=stepGrid*sign;
                    speedForAnimY=(stepGrid*sign)/speed;
                }
                calculateNewField(indexX, indexY);
            } else if ((indexY == emptyCellY) && (indexX != emptyCellX)) {
                ((RulesActivity) activityContext).moveSoundStart();
                if (!fastAnim) {
                    int sign;
                    if (emptyCellX>indexX){
                        sign=1;
                    }else {
                        sign=-1;
                    }
                    stepForAnimX=stepGrid*sign;
                    speedForAnimX=(stepGrid*sign)/speed;
                }
                calculateNewField(indexX, indexY);
            }
        }
    }

    private Bitmap getSolutionForNumChips(int sizeX,int sizeY){
        // Renders the solved board off screen into a new bitmap and skips the ideal board's empty
        // cell; it needs GridX, GridY and fishImages from FirstCreate.
        Bitmap bmScreen = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmScreen);
        int keyForImage;

        Log.d("Rat",emptyCellX + " " + emptyCellY + " EMPTY");
        canvas.drawColor(boxColor);

        for (int i = 0; i < sizeFieldY; i++){
            for (int j = 0; j < sizeFieldX; j++){
                Log.d("Rat", i + " " + j);
                if (!((i == emptyCellYOfIdealField)&&(j == emptyCellXOfIdealField))){
                    keyForImage=idealField[j][i];
                    canvas.drawBitmap(fishImages.get(keyForImage), GridX[j], GridY[i], null);
                }
            }
        }
        return bmScreen;
    }

    @Override
    protected void calculateNewField(int indexX, int indexY) {
        // XOR accepts a cell that shares exactly one coordinate with the empty cell. Only one of
        // the four loops runs, and it shifts each chip one cell toward the empty cell. Example:
        // with the empty cell at x 2 and a touch at x 0 in the same row, field[2] takes field[1],
        // field[1] takes field[0], and then the touched cell gets 0 and becomes the empty cell.
        if ((indexX == emptyCellX) ^ (indexY == emptyCellY)) {
            //Перемещение пустыx клеточек
            numSteps++;
            // Each accepted move counts as one step, however many chips it shifts.
            numStepsTextView.setText(String.valueOf(numSteps));
            for (int indexTR = emptyCellX; indexTR > indexX; indexTR--){
                field[indexTR][indexY] = field[indexTR - 1][indexY];
            }
            for (int indexTR = emptyCellX; indexTR < indexX; indexTR++){
                field[indexTR][indexY] = field[indexTR + 1][indexY];
            }
            for (int indexD = emptyCellY; indexD > indexY; indexD--){
                field[indexX][indexD] = field[indexX][indexD - 1];
            }
            for (int indexU = emptyCellY; indexU < indexY; indexU++){
                field[indexX][indexU] = field[indexX][indexU + 1];
            }
            field[indexX][indexY] = 0;
            emptyCellX = indexX;
            emptyCellY = indexY;
        }
    }

    public void setBaseField() {
        synchronized (monitor) {
            // Builds a fresh copy, so moves never change the shared FIELD_FOR_RULES constant;
            // calling this again resets the board, the empty cell and the step count.
            field=new int[sizeFieldX][sizeFieldY];
            for (int x = 0; x < sizeFieldX; ++x) {
                for (int y = 0; y < sizeFieldY; ++y) {
                    field[x][y] = PreferencesOfApplication.FIELD_FOR_RULES[x][y];
                }
            }

            int[] coordinateOfEmptyCell=mGameField.searchEmptyCoordinate(field);
            emptyCellX=coordinateOfEmptyCell[0];
            emptyCellY=coordinateOfEmptyCell[1];

            numSteps = 0;
            numStepsTextView.setText(String.valueOf(numSteps));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches are consumed and ignored, so chips on this board move only through moveChip.
        return true;
    }
}
