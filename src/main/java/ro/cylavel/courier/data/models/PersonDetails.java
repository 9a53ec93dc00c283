/*
 * Holds one party of a courier order, sender or receiver as chosen by the type, with contact,
 * address and location fields stored as strings. Setters fill the fields, and the parser in this
 * document does so from JSON. updateSetStatus then derives the completeness flag, the validators
 * check name, phone and email, and getParams turns the fields into request parameters whose keys
 * carry the sender_ or receiver_ prefix. As a Parcelable it can pass between Android components,
 * so writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package ro.cylavel.courier.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class PersonDetails implements Parcelable {
	/**
	 * Prefixes that getParams puts before each field tag to tell the two parties apart, so SENDER
	 * + "name" gives "sender_name".
	 */
	public final static String SENDER = "sender_";
	public final static String RECEIVER = "receiver_";
	public final static String TAG = "person_details";

	public final static String TAG_NAME = "name";
	public final static String TAG_PHONE = "phone";
	public final static String TAG_EMAIL = "email";
	public final static String TAG_ADDRESS = "address";
	public final static String TAG_ERRORS = "errors";
	public final static String TAG_COMPANY = "company_name";
	public final static String TAG_POSTAL_CODE = "postal_code";

	public static final String TAG_COUNTY_NAME = "county_name";
	public static final String TAG_CITY_NAME = "city_name";
	public final static String TAG_LOCATION_COUNTY_ID = "location_county_id";
	public final static String TAG_LOCATION_CITY_ID = "location_city_id";

	/**
	 * The parser in this document reads these same strings, such as "sender_phone", as keys of an
	 * order's details JSON.
	 */
	public final static String TAG_SENDER_NAME = SENDER + "name";
	public final static String TAG_SENDER_PHONE = SENDER + "phone";
	public final static String TAG_SENDER_EMAIL = SENDER + "email";
	public final static String TAG_SENDER_ADDRESS = SENDER + "address";
	public final static String TAG_SENDER_COMPANY = SENDER + "company_name";
	public final static String TAG_SENDER_POSTAL_CODE = SENDER + "postal_code";
	public final static String TAG_SENDER_LOCATION_COUNTY_ID = SENDER + "location_county_id";
	public final static String TAG_SENDER_LOCATION_CITY_ID = SENDER + "location_city_id";

	public final static String TAG_RECEIVER_NAME = RECEIVER + "name";
	public final static String TAG_RECEIVER_PHONE = RECEIVER + "phone";
	public final static String TAG_RECEIVER_EMAIL = RECEIVER + "email";
	public final static String TAG_RECEIVER_ADDRESS = RECEIVER + "address";
	public final static String TAG_RECEIVER_COMPANY = RECEIVER + "company_name";
	public final static String TAG_RECEIVER_POSTAL_CODE = RECEIVER + "postal_code";
	public final static String TAG_RECEIVER_LOCATION_COUNTY_ID = RECEIVER + "location_county_id";
	public final static String TAG_RECEIVER_LOCATION_CITY_ID = RECEIVER + "location_city_id";

	/**
	 * Values of mType that getParams switches on; any other value leaves every parameter key as
	 * the empty string.
	 */
	public static final int TYPE_SENDER = 0;
	public static final int TYPE_RECEIVER = 1;

	public static final Creator<PersonDetails> CREATOR = new Creator<PersonDetails>() {
		@Override
		public PersonDetails createFromParcel(Parcel in) {
			return new PersonDetails(in);
		}

		@Override
		public PersonDetails[] newArray(int size) {
			return new PersonDetails[size];
		}
	};

	protected int mType;
	protected String mName;

	protected String mPhoneNumber;
	protected String mEmail;
	protected String mAddress;

	protected String mCompanyName;
	protected String mPostalCode;
	protected String mCountyId;
	protected String mCityId;

	/**
	 * The type constructor does not set these two, so they stay null until a setter, the copy
	 * constructor or a parcel supplies them.
	 */
	private String mCountyName;
	private String mCityName;

	/**
	 * Changes only through updateSetStatus or setIsSet; the field setters never recompute it.
	 */
	private boolean mIsSet;

	/**
	 * Starts every field except the two names as an empty string, so updateSetStatus and the
	 * validators can call isEmpty and length on them directly.
	 */
	public PersonDetails(int type) {
		mType = type;

		mName = "";
		mPhoneNumber = "";
		mEmail = "";

		mAddress = "";
		mCompanyName = "";

		mPostalCode = "";
		mCountyId = "";
		mCityId = "";

		mIsSet = false;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: one int, ten strings, then a byte where 1
	 * means set.
	 */
	public PersonDetails(Parcel parcel) {
		mType = parcel.readInt();
		mName = parcel.readString();
		mPhoneNumber = parcel.readString();
		mEmail = parcel.readString();
		mAddress = parcel.readString();
		mCompanyName = parcel.readString();
		mPostalCode = parcel.readString();
		mCountyId = parcel.readString();
		mCityId = parcel.readString();
		mCountyName = parcel.readString();
		mCityName = parcel.readString();
		mIsSet = parcel.readByte() == 1;
	}

	/**
	 * Copies every field, including the set flag as it stands, without recomputing the flag.
	 */
	public PersonDetails(PersonDetails receiverPersonDetails) {
		mType = receiverPersonDetails.mType;
		mName = receiverPersonDetails.mName;

		mPhoneNumber = receiverPersonDetails.mPhoneNumber;
		mEmail = receiverPersonDetails.mEmail;
		mAddress = receiverPersonDetails.mAddress;

		mCompanyName = receiverPersonDetails.mCompanyName;
		mPostalCode = receiverPersonDetails.mPostalCode;
		mCountyId = receiverPersonDetails.mCountyId;
		mCityId = receiverPersonDetails.mCityId;

		mCountyName = receiverPersonDetails.mCountyName;
		mCityName = receiverPersonDetails.mCityName;

		mIsSet = receiverPersonDetails.mIsSet;
	}

	/**
	 * The flag ends true only when name, phone, county id, city id, address and postal code are
	 * all non-empty; email and company name are not checked. Each line ANDs one more check into
	 * the result, so a record filled in except for an empty postal code ends false. A null in any
	 * of the six fields makes isEmpty throw.
	 */
	public void updateSetStatus() {
		mIsSet = !mName.isEmpty();
		mIsSet = !mPhoneNumber.isEmpty() && mIsSet ? true : false;
		mIsSet = !mCountyId.isEmpty() && mIsSet ? true : false;
		mIsSet = !mCityId.isEmpty() && mIsSet ? true : false;
		mIsSet = !mAddress.isEmpty() && mIsSet ? true : false;
		mIsSet = !mPostalCode.isEmpty() && mIsSet ? true : false;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public void setCompanyName(String companyName) {
		mCompanyName = companyName;
	}

	public String getName() {
		return mName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public String getPostalCode() {
		return mPostalCode;
	}

	public void setPostalCode(String postalCode) {
		mPostalCode = postalCode;
	}

	public String getCountyId() {
		return mCountyId;
	}

	public String getCityId() {
		return mCityId;
	}

	public void setCountyId(String countyId) {
		mCountyId = countyId;
	}

	public void setCityId(String cityId) {
		mCityId = cityId;
	}

	public String getCountyName() {
		return mCountyName;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setCountyName(String countyName) {
		mCountyName = countyName;
	}

	public void setCityName(String cityName) {
		mCityName = cityName;
	}

	public boolean isSet() {
		return mIsSet;
	}

	public void setIsSet(boolean isSet) {
		mIsSet = isSet;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mType);
		dest.writeString(mName);
		dest.writeString(mPhoneNumber);
		dest.writeString(mEmail);
		dest.writeString(mAddress);
		dest.writeString(mCompanyName);
		dest.writeString(mPostalCode);
		dest.writeString(mCountyId);
		dest.writeString(mCityId);
		dest.writeString(mCountyName);
		dest.writeString(mCityName);
		dest.writeByte((byte) (mIsSet ? 1 : 0));
	}

	/**
	 * Counts characters, not words: a five-character name passes and a four-character one fails.
	 */
	public boolean isNameValid() {
		return mName.length() > 4;
	}

	/**
	 * Uses Android's built-in phone pattern with matches, so the whole string must fit the
	 * pattern, not just part of it.
	 */
	public boolean isPhoneNumberValid() {
		Pattern pattern = Patterns.PHONE;
		return pattern.matcher(mPhoneNumber).matches();
	}

	public boolean isEmailValid() {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(mEmail).matches();
	}

	/**
	 * Returns true, treating the city as excluded, when no exclusion list is given or no city id
	 * is set. Otherwise it checks whether the id string appears in the list, so the list must hold
	 * ids in the same string form.
	 */
	public boolean isCityExcluded(ArrayList<String> excludedCitiesIds) {
		if (excludedCitiesIds == null || mCityId.isEmpty()) {
			return true;
		}

		return excludedCitiesIds.contains(mCityId);
	}

	/**
	 * Builds eight entries keyed by the party's prefixed tags; county and city names are left out.
	 * With a type other than sender or receiver every key stays "", so each put replaces the
	 * previous one and the map ends with a single entry holding the postal code.
	 */
	public HashMap<String, String> getParams() {
		HashMap<String, String> hash = new HashMap<>();
		String tagName = "";
		String tagPhone = "";
		String tagEmail = "";
		String tagCompanyName = "";
		String tagLocationId = "";
		String tagLocationCountyId = "";
		String tagAddress = "";
		String tagPostalCode = "";

		switch (mType) {
			case TYPE_SENDER:
				tagName = TAG_SENDER_NAME;
				tagPhone = TAG_SENDER_PHONE;
				tagEmail = TAG_SENDER_EMAIL;
				tagAddress = TAG_SENDER_ADDRESS;
				tagCompanyName = TAG_SENDER_COMPANY;
				tagLocationId = TAG_SENDER_LOCATION_CITY_ID;
				tagLocationCountyId = TAG_SENDER_LOCATION_COUNTY_ID;
				tagPostalCode = TAG_SENDER_POSTAL_CODE;
				break;
			case TYPE_RECEIVER:
				tagName = TAG_RECEIVER_NAME;
				tagPhone = TAG_RECEIVER_PHONE;
				tagEmail = TAG_RECEIVER_EMAIL;
				tagAddress = TAG_RECEIVER_ADDRESS;
				tagCompanyName = TAG_RECEIVER_COMPANY;
				tagLocationId = TAG_RECEIVER_LOCATION_CITY_ID;
				tagLocationCountyId = TAG_RECEIVER_LOCATION_COUNTY_ID;
				tagPostalCode = TAG_RECEIVER_POSTAL_CODE;
				break;
			default:
		}
		hash.put(tagName, mName);
		hash.put(tagPhone, mPhoneNumber);
		hash.put(tagEmail, mEmail);
		hash.put(tagCompanyName, mCompanyName);
		hash.put(tagLocationId, mCityId);
		hash.put(tagLocationCountyId, mCountyId);
		hash.put(tagAddress, mAddress);
		hash.put(tagPostalCode, mPostalCode);
		return hash;
	}
}
