/*
 * A text field that shows a tinted close icon in its right drawable slot only while it holds text
 * and has focus, and clears its text when a touch is released over that icon. The touch, focus and
 * text listeners set up in init each call handleClearButton, which recomputes that slot from the
 * current text and focus. Any edit also removes a shown error, and setClearButtonVisibility only
 * retints the icon.
 */
package ro.cylavel.utilities.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.textfield.TextInputEditText;

import ro.cylavel.R;
import ro.cylavel.utilities.Utils;

public class CustomEditText extends TextInputEditText {

    private Drawable mImgCloseButton;

    public CustomEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        mImgCloseButton = Utils.changeIconColor(context, R.drawable.close, R.color.accent);
        // Mutating gives this view its own drawable state, so the later color filter does not
        // change other users of the same resource.
        mImgCloseButton = mImgCloseButton.mutate();

        // Bounds are needed because setCompoundDrawablesRelative draws with the bounds already set
        // on the drawable.
        mImgCloseButton.setBounds(0, 0, mImgCloseButton.getIntrinsicWidth(), mImgCloseButton.getIntrinsicHeight());
        handleClearButton();
        // Clears the text when the touch is released over the end drawable
        this.setOnTouchListener((View v, MotionEvent event) -> {
            // Slot 2 is the right drawable; when no icon is shown, the touch is ignored.
            if (getCompoundDrawables()[2] == null) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // The hit area is the icon's width inside the right padding: with width 400, padding
            // 16 and icon 48, any x above 336 clears the text. The listener returns false, so
            // normal touch handling still runs.
            if (event.getX() > getWidth() - getPaddingRight() - mImgCloseButton.getIntrinsicWidth()) {
                setText("");
                handleClearButton();
            }
            return false;
        });

        this.setOnFocusChangeListener((v, hasFocus) -> handleClearButton());

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleClearButton();
                if (getError() != null) {
                    setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    void handleClearButton() {
        // Empty text or lost focus removes the right icon, so it appears only with both text and
        // focus; the other three slots are kept as they are.
        if (getText().toString().equals("")) {
            TextViewCompat.setCompoundDrawablesRelative(this,
                    getCompoundDrawables()[0],
                    getCompoundDrawables()[1], null,
                    getCompoundDrawables()[3]);
        } else if (hasFocus()) {
            TextViewCompat.setCompoundDrawablesRelative(this,
                    getCompoundDrawables()[0],
                    getCompoundDrawables()[1], mImgCloseButton,
                    getCompoundDrawables()[3]);
        } else {
            TextViewCompat.setCompoundDrawablesRelative(this,
                    getCompoundDrawables()[0],
                    getCompoundDrawables()[1], null,
                    getCompoundDrawables()[3]);
        }
    }

    public void setClearButtonVisibility(boolean isVisible) {
        // Only the tint switches between accent and light gray; whether the icon is shown is still
        // decided by handleClearButton.
        if (mImgCloseButton != null && getContext() != null) {
            int resourceID = ResourcesCompat.getColor(getResources(), R.color.accent, null);
            if (!isVisible) {
                resourceID = ResourcesCompat.getColor(getResources(), R.color.light_gray, null);
            }
            mImgCloseButton.setColorFilter(resourceID, PorterDuff.Mode.SRC_IN);
        }
    }
}
