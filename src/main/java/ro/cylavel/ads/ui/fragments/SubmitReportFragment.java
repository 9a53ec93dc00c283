/*
 * Collects an email and extra details for a report and passes them to the shared
 * SubmitReportPresenter, which validates them and answers through the view methods. init seeds the
 * presenter with the reason and ad id from the arguments and binds the form; a tap on submit hands
 * the typed text over. The presenter then reports field errors, messages or completion, and
 * submitDone closes the host activity with RESULT_OK so the reason screen closes as well. The
 * fragment registers with the presenter in onAttach and unregisters in onDetach.
 */
package ro.cylavel.ads.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.R;
import ro.cylavel.ads.contract.SubmitReportContract;
import ro.cylavel.ads.presenter.SubmitReportPresenter;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.fragments.BaseFragment;

public class SubmitReportFragment extends BaseFragment implements View.OnClickListener, SubmitReportContract.View {

    public static final String TAG = "submit_report_fragment";

    private TextInputLayout mEmailWrapper;
    private TextInputLayout mAdditionalInfoWrapper;
    private TextView mEmail;
    private TextView mAdditionalInfo;
    private Button mSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        final View view = inflater.inflate(R.layout.fragment_submit_report_ad, container, false);
        init(view, savedInstanceState);
        return view;
    }

    private void init(View view, Bundle savedInstanceState) {
        // When the activity or arguments are missing nothing is bound and the submit button gets
        // no listener, so onClick never runs with unset fields.
        if (getActivity() != null && getArguments() != null) {
            // Reason and ad id are pushed to the singleton presenter on every creation, so a screen
            // restored after the process was killed reports the same ad for the same reason.
            int reason = getArguments().getInt("reason");
            // A missing "reason" argument reads as 0.
            SubmitReportPresenter.getInstance().setReason(reason);

            String adId = getArguments().getString("ad_id");
            SubmitReportPresenter.getInstance().setAdId(adId);

            mEmailWrapper = view.findViewById(R.id.email_wrapper);
            mEmail = view.findViewById(R.id.email);
            // Signed-in users report under their account email, shown and locked so it cannot be
            // edited.
            if (UserUtils.isAuthenticated()) {
                if (mEmail != null) {
                    mEmail.setText(UserUtils.getUserEmail());
                    mEmail.setEnabled(false);
                }
            }

            mAdditionalInfoWrapper = view.findViewById(R.id.additional_info_wrapper);
            mAdditionalInfo = view.findViewById(R.id.additional_info);

            mSubmit = view.findViewById(R.id.submit);
            mSubmit.setOnClickListener(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SubmitReportPresenter.getInstance().attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SubmitReportPresenter.getInstance().detachView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.submit:
                // The fields are sent as typed, even when empty; the presenter checks them and
                // answers through invalidEmail and invalidAdditionalInfo.
                String email = mEmail.getText().toString();
                String additionalInfo = mAdditionalInfo.getText().toString();
                SubmitReportPresenter.getInstance().submit(email, additionalInfo);
                break;
        }
    }

    @Override
    public void showError(String message) {
        // Skipped when detached, since a toast needs a context.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void submitDone() {
        if (getActivity() != null) {
            Intent returnIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    @Override
    public void invalidAdditionalInfo(String errorMessage) {
        if (mAdditionalInfoWrapper != null) {
            // An empty message clears the field's error instead of showing a blank one;
            // invalidEmail below works the same way.
            if (errorMessage.isEmpty()) {
                mAdditionalInfoWrapper.setError(null);
            } else {
                mAdditionalInfoWrapper.setError(errorMessage);
            }
        }
    }

    @Override
    public void invalidEmail(String errorMessage) {
        if (mEmailWrapper != null) {
            if (errorMessage.isEmpty()) {
                mEmailWrapper.setError(null);
            } else {
                mEmailWrapper.setError(errorMessage);
            }
        }
    }

    @Override
    public void invalidAdditionalInfo(int errorTypeId) {
        if (mAdditionalInfoWrapper != null) {
            // Code 0 clears the error and 1 shows the report-reason text; any other code leaves
            // the current error as it is.
            switch (errorTypeId) {
                case 0:
                    mAdditionalInfoWrapper.setError(null);
                    break;
                case 1:
                    mAdditionalInfoWrapper.setError(getString(R.string.reportReason));
                    break;
            }
        }
    }

    @Override
    public void invalidEmail(int errorTypeId) {
        if (mEmailWrapper != null) {
            // 0 clears the error, 1 means empty and 2 means badly formed; other codes change
            // nothing.
            switch (errorTypeId) {
                case 0:
                    mEmailWrapper.setError(null);
                    break;
                case 1:
                    mEmailWrapper.setError(getString(R.string.email_validation_empty));
                    break;
                case 2:
                    mEmailWrapper.setError(getString(R.string.email_validation_invalid));
                    break;
            }
        }
    }

    @Override
    public void showMessage(final String message) {
        if (getActivity() != null) {
            // Posted to the UI thread so the presenter may call this from a background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void showError(final int errorId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The id is not used; every call shows the generic error text.
                    String message = getString(R.string.error);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String action) {

    }
}
