/*
 * Shows a form for changing the account password, checks it on the device, sends it to the server,
 * and then either leaves the screen or shows errors under each field. onCreateView inflates the
 * layout and stores the three inputs and their wrappers. The done menu action calls submitForm,
 * which reads those fields, so the view must exist first. The server reply arrives in a callback
 * that either shows a success toast and goes back, or writes the messages from its errors object
 * under the matching fields.
 */
package ro.cylavel.password.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.tracker.Tracker;

public class ChangePasswordFragment extends BaseFragment{
	public static final String TAG = "change_password_fragment";

	private TextInputLayout mOldPasswordWrapper;
	private TextInputLayout mNewPasswordWrapper;
	private TextInputLayout mRepeatPasswordWrapper;
	private TextInputEditText mOldPasswordInput;
	private TextInputEditText mNewPasswordInput;
	private TextInputEditText mRepeatPasswordInput;

	@Override
	public void onResume() {
		super.onResume();

		// Tracker
		Tracker.getTracker().trackPage(getActivity(), "Schimba parola");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no layout is inflated and the fragment has no view, so the
		// input fields stay unset.
		if(container == null){
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_change_password, container, false);

		hideKeyboardWhenClickOutside(view);

		mOldPasswordWrapper = view.findViewById(R.id.old_password_wrapper);
		mNewPasswordWrapper = view.findViewById(R.id.new_password_wrapper);
		mRepeatPasswordWrapper = view.findViewById(R.id.repeat_password_wrapper);

		mOldPasswordInput = view.findViewById(R.id.old_password_input);
		mNewPasswordInput = view.findViewById(R.id.new_password_input);
		mRepeatPasswordInput = view.findViewById(R.id.repeat_password_input);

		return view;
	}

	private void submitForm(){
		String oldPassword = mOldPasswordInput.getText().toString();
		String newPassword = mNewPasswordInput.getText().toString();
		String repeatPassword = mRepeatPasswordInput.getText().toString();

		// Errors from the previous attempt are cleared first so only the current problems stay
		// visible.
		mOldPasswordWrapper.setError(null);
		mNewPasswordWrapper.setError(null);
		mRepeatPasswordWrapper.setError(null);

		// Each check runs even after an earlier one fails, so every field's error shows at once.
		// For example, an empty old password, new "abc" and repeat "abd" give three errors and
		// send no request.
		boolean valid = true;
		if(oldPassword.isEmpty()){
			mOldPasswordWrapper.setError(getString(R.string.old_password_empty_validation));
			valid = false;
		}

		// The test counts characters: "abcde" (5) fails and "abcdef" (6) passes. The same limit is
		// passed as text into the error message.
		if(newPassword.length() < 6){
			mNewPasswordWrapper.setError(getString(R.string.min_chars_field_validation, getString(R.string.newPassword), "6"));
			valid = false;
		}

		if(!repeatPassword.equals(newPassword)){
			mRepeatPasswordWrapper.setError(getString(R.string.passNoMatch));
			valid = false;
		}

		if(valid){
			HashMap<String, String> postParams = new HashMap<>();
			postParams.put("old_password", oldPassword);
			postParams.put("password", newPassword);
			postParams.put("repeat_password", repeatPassword);
			App.mApiInstance.updateSettings(postParams, "changePassword", new GenericCallback<String>() {
				@Override
				public void success(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.optString("status");
						JSONObject errors = jsonObject.optJSONObject("errors");
						// Only the status text "done" counts as success. A missing status reads as
						// an empty string and falls through to the errors branch, and when there
						// is no errors object either, nothing is shown.
						if(status.contentEquals("done")){
							Toast.makeText(App.getAppContext(),
									R.string.successPasswordChanged, Toast.LENGTH_LONG).show();
							// getActivity() is null once the fragment is detached, which can
							// happen before the reply arrives.
							if(getActivity() != null){
								getActivity().onBackPressed();
							}
						} else if(errors != null){
							for (Iterator<String> it = errors.keys(); it.hasNext(); ) {
								String key = it.next();
								// Each key must map to an array; otherwise getJSONArray throws and
								// the catch below shows the generic error toast instead.
								JSONArray strArray = errors.getJSONArray(key);
								String errorMessage = "";
								// The messages are joined with no separator, so ["Too short",
								// "Weak"] becomes "Too shortWeak".
								for(int i = 0; i < strArray.length(); i++){
									errorMessage += strArray.getString(i);
								}
								// Keys other than the three listed are ignored.
								switch (key){
									case "old_password":
										if(mOldPasswordWrapper != null) mOldPasswordWrapper.setError(errorMessage);
										break;
									case "new_password":
										if(mNewPasswordWrapper != null) mNewPasswordWrapper.setError(errorMessage);
										break;
									case "repeat_password":
										if(mRepeatPasswordWrapper != null) mRepeatPasswordWrapper.setError(errorMessage);
										break;
								}
							}
						}
					} catch (JSONException e) {
						Toast.makeText(App.getAppContext(),
								R.string.error, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void failure(Exception exception) {
					Log.d("ApiCallError", String.valueOf(exception.getMessage()));
					Toast.makeText(App.getAppContext(),
							R.string.error, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_done:
				// The done action is consumed even without a connection, and in that case nothing
				// is submitted.
				if(Utils.checkInternetConnection()){
					submitForm();
				}

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void applyNotification(RemoteMessage remoteMessage, String action) {

	}
}
