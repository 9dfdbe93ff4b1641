package ru.dalvenia.patnashki;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;

/** Resets the app's process-wide singletons between tests and waits on the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    static void resetApp() {
        setStatic(SingletonSharedPreferences.class, "singletonSharedPreferences", null);
        setStatic(SingletonGoogleApi.class, "mSingletonGoogleApi", null);
        // MediaPlayer.create answers null under Robolectric until the media is described; an hour
        // long, the looping music never comes to its end in a test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /** Runs the main looper, letting background threads and the fake clock move, until done. */
    static void idleUntil(String what, BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, done.getAsBoolean());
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
