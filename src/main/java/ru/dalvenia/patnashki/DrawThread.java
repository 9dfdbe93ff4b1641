/*
 * Redraws a GameSurface at a fixed pace until stopped. Each pass locks the holder's canvas, calls
 * canvasDraw while synchronized on the holder, posts the canvas, then sleeps until the next tick.
 * stopThread sets the volatile flag and interrupts, so a thread blocked in sleep leaves at once
 * through the InterruptedException break.
 */
package ru.dalvenia.patnashki;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;

/**
 * This thread using to redraw SurfaceView in main Game Surface
 */

class DrawThread extends Thread {

    private static final int FRAMES_PER_SECOND = 25;
    /**
     * 40 ms per frame at 25 frames per second.
     */
    private static final int SKIP_TICKS = 1000 / FRAMES_PER_SECOND;
    private static final int FPS_CALC_INTERVAL = 1000;
    private static final long MIN_SLEEP_TIME = 5;

    private int speed = 0;
    private int frameCounter = 0;

    private GameSurface mGameSurface;
    volatile boolean mStopThread = false;
    private long lastFpsCalcUptime = 0;

    private long FPS = 0;

    DrawThread(GameSurface gameSurface, int speed) {
        this.speed = speed;
        this.mGameSurface = gameSurface;
    }

    @Override
    public void run() {
        Canvas canvas;
        long nextGameTick = System.currentTimeMillis();
        long sleepTime;

        while (!mStopThread) {
            canvas = null;
            try {
                canvas = mGameSurface.getHolder().lockCanvas(null);
                synchronized (mGameSurface.getHolder()) {
                    mGameSurface.canvasDraw(canvas);
                }
            } finally {
                if (canvas != null) {
                    mGameSurface.getHolder().unlockCanvasAndPost(canvas);
                }
            }
            // Ticks advance by a fixed 40 ms from the previous target rather than from now, so
            // delay does not build up; a frame that overruns still sleeps 5 ms, e.g. a 50 ms draw
            // gives sleepTime -10 and a 5 ms sleep.
            nextGameTick += SKIP_TICKS;
            sleepTime = nextGameTick - System.currentTimeMillis();
            try {
                if (sleepTime >= MIN_SLEEP_TIME) {
                    sleep(sleepTime);
                } else {
                    sleep(MIN_SLEEP_TIME);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void measureFps() {
        frameCounter++;
        long now = SystemClock.uptimeMillis();
        long delta = now - lastFpsCalcUptime;
        if (delta > FPS_CALC_INTERVAL) {
            FPS = frameCounter * 1000 / delta;
            Log.d("Rat", FPS + " FPS");
            frameCounter = 0;
            lastFpsCalcUptime = now;
        }
    }

    void stopThread() {
        mStopThread = true;
        interrupt();
    }
}
