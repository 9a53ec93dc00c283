/*
 * Compound phone input that forwards everything to the PhoneValidationPresenter singleton and
 * draws what it answers. Each edit of the number clears the error and reports the trimmed text
 * through phoneChanged, then checkPhoneNumberValidation. The presenter replies with
 * phoneNumberValidStatus, which shows the valid label, the send button or the code input. The view
 * attaches itself to the presenter in init and again on each attach to the window, and on removal
 * it detaches only if no other view has replaced it.
 */
package ro.cylavel.phonevalidation.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.cylavel.R;
import ro.cylavel.phonevalidation.contracts.PhoneValidationContract;
import ro.cylavel.phonevalidation.presenters.PhoneValidationPresenter;
import ro.cylavel.utilities.inputs.data.ErrorTag;

/**
 * The phone input of a form: a number that is not yet validated gets a button that sends it a
 * code, then an input for that code. It is the view of the shared PhoneValidationPresenter from
 * its creation, so the form can set the number at once.
 */
public class PhoneValidationView extends LinearLayout implements PhoneValidationContract.View {

    private EditText mPhoneInput;
    private TextView mValidLabel;
    private View mSendCodeButton;
    private View mCodeWrapper;
    private EditText mCodeInput;
    private TextView mError;

    public PhoneValidationView(Context context) {
        super(context);
        init();
    }

    public PhoneValidationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout must contain every id looked up below; this runs before any listener can use
        // them.
        inflate(getContext(), R.layout.phone_validation_view, this);
        setOrientation(VERTICAL);
        mPhoneInput = findViewById(R.id.phone_input);
        mValidLabel = findViewById(R.id.phone_valid_label);
        mSendCodeButton = findViewById(R.id.send_code_button);
        mCodeWrapper = findViewById(R.id.code_wrapper);
        mCodeInput = findViewById(R.id.code_input);
        mError = findViewById(R.id.error);

        mPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a number typed with a trailing space reach the presenter as the
                // same number.
                String phone = s.toString().trim();
                mError.setVisibility(GONE);
                // The presenter learns of the change before it is asked for the number's status.
                PhoneValidationPresenter.getInstance().phoneChanged(phone);
                PhoneValidationPresenter.getInstance().checkPhoneNumberValidation(phone);
            }
        });
        // Both buttons read the inputs at tap time, trimmed like the watcher's text.
        mSendCodeButton.setOnClickListener(v ->
                PhoneValidationPresenter.getInstance().sendCode(mPhoneInput.getText().toString().trim()));
        findViewById(R.id.validate_button).setOnClickListener(v ->
                PhoneValidationPresenter.getInstance().validatePhoneNumberWithCode(
                        mCodeInput.getText().toString().trim(), mPhoneInput.getText().toString().trim()));
        PhoneValidationPresenter.getInstance().attachView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching again here restores the link after a detach, for example when the view is
        // removed and added back.
        PhoneValidationPresenter.getInstance().attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Another form may have taken the presenter meanwhile.
        if (PhoneValidationPresenter.getInstance().getView() == this) {
            PhoneValidationPresenter.getInstance().detachView();
        }
        super.onDetachedFromWindow();
    }

    public void setErrorTag(ErrorTag errorTag) {
        mError.setTag(errorTag);
    }

    @Override
    public void phoneNumberValidStatus(int status) {
        // Worked case: NEED_CODE_STATUS with a typed number hides the valid label, shows the send
        // button and the code input, and moves focus to the code. VALID_STATUS shows only the
        // label.
        boolean valid = status == PhoneValidationPresenter.VALID_STATUS;
        // An empty input has no number to send a code to, so the button stays hidden whatever the
        // status.
        boolean empty = mPhoneInput.getText().toString().trim().isEmpty();
        mValidLabel.setVisibility(valid ? VISIBLE : GONE);
        mSendCodeButton.setVisibility(valid || empty ? GONE : VISIBLE);
        mCodeWrapper.setVisibility(status == PhoneValidationPresenter.NEED_CODE_STATUS ? VISIBLE : GONE);
        if (status == PhoneValidationPresenter.NEED_CODE_STATUS) {
            mCodeInput.requestFocus();
        }
    }

    @Override
    public void invalidPhoneNumber(String message) {
        showError(message);
    }

    @Override
    public void wrongValidationCode(String message) {
        showError(message);
    }

    private void showError(String message) {
        mError.setText(message);
        // A null or empty message hides the error line instead of showing a blank one.
        mError.setVisibility(message == null || message.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void setPhoneNumberInInput(String phoneNumber) {
        String phone = phoneNumber != null ? phoneNumber : "";
        // setText fires afterTextChanged, which calls the presenter again, so an equal text is
        // left untouched. The check compares untrimmed text, so "0722 " in the input is replaced
        // by "0722".
        if (!phone.equals(mPhoneInput.getText().toString())) {
            mPhoneInput.setText(phone);
        }
    }
}
