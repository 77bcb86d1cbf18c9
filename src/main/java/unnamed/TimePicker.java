package unnamed;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform time picker, giving the picked hour of the day and minute.
 */
public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getHourOfDay() {
        return getHour();
    }
}
