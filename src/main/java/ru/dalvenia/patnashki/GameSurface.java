package ru.dalvenia.patnashki;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

/**
 * SurfaceView that draws the puzzle field from a separate DrawThread. Touch handling on the UI
 * thread and drawing share the field, the empty cell and the animation offsets, guarded by
 * monitor.
 */
public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "GameSurface";
    /**
     * Static, so all instances share one lock. canvasDraw calls notifyAll on it to wake finishGame
     * once the last move has finished animating.
     */
    private static final Object monitor = new Object();
    private boolean mIsFirstStart = true;
    private DrawThread drawThread;

    /*Число, на которое делится расстояние между клетками поля*/
    private static final int DENOMINATOR_FOR_ANIMATION_SPEED = 4;

    Context activityContext;
    //Сетка рисунка
    int[] GridX;
    int[] GridY;
    /* stepGrid  ШАГ СЕТКИ между ячейками в поле , используется для вычисления размеров ячеек при рисовании их, a
    stepForAnimX,Y)   смещение, на которое надо сдвинуть рисунок при анимации. Каждый кадр уменьшается на
    speedForAnimX,Y, пока не станет '0'
    */
    int stepGrid = 0;
    int stepForAnimX = 0;
    int stepForAnimY = 0;
    int speedForAnimX = 0;
    int speedForAnimY = 0;

    //границы анимации для координат X,Y
    int XAnimDownBorder = 0;
    int XAnimUpBorder = 0;
    int YAnimDownBorder = 0;
    int YAnimUpBorder = 0;

    //сколько сделано ходов
    int numSteps = 0;

    int sizeFieldX;
    int sizeFieldY;
    ///массив поля играющего
    int[][] field;
    /*массив эталонного поля с правильным расположением элементов*/
    int[][] idealField;
    /*массив поля с классическим расположением элементов*/
    int[][] mClassicField;
    boolean mIsClassicField = true;
    /*блокировка поля для дальнейшего действия (в целях анимации)*/
    boolean blockField = false;

    //координаты пустой ячейки
    int emptyCellX;
    int emptyCellY;

    /*обьект с помощью которого ведется работа с полем*/
    GameField mGameField;
    private GameImagies mGameImagies;

    //контрол с количеством ходов
    TextView numStepsTextView;

    //таймер
    Chronometer chronometer;
    //флаг для ускорения анимации
    boolean fastSpeed;

    public GameSurface(Context context) {
        super(context);
    }

    /**
     * The context is cast to Activity here and to BaseGameActivity elsewhere, so it must be one.
     * idealField[1] is read for the column length, so at least two columns are required.
     */
    public GameSurface(Context context, int[][] fieldForGame, GameField gameField, GameImagies gameImagies) {
        super(context);
        mGameImagies = gameImagies;
        activityContext = context;
        idealField = fieldForGame;
        mGameField = gameField;
        sizeFieldX = idealField.length;
        sizeFieldY = idealField[1].length;
        // field is a row-by-row copy, so mixing never changes idealField, which the win check
        // compares against.
        field = new int[sizeFieldX][sizeFieldY];
        for (int i = 0; i < sizeFieldX; i++) {
            System.arraycopy(idealField[i], 0, field[i], 0, sizeFieldY);
        }
        Log.d(TAG, field[0][0] + " " + field[1][0] + " " + field[0][1]);
        // If the target layout is not in ascending reading order, a classic layout is built as
        // well, so the player can be told when they reach it instead.
        mIsClassicField = checkIsFieldClassic(field, sizeFieldX, sizeFieldY);
        if (!mIsClassicField) {
            mClassicField = createClassicField(sizeFieldX, sizeFieldY);
        }
        mGameField.searchEmptyCoordinate(field);
        //перемешиваем поле
        field = mGameField.mixField(field);
        Log.d(TAG, field[0][0] + " " + field[1][0] + " " + field[0][1]);
        //получаем от поля координаты пустой ячейки по Х и У, чтобы можно было с ним работать далее
        emptyCellX = mGameField.giveEmptyX();
        emptyCellY = mGameField.giveEmptyY();

        SingletonSharedPreferences singletonSharedPreferences = SingletonSharedPreferences.get(activityContext);
        fastSpeed = singletonSharedPreferences.isFastSpeed();
        getHolder().addCallback(this);
        numStepsTextView = (TextView) ((Activity) context).findViewById(R.id.numStepsTextView);
        chronometer = (Chronometer) ((Activity) context).findViewById(R.id.chronometer);
    }

    public void setFastSpeed(boolean fastSpeed) {
        synchronized (monitor) {
            this.fastSpeed = fastSpeed;
        }
    }

    public void blockField(boolean block) {
        synchronized (monitor) {
            blockField = block;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceCreated can fire again when the surface is recreated. The grid and the draw
        // thread are set up only on the first call.
        if (mIsFirstStart) {
            FirstCreate(holder);
            startDraw();
            mIsFirstStart = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


    }

    private void startDraw() {
        setBackgroundColor(Color.TRANSPARENT);
        drawThread = new DrawThread(this, PreferencesOfApplication.DRAW_SLEEP_TIME);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Only ACTION_DOWN is handled. A tap moves tiles only when it shares exactly one coordinate
     * with the empty cell. Returns true so later events of the gesture keep coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int indexX = 0;
        int indexY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                synchronized (monitor) {
                    if (!blockField) {
                        //получаем координаты ячейки, куда нажато и высчитываем по полученным данным ,
                        // нужно ли пересчитывать поле
                        indexX = mGameField.getCoordinate(event.getX(), sizeFieldX, GridX);
                        indexY = mGameField.getCoordinate(event.getY(), sizeFieldY, GridY);
                        // The animation rectangle spans from the empty cell to the tapped cell. It
                        // is reset on every tap while the field is unblocked, even when no move
                        // follows.
                        XAnimDownBorder = emptyCellX;
                        XAnimUpBorder = indexX;
                        YAnimDownBorder = emptyCellY;
                        YAnimUpBorder = indexY;

                        if ((indexX == emptyCellX) && (indexY != emptyCellY)) {
                            ((BaseGameActivity) activityContext).moveSoundStart();
                            //расчет шага анимации: смещение уменьшается каждый кадр на шаг сетки,
                            // деленный на DENOMINATOR_FOR_ANIMATION_SPEED; при fastSpeed анимации нет
                            if (!fastSpeed) {
                                // The offset is positive when the tapped cell lies above the empty
                                // cell. Tiles are drawn at Grid minus offset, so they start at
                                // their old position and slide into the new one. With stepGrid 270
                                // the speed is 67 per frame.
                                int k = emptyCellY > indexY ? 1 : -1;
                                stepForAnimY = stepGrid * k;
                                speedForAnimY = stepGrid * k / DENOMINATOR_FOR_ANIMATION_SPEED;
                            }
                            calculateNewField(indexX, indexY);
                        } else {
                            if ((indexY == emptyCellY) && (indexX != emptyCellX)) {
                                ((BaseGameActivity) activityContext).moveSoundStart();
                                if (!fastSpeed) {
                                    int k = emptyCellX > indexX ? 1 : -1;
                                    stepForAnimX = stepGrid * k;
                                    speedForAnimX = stepGrid * k / DENOMINATOR_FOR_ANIMATION_SPEED;
                                }
                                calculateNewField(indexX, indexY);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Вызывается при запуске игры при самсом первом старте
     *
     * @param holder
     */
    void FirstCreate(SurfaceHolder holder) {
        // The canvas is locked only to read its size and is posted at once.
        Canvas canvas = holder.lockCanvas();
        int widthCanvas = canvas.getWidth();
        int heightCanvas = canvas.getHeight();
        holder.unlockCanvasAndPost(canvas);
        // Step is taken from the width only, so cells are square and rows use the same step. For
        // example, width 1080 with 4 columns gives 270.
        stepGrid = widthCanvas / sizeFieldX;


        GridX = mGameField.CreateFieldGrid(stepGrid, widthCanvas, sizeFieldX);
        GridY = mGameField.CreateFieldGrid(stepGrid, heightCanvas, sizeFieldY);
    }


    /**
     * Останавливаем все нить при переходе в паузу или когда приложение уходит в фоновый режим
     */
    void destroyAllThreads() {
        if (drawThread != null) {
            drawThread.stopThread();
        }
    }


    /**
     * Процесс рисования одного кадра в нужный канвас
     *
     * @param canvas
     */
    protected void canvasDraw(Canvas canvas) {
        // Runs under the monitor, so a touch waits until the current frame is done.
        synchronized (monitor) {
            int helpInSignX = stepForAnimX;
            int helpInSignY = stepForAnimY;
            //уменьшаем смещение анимации
            //(против проскакивания нуля) в результате - ноль
            if ((helpInSignX - speedForAnimX) * helpInSignX > 0) {
                stepForAnimX = stepForAnimX - speedForAnimX;
            } else {
                stepForAnimX = 0;
            }
            if ((helpInSignY - speedForAnimY) * helpInSignY > 0) {
                stepForAnimY = stepForAnimY - speedForAnimY;
            } else {
                stepForAnimY = 0;
            }

            if (canvas != null) {
                canvas.drawColor(mGameImagies.getBoxColor());
                int key;
                Bitmap bitmapForDraw;
                for (int i = 0; i < sizeFieldY; i++) {
                    for (int j = 0; j < sizeFieldX; j++) {
                        //для каждой ячейки, кроме пустой, рисуем нужный рисунок
                        if (i != emptyCellY || j != emptyCellX) {
                            //если ячейка не попадает в границы анимации (прямоугольник с точками тек. и посл. перемещения)
                            // рисуем по общим правилам
                            if ((i > Math.max(YAnimDownBorder, YAnimUpBorder)) || (i < Math.min(YAnimDownBorder, YAnimUpBorder))
                                    || (j > Math.max(XAnimDownBorder, XAnimUpBorder)) || (j < Math.min(XAnimDownBorder, XAnimUpBorder))) {

                                key = field[j][i];
                                bitmapForDraw = mGameImagies.getFishImages().get(key);
                                if (bitmapForDraw != null && !bitmapForDraw.isRecycled()) {
                                    try {
                                        canvas.drawBitmap(bitmapForDraw, GridX[j], GridY[i], null);
                                    } catch (Exception e) {
                                        Log.d(TAG, e.getMessage());
                                    }
                                }
                            } else {
                                //если попадаем в границы анимации
                                key = field[j][i];
                                bitmapForDraw = mGameImagies.getFishImages().get(key);
                                if (bitmapForDraw != null && !bitmapForDraw.isRecycled()) {
                                    canvas.drawBitmap(bitmapForDraw, GridX[j] - stepForAnimX, GridY[i] - stepForAnimY, null);
                                }
                            }
                        }
                    }
                }
            }
            // Once the field is blocked and the final move has finished animating, the thread
            // waiting in finishGame is released.
            if (blockField && stepForAnimX == 0 && stepForAnimY == 0) {
                monitor.notifyAll();
            }
        }
    }

    /**
     * Пересчитывает поле, если нужно, двигает рисунки в столбце или строке
     * зависит от того, куда нажато
     *
     * @param indexX
     * @param indexY
     */
    protected void calculateNewField(int indexX, int indexY) {
        //двигаем какую либо фигуру если координаты X,Y пустой ячейки не равны координатам
        // нажатой ячейки только по одной из координат и меняем расположение ячеек в массиве поля
        if ((indexX == emptyCellX) ^ (indexY == emptyCellY)) {
            // The tiles between the tapped cell and the empty cell shift one step toward the empty
            // cell, and the tapped cell becomes empty. For example, with the empty cell at x=3 and
            // a tap at x=1, field[3]=field[2], field[2]=field[1], field[1]=0.
            numSteps++;
            numStepsTextView.setText(String.valueOf(numSteps));
            if (emptyCellX > indexX) {
                for (int i = emptyCellX; i > indexX; i--) {
                    field[i][indexY] = field[i - 1][indexY];
                }
            }
            if (emptyCellX < indexX) {
                for (int i = emptyCellX; i < indexX; i++) {
                    field[i][indexY] = field[i + 1][indexY];
                }
            }
            if (emptyCellY > indexY) {
                for (int i = emptyCellY; i > indexY; i--) {
                    field[indexX][i] = field[indexX][i - 1];
                }
            }
            if (emptyCellY < indexY) {
                for (int i = emptyCellY; i < indexY; i++) {
                    field[indexX][i] = field[indexX][i + 1];
                }
            }
            field[indexX][indexY] = 0;
            emptyCellX = indexX;
            emptyCellY = indexY;
        }
        // The timer starts only on the first counted move after a reset.
        if (numSteps == 1) {
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            ((BaseGameActivity) activityContext).setGameState(true);
        }
        //проверим не собралось ли поле
        if (Arrays.deepEquals(field, idealField)) {
            //блокируем поле (запрещаем двигать ячейки, чтобы отобразить спокойно анимацию последнего движения)
            finishGame();
        }
        if (!mIsClassicField) {
            if (Arrays.deepEquals(field, mClassicField)) {
                Toast toast = Toast.makeText(activityContext
                        , activityContext.getString(R.string.info_game_not_classic)
                        , Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Сбрасывает счетчики и заново перемешивает поле
     */
    public void meshField() {
        //сбрасываем счетчик шагов и таймер
        numSteps = 0;
        // The counters and timer are reset outside the lock. Only the remix and the empty cell
        // update run under the monitor.
        numStepsTextView.setText("0");
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
        ((BaseGameActivity) activityContext).setGameState(false);
        synchronized (monitor) {
            field = mGameField.mixField(field, emptyCellX, emptyCellY);
            //получаем координаты пустой ячейки
            emptyCellX = mGameField.giveEmptyX();
            emptyCellY = mGameField.giveEmptyY();
        }
    }

    /**
     * Метод заканчивает игру, тормозя при этом игровой цикл на монитор объекта
     */
    private void finishGame() {
        // Set before waiting, so further taps are ignored and canvasDraw knows to notify. The game
        // finishes even if the wait is interrupted.
        blockField = true;
        synchronized (monitor) {
            //ждем окончания финальной анимации
            try {
                monitor.wait();
                ((BaseGameActivity) activityContext).finishGame(numSteps);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ((BaseGameActivity) activityContext).finishGame(numSteps);
            }

        }
    }

    /**
     * Метод проверяет, является ли текущее поле классическим
     *
     * @param fieldForGame массив целых, определяющий поле
     */
    private boolean checkIsFieldClassic(int[][] fieldForGame, int sizeX, int sizeY) {
        // Scans in reading order, rows outer and columns inner. A zero cell is never compared and
        // resets the running value to 0, so ordering restarts after it.
        int previousElement = 0;
        for (int i = 0; i < sizeY; i++) {
            for (int j = 0; j < sizeX; j++) {
                if (fieldForGame[j][i] != 0 && previousElement > fieldForGame[j][i])
                    return false;
                else previousElement = fieldForGame[j][i];
            }
        }
        return true;
    }

    /**
     * Метод формирует массив класического поля для заданых размеров поля
     *
     * @param sizeX количество ячеек поля по горизонтали
     * @param sizeY количество ячеек по вертикали
     */
    private int[][] createClassicField(int sizeX, int sizeY) {
        // Numbers cells 1, 2, 3 and so on in reading order, then puts 0 in the bottom-right cell.
        // For 3x3 that gives 1 to 8 followed by 0.
        int[][] arrayClassic = new int[sizeX][sizeY];
        int num = 1;
        for (int i = 0; i < sizeY; i++) {
            for (int j = 0; j < sizeX; j++) {
                arrayClassic[j][i] = num;
                num++;
            }
        }
        arrayClassic[sizeX - 1][sizeY - 1] = 0;
        return arrayClassic;
    }
}
