/*
 * Runs at launch and first reschedules a one-shot reminder broadcast to ReciverForNotify for seven
 * days ahead at hour 13, so each launch pushes the reminder to a week after that launch. Then, on
 * a background thread, it opens and closes DBHelper and counts the launch before it opens the
 * menu.
 */
package ru.dalvenia.patnashki;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {
    private static final int NOTIFICATION_DAY_DELAY =7;
    private static final int HOUR_OF_NOTIFY =13;

    private static final int NOTIFICATION_CODE =1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, ReciverForNotify.class);
        // The fixed request code and FLAG_UPDATE_CURRENT make every launch use the same
        // PendingIntent, so the cancel below removes the earlier reminder before the new one is
        // set.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(this,NOTIFICATION_CODE,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // add() carries into the next year, so a reminder set in late December lands in January.
        calendar.add(Calendar.DAY_OF_YEAR, NOTIFICATION_DAY_DELAY);

        // Only the hour is replaced; the minutes and seconds stay those of the launch time.
        calendar.set(Calendar.HOUR_OF_DAY, HOUR_OF_NOTIFY);

        AlarmManager alarmManager= (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager!=null){
            alarmManager.cancel(pendingIntent);
            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
        }

        LoadDatabase task=new LoadDatabase();
        task.execute();
    }

    private class LoadDatabase extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the helper is created and closed at once and is not kept.
            DBHelper dbHelper = new DBHelper(SplashActivity.this,true);
            dbHelper.close();

            SingletonSharedPreferences prs=SingletonSharedPreferences.get(SplashActivity.this);
            prs.addNewEnter();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, and finish removes the splash so Back from
            // the menu does not return to it.
            Intent i = MenuActivity.newIntent(SplashActivity.this);
            startActivity(i);
            finish();
        }
    }
}
