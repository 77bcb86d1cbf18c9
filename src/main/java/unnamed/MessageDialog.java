/*
 * A two-button alert dialog configured through chainable setters. The setters must run before the
 * dialog is first shown, because onCreate reads title, body and listener only once.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirebex.catcher.exo_fake_video_call.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener {

    public String title;
    public String body;
    public OnActionListener listener;

    public interface OnActionListener {
        public void onAction(MessageDialog dialog, boolean result);
    }

    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setBody(String body) {
        this.body = body;
        return this;
    }

    public MessageDialog setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);
        TextView titleView = findViewById(R.id.title);
        TextView bodyView = findViewById(R.id.body);
        TextView okLabel = findViewById(R.id.ok);
        TextView cancelLabel = findViewById(R.id.cancel);
        // A null title hides the title view instead of showing empty text.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        bodyView.setText(body);
        okLabel.setOnClickListener(this);
        // Without a listener, cancel is hidden, and OK only dismisses the dialog.
        if (listener != null) {
            cancelLabel.setOnClickListener(this);
        } else {
            cancelLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs; result is true only for the OK view,
        // so any other clicked view reports false.
        dismiss();
        if (listener != null) {
            listener.onAction(this, v.getId() == R.id.ok);
        }
    }
}
