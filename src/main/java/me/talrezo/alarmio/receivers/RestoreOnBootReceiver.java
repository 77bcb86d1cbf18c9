/*
 * On each broadcast it receives, reschedules the next occurrence of every enabled alarm held by
 * the application object. Disabled alarms are skipped, and nothing is saved afterward.
 */
package me.talrezo.alarmio.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Alarm;
import unnamed.AlarmioApp;

public class RestoreOnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmioApp app = (AlarmioApp) context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Reschedules all enabled alarms
        for (Alarm alarm : app.getAlarms()) {
            if (alarm.enabled)
                alarm.rescheduleNext(context, alarmManager);
        }
    }
}
