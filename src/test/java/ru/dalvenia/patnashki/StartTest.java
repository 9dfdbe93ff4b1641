/*
 * Checks start-up under Robolectric. Building SplashActivity must schedule a reminder alarm for
 * 13:00 about a week ahead. Once the main looper runs, the splash must start MenuActivity and
 * finish, leaving the database file created and a launch count of 1 in "preferences". The menu is
 * then built from the intent the splash sent, and all five of its buttons must be shown and
 * clickable.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Start-up: the splash screen sets the reminder, opens the database, counts the launch and opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    @Test
    public void splashSetsReminderCountsLaunchAndOpensMenu() {
        // Taken before setup, so the measured lead can only exceed the delay the splash computed,
        // never fall short of it.
        long before = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        AlarmManager alarmManager = (AlarmManager) splash.get().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        // Read in the default time zone, like the Calendar the hour is checked against.
        assertEquals(13, when.get(Calendar.HOUR_OF_DAY));
        long ahead = alarm.getTriggerAtMs() - before;
        // Six to eight days allows for whatever time of day the test starts. For example, starting
        // at 23:00, 13:00 a week later is 6 days 14 hours ahead.
        assertTrue("about seven days ahead: " + ahead,
                ahead > TimeUnit.DAYS.toMillis(6) && ahead < TimeUnit.DAYS.toMillis(8));

        // peek leaves the started intent queued, so getNextStartedActivity below still returns it.
        TestSupport.idleUntil("menu started", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent menuIntent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertTrue(splash.get().getDatabasePath(DBHelper.DATABASE_NAME).exists());
        assertEquals(1, splash.get().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getInt("num_of_enters", 0));

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        for (int id : new int[]{R.id.gameButtonTextView, R.id.galleryButtonTextView, R.id.rulesButtonTextView,
                R.id.achievementsButtonTextView, R.id.preferencesButtonTextView}) {
            View button = menu.findViewById(id);
            // isShown also requires every ancestor to be visible, so a hidden container fails this
            // check too.
            assertTrue(button.isShown() && button.hasOnClickListeners());
        }
    }
}
