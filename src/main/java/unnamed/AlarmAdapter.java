/*
 * Shows each alarm in the application's list as a row with its time and a switch. Rows read
 * app.getAlarms() by position on every bind. A switch change schedules or cancels that alarm, then
 * saves the whole list, which calls the app's listener.
 */
package unnamed;

import android.app.AlarmManager;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prirebex.catcher.exo_fake_video_call.R;

/**
 * The alarms of the app, a row each with its time and a switch that turns it on or off.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.ViewHolder> {

    public AlarmioApp app;

    public AlarmAdapter(AlarmioApp app, RecyclerView recycler) {
        this.app = app;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Alarm alarm = app.getAlarms().get(position);
        // DateFormat.getTimeFormat follows the device's 12 or 24 hour setting.
        holder.time.setText(DateFormat.getTimeFormat(app).format(alarm.calendar.getTime()));
        // The listener is dropped first so that setting the bound state applies nothing.
        holder.enable.setOnCheckedChangeListener(null);
        holder.enable.setChecked(alarm.enabled);
        // Captures this row's alarm. applyAlarm with true moves a passed time forward a day at a
        // time before scheduling; false cancels its pending broadcast.
        holder.enable.setOnCheckedChangeListener((button, isChecked) -> {
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            alarm.applyAlarm(app, alarmManager, isChecked);
            // Saving persists the new enabled flag and time, so the switch state survives a
            // restart.
            app.saveAlarms();
        });
    }

    @Override
    public int getItemCount() {
        return app.getAlarms().size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView time;
        public SwitchCompat enable;

        public ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.alarmTime);
            enable = view.findViewById(R.id.alarmSwitch);
        }
    }
}
