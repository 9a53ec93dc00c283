/*
 * Lets the user pick a reason for deactivating an ad and sends that choice to the server. onCreate
 * reads the ad id from the arguments, and onCreateView inflates the layout and wires up the
 * buttons. It then fetches the reasons, which are rendered as radio buttons followed by a hidden
 * free-text field, and also sets up an optional duplicate switch. Selecting a reason updates
 * mQuestionSelected, which drives both the deactivate button and the text field. On a "done" reply
 * the activity finishes with RESULT_OK and the ad id.
 */
package ro.cylavel.ads.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.DisableAdResponse;
import ro.cylavel.ads.data.utils.DuplicateAdHelper;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.parsers.ParseJson;

/**
 * A fragment which displays the reasons for deactivating an ad as radio buttons and sends the
 * selected reason to the server
 */
public class DeactivateAdReasonsFragment extends Fragment {

	private String mAdId;

	private LinearLayout wrapper;
	private LinearLayout mQuestionsWrapper;

	private Button mDeactivateButton;
	private TextView mCancelButton;

	private EditText mOthersEditText;

	private ArrayList<DisableAdResponse> mQuestions;

	/**
	 * Is -1 while nothing is selected. Otherwise it is an index into mQuestions and also the child
	 * index in mQuestionsWrapper, because the radio buttons are added in list order before the
	 * text field.
	 */
	private int mQuestionSelected = -1;

	private DuplicateAdHelper mDuplicateAdHelper;
	private Switch mDuplicateToggleButton;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Without a container no view is built, so initViews never runs and no reasons are
		// requested.
		if (container == null) {
			return null;
		}
		// Clears whatever the container already shows, so this layout replaces it instead of
		// stacking on top.
		container.removeAllViews();
		final View view = inflater.inflate(R.layout.fragment_deactivate_ads_reasons, container, false);

		initViews(view);

