package unnamed;

import android.content.Context;

/**
 * A dialog that lets the user pick a value of type T and reports it, or the cancel, to its
 * listener.
 */
public abstract class PickerDialog<T> extends BaseDialog {

    public Listener<T> listener;

    public interface Listener<T> {
        void onTimeSet(PickerDialog<T> dialog, T data);

        void onCancel(PickerDialog<T> dialog);
    }

    public PickerDialog(Context context) {
        super(context);
        setOnCancelListener(dialog -> {
            if (listener != null)
                listener.onCancel(this);
        });
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    /**
     * Closes the dialog and hands the picked value to the listener.
     */
    protected void confirm(T data) {
        dismiss();
        if (listener != null)
            listener.onTimeSet(this, data);
    }
}
