/*
 * Every constructor inflates the layout into this view and looks up its message and progress
 * views, and the show methods then switch between them. setMessage changes only the text, not
 * which of the two views is showing.
 */
package ro.cylavel.utilities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.cylavel.R;

/**
 * Empty-list placeholder: shows either a progress spinner or a message.
 */
public class CustomNoContentMessageView extends FrameLayout {
    private TextView mMessage;
    private ProgressBar mProgress;

    public CustomNoContentMessageView(Context context) {
        super(context);
        init();
    }

    public CustomNoContentMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomNoContentMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout's views as children, which is why
        // R.id.message and R.id.progress can be found right after.
        inflate(getContext(), R.layout.custom_no_content_message_view, this);
        mMessage = findViewById(R.id.message);
        mProgress = findViewById(R.id.progress);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void showLoading() {
        // The two states exclude each other: each show method hides the other view.
        mMessage.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    public void showMessage() {
        mProgress.setVisibility(View.GONE);
        mMessage.setVisibility(View.VISIBLE);
    }
}
