/*
 * Exercises three background flows under Robolectric. The first is the rate prompt that
 * MenuActivity hosts in a fragment, driven by a stored launch count and the network state. The
 * second is the weekly alarm that SplashActivity schedules and the notification service it leads
 * to. The third is the database update that SplashActivity runs before starting the menu. Tests
 * set state through SingletonSharedPreferences or a hand-made database file, open the activity,
 * and read the outcome from fragments, started intents, notifications and the database.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The rate prompt, the weekly reminder and keeping progress across a database update. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs main-looper work due within one second of simulated time, so committed fragment
        // transactions and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void launches(int count) {
        for (int i = 0; i < count; i++) {
            // Each call counts one launch; the count stops at 4, as the third test shows.
            SingletonSharedPreferences.get(context).addNewEnter();
        }
    }

    /** Opens the menu and returns the rate prompt it shows, or null. */
    private static FragmentRate openMenu(ActivityController<MenuActivity> controller) {
        // setup runs create through resume, and the idle commits the fragment before the lookup.
        controller.setup();
        idle();
        Fragment fragment = controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.container_fragment_rate_activity_menu);
        return (FragmentRate) fragment;
    }

    @Test
    public void theRatePromptComesFromTheFourthLaunchUntilItIsAnswered() {
        launches(3);
        // Three launches are too few for the prompt.
        assertNull(openMenu(Robolectric.buildActivity(MenuActivity.class)));
        launches(1);
        FragmentRate prompt = openMenu(Robolectric.buildActivity(MenuActivity.class));
        assertNotNull(prompt);

        // The first ok switches the prompt to the rate_game question.
        prompt.mOkTextView.performClick();
        assertEquals(context.getString(R.string.rate_game), prompt.mQuestionTextView.getText().toString());
        prompt.mLaterTextView.performClick();
        idle();
        // Later removes the prompt but does not end it, as the next menu shows.
        assertFalse(prompt.isAdded());

        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class);
        prompt = openMenu(menu);
        assertNotNull("later asks again", prompt);
        prompt.mOkTextView.performClick();
        // One ok answers the first question and one answers the rate question, which opens the
        // store page for this app's package.
        prompt.mOkTextView.performClick();
        Intent store = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=ru.dalvenia.patnashki"), store.getData());
        idle();
        assertFalse(prompt.isAdded());

        assertNull("answered for good", openMenu(Robolectric.buildActivity(MenuActivity.class)));
    }

    @Test
    public void writingToUsOpensAnEmailAndEndsThePrompt() {
        launches(4);
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class);
        FragmentRate prompt = openMenu(menu);
        prompt.mNoTextView.performClick();
        // No turns the ok button into send.
        assertEquals(context.getString(R.string.send), prompt.mOkTextView.getText().toString());
        prompt.mOkTextView.performClick();
        // The started intent carries the email intent as its EXTRA_INTENT extra, so the test
        // unwraps it.
        Intent email = shadowOf(menu.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("feedback@example.com", email.getData().getSchemeSpecificPart());
        // Sending ends the prompt as well.
        assertNull(openMenu(Robolectric.buildActivity(MenuActivity.class)));
    }

    @Test
    public void theLaunchCountStopsAtFourAndThePromptWaitsForTheNetwork() {
        launches(6);
        // Six launches are stored as 4.
        assertEquals(4, context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("num_of_enters", 0));
        assertTrue(SingletonSharedPreferences.get(context).isShowRating());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline for Utils.isInternetAvailable, and the menu then
        // shows no prompt even though the count reached 4.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull("offline", openMenu(Robolectric.buildActivity(MenuActivity.class)));

        SingletonSharedPreferences.get(context).setNeverShowRate();
        // The flag is read after resetApp, so it comes from the stored preferences.
        TestSupport.resetApp();
        assertFalse("kept in the preferences", SingletonSharedPreferences.get(context).isShowRating());
    }

    @Test
    public void theWeeklyAlarmPostsAReminderThatOpensTheGame() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setting up the splash screen schedules the alarm, and its operation is the PendingIntent
        // the alarm fires.
        PendingIntent alarm = shadowOf(alarmManager).getNextScheduledAlarm().operation;

        alarm.send();
        idle();
        // Sending the alarm leads to a start request for NotificationService, which Robolectric
        // records but does not run.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started)
                .create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.notification_text), shadowOf(reminder).getContentText().toString());
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        // stopSelf received the startId 1 given to startCommand.
        assertEquals(1, shadowOf(service.get()).getStopSelfId());
        splash.destroy();
    }

    @Test
    public void anUpdatedDatabaseKeepsThePlayersProgressAndOpensTheNextLevel() throws IOException {
        // the database of an older version: the first twelve levels, some of them played
        File file = context.getDatabasePath(DBHelper.DATABASE_NAME);
        // The databases directory may not exist yet, so it is created before the copy.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("databases/" + DBHelper.DATABASE_NAME);
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.delete("levels", "_id > ?", new String[]{"12"});
        setProgress(old, 1, 3, 50, 20);
        setProgress(old, 2, 5, -1, -1);
        setProgress(old, 11, 2, 90, 31);
        setProgress(old, 12, 1, 120, 44);
        old.close();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The test waits until the menu start is requested and only then reads the database.
        TestSupport.idleUntil("menu started", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);

        // db_ver in the default preferences records the version 3 that the update reached.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("db_ver", 0));
        // Old values win for played rows: ids 1 and 2 keep 3 and 5 stars and id 1 keeps its 50 s
        // record. Id 3, never touched, shows 4.
        assertArrayEquals(new int[]{3, 5, 4}, java.util.Arrays.copyOf(WorkWithDatabase.getNumStarsForLevels(context, 1), 3));
        assertEquals(50, WorkWithDatabase.getTimeRecordFromDatabase(context, 1, 1));
        // Ids 11 and 12 became type 2 levels 1 and 2, so their 2 and 1 stars and id 12's 120 s
        // record show up there. A third level with 5 follows them.
        assertArrayEquals(new int[]{2, 1, 5}, WorkWithDatabase.getNumStarsForLevels(context, 2));
        assertEquals(120, WorkWithDatabase.getTimeRecordFromDatabase(context, 2, 2));
        assertArrayEquals("levels the old version lacked", new int[]{5, 4}, WorkWithDatabase.getNumStarsForLevels(context, 3));
        // The 15 levels are the 12 kept rows plus the third level of type 2 and the two levels of
        // type 3, which leaves 10 for type 1.
        assertEquals(15, WorkWithDatabase.getNumOfLevels(context, 1) + WorkWithDatabase.getNumOfLevels(context, 2)
                + WorkWithDatabase.getNumOfLevels(context, 3));
    }

    /**
     * Overwrites the stars and the time and step records of one levels row, picked by _id.
     */
    private static void setProgress(SQLiteDatabase db, int id, int stars, int time, int steps) {
        ContentValues values = new ContentValues();
        values.put("num_stars", stars);
        values.put("record_time", time);
        values.put("record_steps", steps);
        db.update("levels", values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
