/*
 * Keeps the alarms in one in-memory list that lives as long as the process. onCreate rebuilds it
 * from the SharedPreferences keys alarmCount, alarmTime<i> and alarmEnabled<i>, and saveAlarms
 * writes the same keys from the list. An alarm's list index is also its broadcast's request code
 * and extra in Alarm, so list order matters.
 */
package unnamed;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Application that holds the alarms, loads them at start and saves them in SharedPreferences.
 */
public class AlarmioApp extends Application {

    static final String PREFS_NAME = "alarmio";

    private final ArrayList<Alarm> alarms = new ArrayList<>();
    private AlarmListener listener;

    public interface AlarmListener {
        void onAlarmsChanged();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        int count = prefs.getInt("alarmCount", 0);
        for (int i = 0; i < count; i++) {
            Calendar calendar = Calendar.getInstance();
            // A missing time falls back to the moment of loading.
            calendar.setTimeInMillis(prefs.getLong("alarmTime" + i, calendar.getTimeInMillis()));
            // A missing flag loads the alarm as off.
            alarms.add(new Alarm(calendar, prefs.getBoolean("alarmEnabled" + i, false)));
        }
    }

    public ArrayList<Alarm> getAlarms() {
        return alarms;
    }

    /**
     * Adds a new enabled alarm at the current time; the caller sets its time and saves.
     */
    public Alarm createAlarm() {
        Alarm alarm = new Alarm(Calendar.getInstance(), true);
        alarms.add(alarm);
        // The listener hears of the new alarm before anything is saved.
        notifyAlarmsChanged();
        return alarm;
    }

    public void saveAlarms() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt("alarmCount", alarms.size());
        // Index i here must match the index onCreate reads back; for example, the third alarm is
        // stored under alarmTime2 and alarmEnabled2.
        for (int i = 0; i < alarms.size(); i++) {
            editor.putLong("alarmTime" + i, alarms.get(i).calendar.getTimeInMillis());
            editor.putBoolean("alarmEnabled" + i, alarms.get(i).enabled);
        }
        // apply writes to disk in the background and returns at once.
        editor.apply();
        notifyAlarmsChanged();
    }

    public void setListener(AlarmListener listener) {
        this.listener = listener;
    }

    private void notifyAlarmsChanged() {
        if (listener != null)
            listener.onAlarmsChanged();
    }
}
