/*
 * Edits one sender or receiver contact form. loadPersonDetails sets up the presenter's own
 * PersonDetails, setInputs copies form values into it by key, and validateInputs marks each field
 * on the view. savePersonDetails chains the last two steps and passes the details back only when
 * every check passes. Cities fetched by loadExcludedCities feed both the location picker and the
 * city check. showErrors maps server error keys that carry a sender_ or receiver_ prefix onto the
 * same field markers.
 */
package ro.cylavel.courier.presenters;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.courier.contracts.PersonDetailsContract;
import ro.cylavel.courier.data.models.PersonDetails;
import ro.cylavel.location.data.models.City;
import ro.cylavel.location.data.models.County;
import ro.cylavel.location.data.parser.ExcludedCitiesParser;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

public class PersonDetailsPresenter extends BasePresenter<PersonDetailsContract.View> implements
				PersonDetailsContract.ViewActions {

	private static PersonDetailsPresenter mInstance;
	private PersonDetails mPersonDetails;
	/**
	 * Starts empty and is replaced only by a successful loadExcludedCities answer.
	 */
	private ArrayList<String> mExcludedCities;

	public static PersonDetailsPresenter getInstance() {
		if (mInstance == null) {
			mInstance = new PersonDetailsPresenter();
		}
		return mInstance;
	}

	private PersonDetailsPresenter() {
		mExcludedCities = new ArrayList<>();
	}

	@Override
	public void loadPersonDetails(final PersonDetails personDetails) {
		// Must run before setInputs, setLocations, validateInputs or savePersonDetails, because
		// they use mPersonDetails without a null check.
		mPersonDetails = new PersonDetails(personDetails);
	}

	@Override
	public void updateViews() {
		if (isViewAttached() && mPersonDetails != null) {
			getView().updatePersonDetails(mPersonDetails);
			getView().updateLocationView(mPersonDetails.getCountyName(), mPersonDetails.getCityName());
		}
	}

	@Override
	public void setInputs(final HashMap<String, String> inputs) {
		// Keys not listed below are ignored, and fields with no key in the map keep their current
		// values.
		for (String key : inputs.keySet()) {
			switch (key) {
				case "company_name": {
					mPersonDetails.setCompanyName(inputs.get(key));
					break;
				}
				case "name": {
					mPersonDetails.setName(inputs.get(key));
					break;
				}
				case "phone": {
					mPersonDetails.setPhoneNumber(inputs.get(key));
					break;
				}
				case "email": {
					mPersonDetails.setEmail(inputs.get(key));
					break;
				}
				case "location_county_id": {
					mPersonDetails.setCountyId(inputs.get(key));
					break;
				}
				case "location_city_id": {
					mPersonDetails.setCityId(inputs.get(key));
					break;
				}
				case "address": {
					mPersonDetails.setAddress(inputs.get(key));
					break;
				}
				case "postal_code": {
					mPersonDetails.setPostalCode(inputs.get(key));
					break;
				}
			}
		}

	}

	@Override
	public boolean validateInputs() {
		// isFirst is true only for the first failing field, in the fixed order name, phone, email,
		// county, city, address, postal code. Example: a valid name, an empty phone and an empty
		// address give phoneInputEmpty(true), then addressInputEmpty(false). Every check runs even
		// after one fails, so all fields get a marker.
		if (getView() == null) {
			return false;
		}
		boolean success = true;
		boolean isFirst = true;
		if (mPersonDetails.getName().isEmpty()) {
			getView().nameInputEmpty(isFirst);
			success = false;
			isFirst = false;
		} else if (mPersonDetails.isNameValid()) {
			getView().nameInputValid();
		} else {
			getView().nameInputInvalid(isFirst);
			success = false;
			isFirst = false;
		}
		if (mPersonDetails.getPhoneNumber().isEmpty()) {
			getView().phoneInputEmpty(isFirst);
			success = false;
			isFirst = false;
		} else if (mPersonDetails.isPhoneNumberValid()) {
			getView().phoneInputValid();
		} else {
			getView().phoneInputInvalid(isFirst);
			success = false;
			isFirst = false;
		}
		// Email is required and checked only for the sender type; for other types it is skipped.
		if (mPersonDetails.getType() == PersonDetails.TYPE_SENDER) {
			if (mPersonDetails.getEmail().isEmpty()) {
				getView().emailInputEmpty(isFirst);
				success = false;
				isFirst = false;
			} else if (Utils.isEmailValid(mPersonDetails.getEmail())) {
				getView().emailInputValid();
			} else {
				getView().emailInputInvalid(isFirst);
				success = false;
				isFirst = false;
			}
		}
		// County and city report through the same location markers, so a valid county can be
		// followed by an empty or invalid mark from the city check.
		if (mPersonDetails.getCountyId().isEmpty()) {
			getView().locationInputEmpty(isFirst);
			success = false;
			isFirst = false;
		} else {
			getView().locationInputValid();
		}
		if (mPersonDetails.getCityId().isEmpty()) {
			getView().locationInputEmpty(isFirst);
			success = false;
			isFirst = false;
		} else if (!mPersonDetails.isCityExcluded(mExcludedCities)) {
			getView().locationInputValid();
		} else {
			getView().locationInputInvalid(isFirst);
			success = false;
			isFirst = false;
		}
		if (mPersonDetails.getAddress().isEmpty()) {
			getView().addressInputEmpty(isFirst);
			success = false;
			isFirst = false;
		} else {
			getView().addressInputValid();
		}
		if (mPersonDetails.getPostalCode().isEmpty()) {
			getView().postalCodeInputEmpty(isFirst);
			success = false;
		} else {
			getView().postalCodeInputValid();
		}
		// The overall result is stored on the details as well as returned.
		mPersonDetails.setIsSet(success);
		return success;
	}

	@Override
	public void savePersonDetails(final HashMap<String, String> inputs) {
		if (isViewAttached() && getView() != null) {
			setInputs(inputs);
			boolean inputsAreValid = validateInputs();
			if (inputsAreValid) {
				getView().showAfterSaveDetails(mPersonDetails);
			}
		}
	}

	@Override
	public void openLocations() {
		if (isViewAttached()) {
			getView().showLocations(mExcludedCities);
		}
	}

	/**
	 * A null city or county leaves that part of the details unchanged; the location view is
	 * refreshed either way.
	 */
	@Override
	public void setLocations(final City city, final County county) {
		if (county != null) {
			mPersonDetails.setCountyName(county.getLabel());
			mPersonDetails.setCountyId(String.valueOf(county.getId()));
		}
		if (city != null) {
			mPersonDetails.setCityName(city.getLabel());
			mPersonDetails.setCityId(String.valueOf(city.getId()));
		}
		if (isViewAttached()) {
			getView().updateLocationView(mPersonDetails.getCountyName(), mPersonDetails.getCityName());
		}
	}

	@Override
	public void loadExcludedCities() {
		// Sends no parameters. The list is replaced only when the answer reports success; on
		// failure or a parse error the previous list stays.
		GenericCallback<String> callback = new GenericCallback<String>() {
			@Override
			public void success(final String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						mExcludedCities = ExcludedCitiesParser.parseExcludedCities(jsonObject.getJSONArray("cities"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(final Exception error) {
				error.printStackTrace();
			}
		};
		HashMap<String, String> params = new HashMap<>();
		App.mApiInstance.postCourierCitiesExcluded(params, callback);
	}

	@Override
	public void showErrors(final HashMap<String, String> errors) {
		if (isViewAttached() && getView() != null) {
			boolean isFirst = true;
			// The prefix is cut from the start of the key, so "sender_phone" becomes "phone". Keys
			// with neither prefix get an empty tag and, like unknown tags, match no case. City and
			// county errors both go to the one location marker.
			for (String key : errors.keySet()) {
				String tag = "";
				if (key.contains("sender_")) {
					tag = key.substring("sender_".length());
				} else if (key.contains("receiver_")) {
					tag = key.substring("receiver_".length());
				}
				switch (tag) {
					case "name": {
						getView().nameInputInvalid(errors.get(key), isFirst);
						isFirst = false;
						break;
					}
					case "phone": {
						getView().phoneInputInvalid(errors.get(key), isFirst);
						isFirst = false;
						break;
					}
					case "email": {
						getView().emailInputInvalid(errors.get(key), isFirst);
						isFirst = false;
						break;
					}
					case "location_city_id":
					case "location_county_id": {
						getView().locationInputInvalid(errors.get(key), isFirst);
						isFirst = false;
						break;
					}
					case "address": {
						getView().addressInputInvalid(errors.get(key), isFirst);
						isFirst = false;
						break;
					}
					case "postal_code": {
						getView().postalCodeInvalid(errors.get(key), isFirst);
						isFirst = false;
						break;
					}
				}
			}
		}
	}

	@Override
	public void showCurrentLocation() {
		if(isViewAttached() && getView() != null) {
			// Redraws only when both the city and county ids are present and non-empty.
			if (mPersonDetails != null &&
							mPersonDetails.getCityId() != null &&
							!mPersonDetails.getCityId().isEmpty() &&
							mPersonDetails.getCountyId() != null &&
							!mPersonDetails.getCountyId().isEmpty()) {
				getView().updateLocationView(mPersonDetails.getCountyName(),
								mPersonDetails.getCityName());
			}
		}
	}
}
