/*
 * Lists the saved alarms and lets the user add one by picking a time. In onCreate it registers
 * with the application object as its alarm listener, so later changes to the alarm list come back
 * through onAlarmsChanged, which refreshes the adapter and the empty-state message; onDestroy
 * unregisters it. On Android 6.0 and up, a dialog offers to open the overlay permission settings
 * until the user accepts once. The remaining buttons open the time picker, call onPlayClicked, go
 * back, or open the settings screen and close this one.
 */
package me.talrezo.alarmio.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.activity.SettingActivity;

import java.util.Calendar;

import unnamed.AlarmAdapter;
import unnamed.AlarmioApp;
import unnamed.Alarm;
import unnamed.BaseActivity;
import unnamed.InfoFlag;
import unnamed.MessageDialog;
import unnamed.PickerDialog;
import unnamed.TimePicker;
import unnamed.TimePickerDialog;

/**
 * Create alarms.
 */
public class SetAlarmActivity extends BaseActivity implements AlarmioApp.AlarmListener {

    /**
     * Set in onCreate and cleared in onDestroy after the listener is removed.
     */
    public AlarmioApp app;

    public View view;
    public View bottomSheet;
    public RecyclerView recycler;
    public View emptyView;
    public FloatingActionButton fabMenu;

    public BottomSheetBehavior bottomSheetBehavior;

    public AlarmAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm);

        initScreen();
        loadAppLovinBanner(findViewById(R.id.appLovinView), findViewById(R.id.appLovinLayout));

        app = (AlarmioApp) getApplicationContext();
        app.setListener(this);

        view = findViewById(R.id.view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The flag is stored only when the user approves, so declining leaves it false and the
            // dialog appears again the next time the activity is created.
            if (!InfoFlag.INFO_BACKGROUND_PERMISSIONS.getFlag(this, false)) {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setTitle(getString(R.string.info_background_permissions_title));
                dialog.setBody(getString(R.string.info_background_permissions_body));
                dialog.setListener((messageDialog, approved) -> onBackgroundPermissionResult(messageDialog, approved));
                dialog.show();
            }
        }

        bottomSheet = findViewById(R.id.bottomSheet);
        fabMenu = findViewById(R.id.fabsMenu);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Not hideable, so the sheet can collapse to its peek height but cannot be dragged away.
        bottomSheetBehavior.setHideable(false);

        recycler = findViewById(R.id.recycler);
        emptyView = findViewById(R.id.empty);

        ((TextView) findViewById(R.id.emptyText)).setText(R.string.msg_alarms_empty);
        // One column, so the grid lays the alarms out as a vertical list.
        recycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

        adapter = new AlarmAdapter(app, recycler);
        recycler.setAdapter(adapter);
        // Sets the empty message from the initial item count, before any change callback arrives.
        updateEmptyView();

        // The peek height needs view's measured height, which is known only after layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first pass, so the peek height is set once
                // and later layouts do not reset it.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
            }
        });

        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        findViewById(R.id.fabSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySafely(SetAlarmActivity.this, new Intent(getApplicationContext(), SettingActivity.class));
                // The settings screen is started first, then this activity closes itself.
                closeCurrentScreen();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (app != null)
            app.setListener(null);
        app = null;
    }

    /**
     * Notify the recycler adapter that data was changed.
     */
    private void notifyAdapterDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Handle the result of the manage overlay permission dialog.
     */
    private void onBackgroundPermissionResult(MessageDialog dialog, boolean approved) {
        // Request manage overlays
        if (approved) {
            // Stored before leaving for the settings screen, so the dialog does not show again
            // when the user comes back.
            InfoFlag.INFO_BACKGROUND_PERMISSIONS.setFlag(this, true);
            startActivitySafely(this, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        }
    }

    /**
     * Opens a time picker; on confirmation it gets a new alarm from app, sets its hour and minute,
     * schedules it, applies it with true, and then saves all alarms, while cancelling does
     * nothing.
     */
    public final void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(view.getContext());
        dialog.setListener(new PickerDialog.Listener<TimePicker>() {
            @Override
            public void onTimeSet(PickerDialog<TimePicker> dialog, TimePicker data) {
                AlarmManager alarmManager = (AlarmManager) data.getContext().getSystemService(Context.ALARM_SERVICE);

                // Create and schedule new alarm
                Alarm alarm = app.createAlarm();
                // Only hour and minute change; picking 07:30 sets HOUR_OF_DAY to 7 and MINUTE to
                // 30, and every other calendar field keeps the value createAlarm gave it.
                alarm.calendar.set(Calendar.HOUR_OF_DAY, data.getHourOfDay());
                alarm.calendar.set(Calendar.MINUTE, data.getMinute());
                alarm.scheduleAt(app, alarmManager, alarm.calendar.getTimeInMillis());
                alarm.applyAlarm(getApplicationContext(), alarmManager, true);

                // Saved last, after scheduling and applying, so the stored list includes the new
                // alarm.
                app.saveAlarms();
            }

            @Override
            public void onCancel(PickerDialog<TimePicker> dialog) {

            }
        });
        dialog.show();
    }

    public final void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            // With 0 items the message is VISIBLE; with 3 items it is GONE.
            emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAlarmsChanged() {
        // Update the alarm adapter when the alarms change
        if (recycler != null && adapter != null) {
            // The adapter refresh is posted to the recycler's message queue, while updateEmptyView
            // runs at once rather than after that refresh.
            recycler.post(this::notifyAdapterDataChanged);
            updateEmptyView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle is replaced with an empty one before it is handed to the superclass.
        if (outState == null)
            outState = new Bundle();

        super.onSaveInstanceState(outState);
    }

    /**
     * Logs the call and starts the activity unless the intent is null.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
