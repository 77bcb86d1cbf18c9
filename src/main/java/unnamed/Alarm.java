package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import me.talrezo.alarmio.receivers.AlarmReceiver;

import java.util.Calendar;

/**
 * One alarm: its time and whether it is on. Scheduled through AlarmManager to AlarmReceiver,
 * which gets the alarm's index in AlarmioApp.getAlarms().
 */
public class Alarm {

    public static final String EXTRA_ALARM_ID = "example.alarmio.EXTRA_ALARM_ID";

    public Calendar calendar;
    public boolean enabled;

    public Alarm(Calendar calendar, boolean enabled) {
        this.calendar = calendar;
        this.enabled = enabled;
    }

    /**
     * True once the alarm's time has passed.
     */
    public boolean isFired() {
        return calendar.getTimeInMillis() <= System.currentTimeMillis();
    }

    /**
     * Sets the alarm's time to millis and schedules it there.
     */
    public void scheduleAt(Context context, AlarmManager alarmManager, long millis) {
        calendar.setTimeInMillis(millis);
        PendingIntent intent = getIntent(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms())
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, intent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, intent);
    }

    /**
     * Turns the alarm on (scheduled at the next time it comes) or off (its schedule cancelled).
     */
    public void applyAlarm(Context context, AlarmManager alarmManager, boolean enabled) {
        this.enabled = enabled;
        if (enabled)
            rescheduleNext(context, alarmManager);
        else
            alarmManager.cancel(getIntent(context));
    }

    /**
     * Moves a passed alarm on by days until it lies ahead, and schedules it.
     */
    public void rescheduleNext(Context context, AlarmManager alarmManager) {
        while (isFired())
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        scheduleAt(context, alarmManager, calendar.getTimeInMillis());
    }

    private PendingIntent getIntent(Context context) {
        int id = ((AlarmioApp) context.getApplicationContext()).getAlarms().indexOf(this);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_ALARM_ID, id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
