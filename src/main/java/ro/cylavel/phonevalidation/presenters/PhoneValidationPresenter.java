/*
 * Holds one shared presenter that drives phone-number validation. It tells the attached view
 * whether a number is already validated, asks the server to send a code to a number, and then
 * checks the code the user typed. Results reach the view as VALID_STATUS, INVALID_STATUS or
 * NEED_CODE_STATUS, or as error messages. Every view call is guarded by isViewAttached, so replies
 * that arrive with no view are dropped. The known numbers from setPhoneNumbers and the page from
 * setPage stay in the single instance between calls, and a separate listener is told of phone
 * edits.
 */
package ro.cylavel.phonevalidation.presenters;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.phonevalidation.contracts.PhoneValidationContract;
import ro.cylavel.phonevalidation.ui.interfaces.OnPhoneChangeListener;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

public class PhoneValidationPresenter extends BasePresenter<PhoneValidationContract.View> implements PhoneValidationContract.ViewActions {

	public static final int VALID_STATUS    = 1;
	public static final int INVALID_STATUS  = 2;
	public static final int NEED_CODE_STATUS = 3;

	private static final String TAG_CHECK_CODE = "check_code";
	private static final String TAG_CHECK_PHONE = "check_phone";
	private static final String TAG_PAGE = "page";

	/**
	 * Created on the first getInstance call and never cleared in this class, so its fields carry
	 * over from one use to the next.
	 */
	private static PhoneValidationPresenter mInstance = null;

	/**
	 * Maps each known number to whether it is already validated; checkPhoneNumberValidation reads
	 * it.
	 */
	private HashMap<String, Boolean> mPhoneNumbersValidationStates = new HashMap<>();
	private OnPhoneChangeListener mOnPhoneChangeListener;
	private boolean mPhoneValidationSended = false;
	private boolean mCodeValidationSended = false;

	/**
	 * An empty page means requests carry no page parameter.
	 */
	private String mPage = "";


	public static PhoneValidationPresenter getInstance() {
		if (mInstance==null) {
			mInstance = new PhoneValidationPresenter();
		}
		return mInstance;
	}

	private PhoneValidationPresenter() {

	}

	@Override
	public void setPhoneNumbers(HashMap<String, Boolean> phoneNumbers) {
		// The map is cleared before the null test, so passing null empties it instead of keeping
		// the old entries.
		mPhoneNumbersValidationStates.clear();

		if (phoneNumbers == null) {
			return;
		}

		mPhoneNumbersValidationStates.putAll(phoneNumbers);
	}

	@Override
	public void checkPhoneNumberValidation(String mPhoneNumber) {
		if(isViewAttached()) {
			int type;
			// A number counts as valid only when it is present with the value true. With {"A":
			// true}, "A" gives VALID_STATUS, while a false entry or an absent number gives
			// INVALID_STATUS.
			if (mPhoneNumbersValidationStates.containsKey(mPhoneNumber) && mPhoneNumbersValidationStates.get(mPhoneNumber)) {
				type = PhoneValidationPresenter.VALID_STATUS;
			} else {
				type = PhoneValidationPresenter.INVALID_STATUS;
			}

			getView().phoneNumberValidStatus(type);
		}
	}

	@Override
	public void sendCode(String form) {
		GenericCallback<String> genericCallback = new GenericCallback<String>() {
			@Override
			public void success(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws when status is missing; the catch then only prints the
					// trace and the view is not updated.
					String status = jsonObject.getString("status");
					String message = jsonObject.optString("message", "");
					if (status.equals("success")) {
						mPhoneValidationSended = true;
						if(isViewAttached()) {
							// Success here means a code was sent, so the view moves to the
							// code-entry state.
							getView().phoneNumberValidStatus(NEED_CODE_STATUS);
						}
					} else {
						if(isViewAttached()) {
							getView().invalidPhoneNumber(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(Exception exception) {
				exception.printStackTrace();
				// A failed request shows the generic error text through setError, in the same way
				// as an invalid-number message.
				setError(App.getAppContext().getString(R.string.error));
			}
		};

		HashMap<String, String> postParams = new HashMap<>();
		postParams.put(TAG_CHECK_PHONE, form);
		if(!mPage.isEmpty()) {
			postParams.put(TAG_PAGE, mPage);
		}
		App.mApiInstance.postPhoneValidationSendCode(postParams, genericCallback);
	}

	@Override
	public void validatePhoneNumberWithCode(String code, String number) {
		GenericCallback<String> genericCallback = new GenericCallback<String>() {
			@Override
			public void success(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					String message = jsonObject.optString("message");
					if (status.equals("success")) {
						mCodeValidationSended = true;

						// The number returned by the server replaces the input's text before the
						// valid status is shown. getInstance() returns this same object, since the
						// class keeps a single instance.
						String ic = jsonObject.optString("number");
						getInstance().setPhoneNumberInInput(ic);

						if(isViewAttached()) {
							getView().phoneNumberValidStatus(VALID_STATUS);
						}

					} else {
						// A rejected code keeps the view in the code-entry state and shows the
						// server's message.
						if(isViewAttached()) {
							getView().phoneNumberValidStatus(NEED_CODE_STATUS);
							getView().wrongValidationCode(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(Exception exception) {
				exception.printStackTrace();
				if(isViewAttached()) {
					getView().phoneNumberValidStatus(NEED_CODE_STATUS);
					getView().wrongValidationCode(App.getAppContext().getString(R.string.error));
				}
			}
		};

		HashMap<String, String> postParams = new HashMap<>();
		postParams.put(TAG_CHECK_CODE, code);
		postParams.put(TAG_CHECK_PHONE, number);
		if(!mPage.isEmpty()) {
			postParams.put(TAG_PAGE, mPage);
		}
		App.mApiInstance.postPhoneValidationValidate(postParams, genericCallback);
	}

	@Override
	public void setPage(String page) {
		// Null is ignored and the previous page stays in effect; an empty string stops the page
		// from being sent.
		if (page!=null) {
			mPage = page;
		}
	}

	@Override
	public void setPhoneNumberInInput(String ic) {
		if(isViewAttached()) {
			getView().setPhoneNumberInInput(ic);
		}
	}

	@Override
	public void phoneChanged(String phone) {
		if (mOnPhoneChangeListener!=null) mOnPhoneChangeListener.onPhoneChanged(phone);
	}

	@Override
	public void setOnPhoneChangeListener(OnPhoneChangeListener phoneChangeListener) {
		this.mOnPhoneChangeListener = phoneChangeListener;
	}

	@Override
	public void unsetOnPhoneChangeListener() {
		this.mOnPhoneChangeListener = null;
	}

	@Override
	public void setError(String message) {
		if(isViewAttached()) {
			getView().invalidPhoneNumber(message);
		}
	}
}