		return view;
	}

	private void init() {
		if (getArguments() == null) {
			return;
		}
		// If the id is missing, mAdId stays null and getQuestions closes the activity.
		if (getArguments().getString("deactivate_ad_id") != null) {
			mAdId = getArguments().getString("deactivate_ad_id");
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	private void initViews(final View view) {
		wrapper = (LinearLayout) view.findViewById(R.id.wrapper);
		mQuestionsWrapper = (LinearLayout) view.findViewById(R.id.questions_wrapper);
		mCancelButton = (TextView) view.findViewById(R.id.cancel_button);
		mDeactivateButton = (Button) view.findViewById(R.id.deactive_button);

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				getActivity().onBackPressed();
			}
		});

		mDeactivateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				deactivateAdAction();
			}
		});
		// Looked up before getQuestions, so the reasons callback can configure the switch.
		mDuplicateToggleButton = (Switch) view.findViewById(R.id.duplicate_toggle_button);
		getQuestions();
	}

	/**
	 * Enable and show the edit text only when the last ("others") reason is selected, otherwise disable and hide it
	 */
	public void setEditTextState() {

		boolean isOthers = false;

		// The selection counts as "others" when its key matches the last reason's key. With no
		// data or no selection it stays false, which keeps the field hidden.
		if (mQuestions != null && mQuestionSelected != -1) {
			isOthers = mQuestions.get(mQuestionSelected)
					.getKey() == mQuestions.get(mQuestions.size() - 1)
					.getKey();
		}


		if (mOthersEditText != null) {

			mOthersEditText.setEnabled(isOthers);

			if (isOthers) {
				mOthersEditText.setVisibility(View.VISIBLE);
				// Focuses the field and raises the soft keyboard so the user can type right away.
				mOthersEditText.requestFocus();
				((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else {
				mOthersEditText.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Calculate the state of the button.
	 * The button should be enabled when a value from the list is selected or for others -> the text field is not empty
	 */
	private void setButtonState() {

		// Until the reasons arrive, the button is left in its layout state.
		if (mQuestions == null) {
			return;
		}

		if (mQuestionSelected == -1) {
			disableButton();
			return;
		}

		// Example: with three reasons and index 2 selected, the last reason is chosen, so the
		// button turns on only after some text is typed.
		final boolean isOthers = mQuestions.get(mQuestionSelected).getKey() == mQuestions.get(mQuestions.size() - 1).getKey();
		if (isOthers) {
			if (mOthersEditText == null || mOthersEditText.getText().toString().isEmpty()) {
				disableButton();
			} else {
				enableButton();
			}
		} else {
			enableButton();
		}
	}

	private void disableButton() {
		mDeactivateButton.setEnabled(false);
		mDeactivateButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grayText, null));
	}

	private void enableButton() {
		mDeactivateButton.setEnabled(true);
		mDeactivateButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
	}

	/**
	 * Return a button instance which contains the text passed as parameters 
	 * */
	private RadioButton createRadioButton(final String radioButtonText, final int reasonsIndex) {

		// Each button is inflated on its own with no parent, outside any RadioGroup, so single
		// selection has to be enforced by the listener.
		final RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity())
				.inflate(R.layout.response_radio_box_layout, null);

		radioButton.setText(radioButtonText);
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					// Unchecks the previously chosen child by hand. That call re-enters this
					// listener with isChecked false, which does nothing.
					if (mQuestionSelected != -1) {
						((RadioButton) mQuestionsWrapper.getChildAt(mQuestionSelected)).setChecked(false);
					}
					mQuestionSelected = reasonsIndex;
					// Refreshes the button first, then shows or hides the text field for the new
					// choice.
					setButtonState();
					setEditTextState();
				}
			}
		});

		return radioButton;
	}

	/**
	 * Return a Edit Text instance 
	 * */
	private EditText createEditText() {

		// Kept in a field because setButtonState, setEditTextState and deactivateAdAction all read
		// it. It starts disabled and hidden until "others" is picked.
		mOthersEditText = new EditText(getActivity());
		mOthersEditText.setEnabled(false);
		mOthersEditText.setVisibility(View.GONE);
		mOthersEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Re-checks on every edit, so the button turns on as soon as the text is non-empty
				// and off again when it is cleared.
				setButtonState();
			}
		});

		return mOthersEditText;
	}

	private void deactivateAdAction() {
		final HashMap<String, String> params = new HashMap<>();
		// Sends nothing when no reason is chosen; in that state the button is normally disabled.
		if (mQuestionSelected == -1) {
			return;
		}
		params.put("reason", String.valueOf(mQuestions.get(mQuestionSelected)
				.getKey()));

		// Free text is sent only when the last reason is selected; every other reason sends an
		// empty "other".
		if (mQuestionSelected == mQuestions.size() - 1) {
			params.put("other", mOthersEditText.getText().toString());
		} else {
			params.put("other", "");
		}

		if (mDuplicateAdHelper != null && mDuplicateToggleButton != null) {
			// Sends 1 or 0, and only when the reasons response included duplicate data.
			params.put("duplicate", String.valueOf(mDuplicateToggleButton.isChecked() ? 1 : 0));
		}

		App.mApiInstance.setAdAction("deactivate", mAdId,
				params,
				new GenericCallback<String>() {
					@Override
					public void success(final String response) {
						// The reply may arrive after the fragment has detached, in which case it
						// is ignored.
						if (getActivity() == null) {
							return;
						}
						try {
							final JSONObject json = new JSONObject(response);
							final String status = json.getString("status");
							final String message = json.optString("message", "");

							if (status.equals("done")) {

								// Reuses the activity's own intent as the result data, with the
								// deactivated ad id added.
								final Intent data = getActivity().getIntent();
								final Bundle bundle = new Bundle();
								bundle.putString("deactivate_ad_id", mAdId);
								data.putExtras(bundle);

								getActivity().setResult(Activity.RESULT_OK, data);

								Toast.makeText(getActivity(), getString(R.string.deactivate_success), Toast.LENGTH_SHORT)
										.show();
								getActivity().finish();
							} else if (status.equals("error")) {
								// An error without a message shows nothing to the user.
								if (!message.isEmpty()) {
									Snackbar.make(wrapper, message, Snackbar.LENGTH_LONG)
											.setAction(getString(R.string.ok), null)
											.show();
								}
							}


						} catch (final JSONException e) {
							// A malformed reply or one missing "status" is only logged, and the
							// screen stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void failure(final Exception ex) {
						if (getActivity() == null) {
							return;
						}
						// On failure the result is marked cancelled, but the screen stays open so
						// the user can retry.
						getActivity().setResult(Activity.RESULT_CANCELED);
						Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT)
								.show();
					}
				}
		);

	}

	private void getQuestions() {
		if (getActivity() == null) {
			return;
		}

		if (mAdId == null || mAdId.isEmpty()) {
			// With no ad id there is nothing to deactivate, so the activity is closed.
			getActivity().finish();
		} else {
			App.mApiInstance.getDisableReasons(mAdId, new GenericCallback<String>() {
				@Override
				public void success(final String response) {
					if (getActivity() == null) {
						return;
					}
					mQuestions = ParseJson.parseQuestions(response);
					mDuplicateAdHelper = ParseJson.parseDuplicateAd(response);

					for (int i = 0; i < mQuestions.size(); i++) {
						mQuestionsWrapper.addView(createRadioButton(mQuestions.get(i).getValue(), i));
					}
					// Added after all the radio buttons, so each radio's child index equals its
					// reason index.
					mQuestionsWrapper.addView(createEditText());

					if (mDuplicateAdHelper != null && mDuplicateToggleButton != null) {
						final String title = mDuplicateAdHelper.getMessage();
						// The switch is hidden when the message is null, empty or the literal text
						// "null"; otherwise it shows the message and the server-provided checked
						// state.
						if (title == null || title.isEmpty() || title.equals("null")) {
							mDuplicateToggleButton.setVisibility(View.GONE);
						} else {
							mDuplicateToggleButton.setText(mDuplicateAdHelper.getMessage());
							mDuplicateToggleButton.setVisibility(View.VISIBLE);
							mDuplicateToggleButton.setChecked(mDuplicateAdHelper.isChecked());
						}
					}

					// Sets the initial state with nothing selected: the button is disabled and the
					// text field hidden.
					setButtonState();
					setEditTextState();
				}

				@Override
				public void failure(final Exception ex) {

				}
			});
		}
	}
}
