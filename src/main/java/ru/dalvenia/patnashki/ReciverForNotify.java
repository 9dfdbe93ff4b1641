/*
 * Receives the alarm broadcast that SplashActivity schedules and starts NotificationService from
 * it. Any exception thrown while starting the service is caught and only printed.
 */
package ru.dalvenia.patnashki;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReciverForNotify extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentToStartService = new Intent(context,NotificationService.class);
        try{
            context.startService(intentToStartService);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
