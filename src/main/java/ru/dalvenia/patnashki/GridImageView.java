/*
 * A view that draws a dashed frame over its image and, once setGrid supplies cell counts, solid
 * lines splitting it into cells.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Расширенный ImageView, рисующий сетку
 * <p>
 * Draws a border and cell grid over the image. Dashed until setGrid is called, then solid.
 */
public class GridImageView extends AppCompatImageView {
    private Paint mLinePaint = new Paint();
    private int mSizeX = 0;
    private int mSizeY = 0;

    public GridImageView(Context context) {
        super(context);
        setUpPaint();
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpPaint();
    }

    public GridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpPaint();
    }

    public void setGrid(int sizeX, int sizeY) {
        mSizeX = sizeX;
        mSizeY = sizeY;
        // Removing the dash effect makes the frame and grid solid, and invalidate redraws them
        // with the new counts.
        mLinePaint.setPathEffect(null);
        invalidate();
    }

    private void setUpPaint() {
        mLinePaint.setColor(Color.BLACK);
        mLinePaint.setStrokeWidth(5);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // The dashes are 10 px long with 20 px gaps, drawn 5 px wide.
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{10f, 20f}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mLinePaint);
        // Counts stay zero until setGrid is called, so only the frame is drawn at first.
        if (mSizeX == 0 || mSizeY == 0) {
            return;
        }

        // Row lines also use this width-based size, so cells are square; for example, a width of
        // 400 with 4 columns gives lines at 100, 200 and 300.
        int sizeOfCell = canvas.getWidth() / mSizeX;
        for (int i = 1; i < mSizeX; i++) {
            canvas.drawLine(sizeOfCell * i, 0
                    , sizeOfCell * i, canvas.getHeight(), mLinePaint);
        }
        for (int i = 1; i < mSizeY; i++) {
            canvas.drawLine(0, sizeOfCell * i
                    , canvas.getWidth(), sizeOfCell * i, mLinePaint);
        }
    }
}
