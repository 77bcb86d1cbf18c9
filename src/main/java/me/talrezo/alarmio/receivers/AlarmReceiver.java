/*
 * Handles an alarm broadcast by looking up the Alarm at the index given by the id extra. It then
 * either moves that alarm to its next occurrence, if it has fired, or applies it again, saves all
 * alarms, and launches a call screen. The screen activity is chosen by the stored "theme"
 * preference, and the caller is read from a UserDatabase that is created anew on each broadcast
 * before startAlarmCall uses it.
 */
package me.talrezo.alarmio.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.DuoScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.FaceTimeScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.HikeScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.MessengerScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.SkypeScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.SnapChatScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.WhatsAppScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.util.Random;

import unnamed.Alarm;
import unnamed.AlarmioApp;
import unnamed.AppDataProvider;
import unnamed.PrefHelper;
import unnamed.UserDatabase;

/**
 * Reschedules the received alarm and starts a fake call screen for a random user.
 */
public class AlarmReceiver extends BroadcastReceiver {


    /**
     * Stays null when the theme value is outside 1 to 7, because the switch has no default branch.
     */
    public Class screenClass = null;

    /**
     * Created in onReceive before startAlarmCall runs; startAlarmCall depends on it being set.
     */
    public UserDatabase userDatabase;

    public final void startAlarmCall(Context context) {

        // The theme is stored as a string, and "1" is used when it is unset; a non-numeric value
        // makes parseInt throw NumberFormatException.
        switch (Integer.parseInt(PrefHelper.getString(context, "theme", "1"))) {
            case 1:
                screenClass = WhatsAppScreenActivity.class;
                break;
            case 2:
                screenClass = MessengerScreenActivity.class;
                break;
            case 3:
                screenClass = SkypeScreenActivity.class;
                break;
            case 4:
                screenClass = HikeScreenActivity.class;
                break;
            case 5:
                screenClass = DuoScreenActivity.class;
                break;
                case 6:
                screenClass = SnapChatScreenActivity.class;
                break;
            case 7:
                screenClass = FaceTimeScreenActivity.class;
                break;
        }

//        Call randomly at any index
        int hi = AppDataProvider.getUserList().size() - 1;
        int low = 0;
        Random random = new Random();

        // With low at 0 this is nextInt(size), a uniform index from 0 to size-1, so 5 users gives
        // 0 to 4; an empty list makes the bound 0, and nextInt then throws
        // IllegalArgumentException.
        int randomIndex = random.nextInt(hi - low + 1) + low;

        // The index comes from AppDataProvider's list size but is used on userDatabase.getAllUsers(), so
        // both lists must be at least that long.
        UserData data = userDatabase.getAllUsers().get(randomIndex);
        Intent callIntent = new Intent(context, screenClass);
        // NEW_TASK is required when starting an activity from a receiver's non-activity Context,
        // and CLEAR_TASK clears the task that will hold the call screen.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        callIntent.putExtra("currentCall", data);
        callIntent.putExtra("videoState", "alarmCall");
        startActivitySafely(context, callIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        userDatabase = new UserDatabase(context);
        // Get required system instances
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmioApp app = (AlarmioApp) context.getApplicationContext();

        // Get the alarm this intent is received for
        Alarm alarm = app.getAlarms().get(intent.getIntExtra(Alarm.EXTRA_ALARM_ID, 0));

        // A fired alarm moves to its next occurrence; otherwise it is applied again with false as
        // the flag, where SetAlarmActivity passes true for a new alarm.
        if (alarm.isFired()) {
            alarm.rescheduleNext(context, alarmManager);

        } else {
            alarm.applyAlarm(app, alarmManager, false);
        }

        // Saved before the call screen is launched.
        app.saveAlarms();

        startAlarmCall(context);
    }

    /**
     * Logs the call and starts the activity unless the intent is null.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
