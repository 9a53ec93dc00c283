/*
 * Builds the signed-in account settings screen and wires each row to one click handler, which
 * opens the profile, password or notification screens or shows the logout and delete dialogs. The
 * person/company profile type lives in the static sUserTypeValue. onCreateView fills it from saved
 * state or from a network user fetch, setProfileType mirrors it into the label, and
 * submitProfileType sends it to the server and rolls back when the server does not confirm. Both
 * logout and a successful deletion end in logout(), which clears the session and finishes the host
 * activity with a result flagged "logout". Unauthenticated users get the inflated layout with no
 * listeners attached.
 */
package ro.cylavel.profile.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.michaelbel.bottomsheet.BottomSheet;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.password.ui.activities.ChangePasswordActivity;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.profile.ui.activities.EditUserActivity;
import ro.cylavel.settings.ui.activities.NotificationsSettingsActivity;
import ro.cylavel.settings.ui.factories.PersonTypeBottomChooserCommandFactory;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.tracker.Tracker;

public abstract class FlavourBaseMyAccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Type codes are sent as the "type" body field and compared against User.getType();
     * setProfileType treats any value other than COMPANY as PERSON.
     */
    public static final String PERSON = "1";
    public static final String COMPANY = "2";

    /**
     * Because it is static, the last chosen type is shared by every instance and outlives the
     * fragment; it stays PERSON until saved state or a network result replaces it.
     */
    public static String sUserTypeValue = PERSON;

    private TextView mUserType;

    @Override
    public void onResume() {
        super.onResume();
        // Reports a page view each time the fragment becomes visible, not only when it is first
        // created.
        Tracker.getTracker().trackPage(getActivity(), "Setari cont");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built, and the fragment shows nothing.
        if (container == null)
            return null;

        TextView myProfile;
        TextView changePassword;
        TextView notifications;
        TextView logout;
        TextView delete;

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Only signed-in users get click listeners and the type lookup; otherwise the layout is
        // returned with no click handling.
        if (UserUtils.isAuthenticated()) {
            mUserType = view.findViewById(R.id.userType);
            mUserType.setOnClickListener(this);

            // On recreation the saved type is restored instead of fetched again; if the network
            // fetch fails, nothing is done and the label keeps its inflated text.
            if (savedInstanceState != null) {
                sUserTypeValue = savedInstanceState.getString("userTypeValue");
                setProfileType(sUserTypeValue);
            } else {
                App.getLoggedInUserFromNetwork(new GenericCallback<User>() {
                    @Override
                    public void success(User result) {
                        setProfileType(result.getType());
                    }

                    @Override
                    public void failure(Exception error) {
                    }
                });
            }

            myProfile = view.findViewById(R.id.myProfile);
            myProfile.setOnClickListener(this);

            changePassword = view.findViewById(R.id.changePassword);
            changePassword.setOnClickListener(this);

            notifications = view.findViewById(R.id.notifications);
            notifications.setOnClickListener(this);

            logout = view.findViewById(R.id.logout);
            logout.setOnClickListener(this);

            delete = view.findViewById(R.id.delete);
            delete.setOnClickListener(this);
        }

        return view;
    }

    private void setProfileType(String value) {

        // Drops calls that arrive after the fragment is detached or when the label was never
        // looked up, since getString needs an attached fragment.
        if(getActivity() == null) return;

        if (mUserType == null) return;


        // Also writes the static field, so this call alone keeps field and label in step; e.g. "2"
        // selects COMPANY, while "1" or any other string selects PERSON.
        if (value.equals(COMPANY)) {
            sUserTypeValue = COMPANY;
            mUserType.setText(getString(R.string.company));
        } else {
            sUserTypeValue = PERSON;
            mUserType.setText(getString(R.string.person));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myProfile:
                startActivity(new Intent(getActivity(), EditUserActivity.class));
                break;
            case R.id.userType:
                // Once the account is a company the chooser is never shown, so on this screen the
                // type can only move from person to company.
                if (sUserTypeValue.equalsIgnoreCase(COMPANY))
                    break;

                showPicker();
                break;
            case R.id.changePassword:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.notifications:
                startActivity(new Intent(getActivity(), NotificationsSettingsActivity.class));
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
            case R.id.delete:
                showDeleteAccountDialog();
                break;
        }
    }

    private void showDeleteAccountDialog() {
        new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setMessage("E\u0219ti sigur c\u0103 vrei s\u0103 \u0219tergi contul t\u0103u?")
                .setTitle(R.string.delete_account)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The server identifies the account to delete by the stored user email.
                    HashMap<String, String> bodyParams = new HashMap<>();
                    bodyParams.put("email", UserUtils.getUserEmail());
                    App.mApiInstance.deleteAccount(bodyParams, new GenericCallback<String>() {
                        @Override
                        public void success(String result) {
                            // A successful deletion reuses the logout path, so the session is
                            // cleared and the activity closes the same way as a normal sign-out.
                            logout();
                        }

                        @Override
                        public void failure(Exception error) {
                            // The application context is used since the fragment may be detached
                            // when the failure arrives.
                            Toast.makeText(App.getAppContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                })
                .setNegativeButton(R.string.give_up, (dialog, which) -> {

                })
                .show();
    }

    private void showPicker() {

        if (getActivity() == null) return;

        DialogInterface.OnClickListener onClickListener = (dialog, itemId) -> {
            boolean shouldUpdate = false;

            // Captures the type before setProfileType overwrites it, so shouldUpdate is true only
            // when the pick differs; picking the current type sends no request.
            final String profileType = sUserTypeValue;

            switch (itemId) {
                case R.id.action_pick_person:
                    setProfileType(PERSON);
                    shouldUpdate = !profileType.equals(PERSON);
                    break;
                case R.id.action_pick_company:
                    setProfileType(COMPANY);
                    shouldUpdate = !profileType.equals(COMPANY);
                    break;
            }

            if (shouldUpdate) {
                // The label and static field already hold the new type here; submitProfileType
                // reverts both if the server does not confirm it.
                submitProfileType();
            }

        };

        new BottomSheet.Builder(getActivity())
                .setTitle(getResources().getString(R.string.profile))
                .setMenu(R.menu.menu_person_type,
                        PersonTypeBottomChooserCommandFactory.INSTANCE
                                .createChooserCommand(R.menu.menu_person_type, onClickListener))
                .setFullWidth(true)
                .show();
    }

    private void submitProfileType() {
        HashMap<String, String> bodyParams = new HashMap<>();
        // Sends the type already applied locally; the previous type is restored if the server
        // rejects it or the request fails.
        final String previousType = sUserTypeValue.equals(COMPANY) ? PERSON : COMPANY;
        bodyParams.put("type", sUserTypeValue);
        App.mApiInstance.updateSettings(bodyParams, "changeType", new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.optString("status");
                    String error = response.optString("message_error");

                    // Only a "done" status commits the new type to the in-memory logged-in user;
                    // any other status restores previousType and shows the server's message_error
                    // text when it is non-empty.
                    if (status.contentEquals("done")) {
                        App.mLoggedInUser.setType(sUserTypeValue);
                        Toast.makeText(App.getAppContext(), R.string.successUserType, Toast.LENGTH_LONG).show();
                    } else {
                        sUserTypeValue = previousType;
                        setProfileType(previousType);
                        if (!error.isEmpty()) {
                            Toast.makeText(App.getAppContext(), error, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed as JSON shows a generic error toast.
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(Exception error) {
                sUserTypeValue = previousType;
                setProfileType(previousType);
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreateView can restore the type without a network call after recreation.
        outState.putString("userTypeValue", sUserTypeValue);
    }

    private void showLogoutDialog() {
        // The dialog needs a context, so nothing is shown once the fragment is detached.
        if (getContext() == null)
            return;
        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setMessage(getResources().getString(R.string.logout))
                .setPositiveButton("Da", (dialog, which) -> {
                    dialog.dismiss();
                    logout();
                })
                .setNegativeButton("Nu", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void logout() {
        // The session is cleared even when the fragment is detached; only delivering the result
        // and finishing need the activity.
        UserUtils.logoutUser();
        if (getActivity() != null) {
            Intent returnIntent = new Intent();
            Bundle b = new Bundle();
            // Lets the activity that started this one detect the sign-out from the "logout" extra
            // on a RESULT_OK result.
            b.putBoolean("logout", true);
            returnIntent.putExtras(b);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    /**
     * Push notifications are not handled on this screen.
     */
    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationType) {

    }

    public static final String TAG = "my_account_fragment";

}
