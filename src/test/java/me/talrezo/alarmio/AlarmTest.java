/*
 * Robolectric tests of the alarm feature. They drive SetAlarmActivity's fab, time picker, row
 * switch and permission dialog, fire scheduled alarms and send broadcasts. They then check the
 * result in the in-memory Alarm list, in the alarms the shadowed AlarmManager holds, through
 * reloaded(), and in the activity that was started. Ids follow creation order: the first alarm a
 * test creates is id 0 and the second is id 1.
 */
package me.talrezo.alarmio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.activity.SettingActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.DuoScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.WhatsAppScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import me.talrezo.alarmio.activities.SetAlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.Alarm;
import unnamed.AlarmioApp;
import unnamed.AppDataProvider;
import unnamed.InfoFlag;
import unnamed.MessageDialog;
import unnamed.PrefHelper;
import unnamed.TimePickerDialog;
import unnamed.UserDatabase;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final AlarmioApp app = (AlarmioApp) RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The alarms a restarted app loads. */
    private List<Alarm> reloaded() {
        // A second instance shares only app's base context, so the alarms its onCreate yields
        // cannot come from app's in-memory list.
        AlarmioApp fresh = new AlarmioApp();
        // attachBaseContext is protected on ContextWrapper, so reflection hands the new instance
        // its context before onCreate runs.
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, fresh, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        fresh.onCreate();
        return fresh.getAlarms();
    }

    private static int alarmId(ShadowAlarmManager.ScheduledAlarm s) {
        // Reads the alarm id from the Intent wrapped in the scheduled PendingIntent; -1 means that
        // intent carries no id.
        return shadowOf(s.operation).getSavedIntent().getIntExtra(Alarm.EXTRA_ALARM_ID, -1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedTimeMakesScheduledAlarmAndRowSwitchTogglesIt() {
        // Set before the activity starts, unlike the next test, where the unset flag leads to the
        // background-permission dialog; here the latest dialog after the fab click is the time
        // picker.
        InfoFlag.INFO_BACKGROUND_PERMISSIONS.setFlag(app, true);
        SetAlarmActivity a = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        assertEquals(a.getString(R.string.msg_alarms_empty), ((TextView) a.findViewById(R.id.emptyText)).getText().toString());
        a.findViewById(R.id.fabsMenu).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.picker.setHour(7);
        picker.picker.setMinute(30);
        picker.findViewById(R.id.ok).performClick();
        idle();

        Alarm alarm = app.getAlarms().get(0);
        assertEquals(1, app.getAlarms().size());
        assertTrue(alarm.enabled);
        assertEquals(7, alarm.calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, alarm.calendar.get(Calendar.MINUTE));
        // 7:30 may already have passed today, so the check is only that the alarm lies in the
        // future, not which day it falls on.
        assertTrue(alarm.calendar.getTimeInMillis() > System.currentTimeMillis());
        assertEquals(1, am.getScheduledAlarms().size());
        assertEquals(alarm.calendar.getTimeInMillis(), am.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(0, alarmId(am.peekNextScheduledAlarm()));
        // The reloaded copy must have the same trigger time, so the new alarm was stored and not
        // only kept in memory.
        assertEquals(alarm.calendar.getTimeInMillis(), reloaded().get(0).calendar.getTimeInMillis());
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());

        RecyclerView list = a.findViewById(R.id.recycler);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(((TextView) row.findViewById(R.id.alarmTime)).getText().toString().isEmpty());
        // Switching off must both cancel the scheduled alarm and store the disabled state;
        // switching on again reschedules at the unchanged time.
        row.findViewById(R.id.alarmSwitch).performClick();
        assertFalse(alarm.enabled);
        assertNull(am.peekNextScheduledAlarm());
        assertFalse(reloaded().get(0).enabled);
        row.findViewById(R.id.alarmSwitch).performClick();
        assertTrue(alarm.enabled);
        assertEquals(alarm.calendar.getTimeInMillis(), am.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void permissionDialogUntilApprovedAndSettingsButton() {
        SetAlarmActivity a = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.info_background_permissions_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses; nothing is started, and since nothing was approved the next
        // launch shows the dialog again.
        assertNull(shadowOf(a).getNextStartedActivity());

        a = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());

        a = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        // After OK, a new launch opens no further dialog: the latest one is still the dialog
        // dismissed above.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        a.findViewById(R.id.fabSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private void storeUsers() {
        // Fills the user database from AppDataProvider's list; the call a fired alarm starts is
        // expected to carry one of these users.
        UserDatabase db = new UserDatabase(app);
        for (UserData u : AppDataProvider.getUserList()) db.insertUser(u);
    }

    @Test
    public void firedAlarmIsRescheduledSavedAndRingsThemedCall() {
        storeUsers();
        // With the theme preference stored as "5" the expected call screen is DuoScreenActivity,
        // whereas the next test, which sets no theme, expects WhatsAppScreenActivity.
        PrefHelper.putString(app, "theme", "5");
        Alarm alarm = app.createAlarm();
        // A trigger time one minute in the past (now − 60 000 ms), so firing it exercises the
        // rescheduling of an alarm whose time has gone.
        long passed = System.currentTimeMillis() - 60000;
        alarm.scheduleAt(app, (AlarmManager) app.getSystemService(Context.ALARM_SERVICE), passed);
        am.fireAlarm(am.peekNextScheduledAlarm());
        idle();

        assertTrue(alarm.enabled);
        // Rescheduled one day on: passed + 86 400 000 ms, accepted within 3 600 000 ms (one hour)
        // either way.
        assertEquals(passed + 24 * 3600000L, alarm.calendar.getTimeInMillis(), 3600000L);
        assertEquals(alarm.calendar.getTimeInMillis(), am.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(alarm.calendar.getTimeInMillis(), reloaded().get(0).calendar.getTimeInMillis());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(DuoScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("alarmCall", call.getStringExtra("videoState"));
        List<String> names = new ArrayList<>();
        for (UserData u : AppDataProvider.getUserList()) names.add(u.getName());
        assertTrue(names.contains(((UserData) call.getSerializableExtra("currentCall")).getName()));
    }

    @Test
    public void alarmReceivedBeforeItsTimeIsTurnedOff() {
        storeUsers();
        // The first alarm (id 0) is one hour ahead and the second (id 1) two hours ahead; the
        // broadcast below names id 1 while its time is still to come.
        app.createAlarm().calendar.add(Calendar.HOUR, 1);
        Alarm second = app.createAlarm();
        second.calendar.add(Calendar.HOUR, 2);
        app.sendBroadcast(new Intent(app, me.talrezo.alarmio.receivers.AlarmReceiver.class).putExtra(Alarm.EXTRA_ALARM_ID, 1));
        idle();
        assertTrue(app.getAlarms().get(0).enabled);
        // Only the alarm named in the early broadcast is switched off, and that state is stored,
        // yet a call screen is still started.
        assertFalse(second.enabled);
        assertFalse(reloaded().get(1).enabled);
        assertEquals(WhatsAppScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootSchedulesEnabledAlarmsOnly() {
        // Id 0 is disabled; id 1 is enabled but set two hours back, so booting must skip the first
        // and move the second to a future time.
        app.createAlarm().enabled = false;
        Alarm on = app.createAlarm();
        on.calendar.add(Calendar.HOUR, -2);
        // The fields were edited directly on the Alarm objects, so they are saved explicitly
        // before the boot broadcast.
        app.saveAlarms();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, am.getScheduledAlarms().size());
        assertEquals(1, alarmId(am.peekNextScheduledAlarm()));
        assertTrue(am.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
    }
}
