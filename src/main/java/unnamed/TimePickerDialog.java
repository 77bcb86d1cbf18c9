package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.prirebex.catcher.exo_fake_video_call.R;

/**
 * A dialog holding a TimePicker; OK reports the picked time to the listener, Cancel cancels.
 */
public class TimePickerDialog extends PickerDialog<TimePicker> {

    public TimePicker picker;

    public TimePickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_picker);
        picker = findViewById(R.id.timePicker);
        findViewById(R.id.ok).setOnClickListener(v -> confirm(picker));
        findViewById(R.id.cancel).setOnClickListener(v -> cancel());
    }
}
