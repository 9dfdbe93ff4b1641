package ru.dalvenia.patnashki;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.games.Games;

/** Resets the app's process-wide singletons between tests and waits on the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    static void resetApp() {
        setStatic(SingletonSharedPreferences.class, "singletonSharedPreferences", null);
        setStatic(SingletonGoogleApi.class, "mSingletonGoogleApi", null);
        // FileProvider keeps each authority's folders for the process; every test has its own.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // MediaPlayer.create answers null under Robolectric until the media is described; an hour
        // long, the looping music never comes to its end in a test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /** The games stand-in keeps the player's achievements and scores for the process: start afresh. */
    static void resetGamesService() {
        ((Map<?, ?>) ReflectionHelpers.getField(Games.Achievements, "mSteps")).clear();
        ((Set<?>) ReflectionHelpers.getField(Games.Achievements, "mUnlocked")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(Games.Leaderboards, "mScores")).clear();
    }

    /**
     * Runs the main looper, letting background threads and the fake clock move, until done. Up to
     * 20 s of real time: AsyncTasks run one after another, and an earlier test's score count-up can
     * still hold the queue for a few seconds.
     */
    static void idleUntil(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The intent the level dialog starts a level with. */
    static Intent levelIntent(int type, int level, BaseGameActivity.TypeOfGame mode) {
        Context context = RuntimeEnvironment.getApplication();
        new DBHelper(context, true).close();
        int[] stars = WorkWithDatabase.getNumStarsForLevels(context, type);
        return GameActivity.newIntent(context, stars, type, level, mode);
    }

    /** Starts a level as the level dialog does and waits until its pictures are ready. */
    static ActivityController<GameActivity> startLevel(int type, int level, BaseGameActivity.TypeOfGame mode) {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                levelIntent(type, level, mode)).setup();
        GameActivity game = controller.get();
        idleUntil("level pictures ready", () -> game.gameSurf != null && game.mShareButton.isEnabled());
        return controller;
    }

    /** The host creates the surface: GameSurface takes its grid from the canvas and starts drawing. */
    static void createSurface(GameSurface surface) {
        Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(bitmap);
            }
        });
    }

    /** Puts the field into a known state while nothing draws, then creates the surface. */
    static void playFrom(GameSurface surface, int[][] field) {
        surface.field = field;
        int[] empty = surface.mGameField.searchEmptyCoordinate(field);
        surface.emptyCellX = empty[0];
        surface.emptyCellY = empty[1];
        createSurface(surface);
    }

    static void tapCell(GameSurface surface, int x, int y) {
        float half = surface.stepGrid / 2f;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, surface.GridX[x] + half, surface.GridY[y] + half, 0);
        surface.dispatchTouchEvent(down);
        down.recycle();
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
