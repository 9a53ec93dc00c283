/*
 * Holds a user's profile fields, built either from given strings or from a JSON object, and is
 * Serializable so whole instances can be written out. The JSON constructor maps the server's field
 * names onto the fields, turns JSON null agency ids into Java null and fills the list of validated
 * phones. isAgent and isAgency are derived from whether those two ids are non-null.
 */
package ro.cylavel.profile.data.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User implements Serializable {
	private String mId = "";
	private String mName = "";
	private String mPhone = "";
	private String mType = "";
	private String mImage = "";
	private String mEmail = "";
	/**
	 * Amount is kept as text, with "0" as the default.
	 */
	private String mAmount = "0";
	private boolean mHidePhone = false;
	private String mCityId = "";
	private String mCountyId = "";
	/**
	 * Null means no agency. isAgent tests this field, and isAgency tests mMasterAgencyId the same
	 * way.
	 */
	private String mAgencyId = null;
	private String mMasterAgencyId = null;
	/**
	 * Every constructor creates this list, so it is not null after construction.
	 */
	private ArrayList<String> mValidPhones;

	/**
	 * user constructor if we have cityID and CountyID
	 */
	public User(String id, String email, String name, String phone, String userType, String avatar, String cityId, String countyId) {
		this.mId = id;
		this.mEmail = email;
		this.mName = name;
		this.mPhone = phone;
		this.mType = userType;
		this.mImage = avatar;
		this.mCityId = cityId;
		this.mCountyId = countyId;

		mValidPhones = new ArrayList<>();
	}

	/**
	 * user constructor
	 */
	public User(String id, String email, String name, String phone, String userType, String avatar) {
		// City and county stay as empty strings, amount stays "0" and both agency ids stay null.
		this.mId = id;
		this.mEmail = email;
		this.mName = name;
		this.mPhone = phone;
		this.mType = userType;
		this.mImage = avatar;

		mValidPhones = new ArrayList<>();
	}

	/**
	 * user constructor from json
	 */
	public User(JSONObject user) {
		// optString returns an empty string for missing keys, so absent fields become "" rather
		// than null.
		this.mId = user.optString("id");
		this.mEmail = user.optString("email");
		this.mPhone = user.optString("phone");
		this.mImage = user.optString("photo");
		this.mType = user.optString("type");
		this.mName = user.optString("name");
		this.mAmount = user.optString("amount", "0");
		this.mHidePhone = user.optBoolean("hide_phone", false);
		// optString returns a JSON null as the text "null", which is turned back into Java null
		// here.
		this.mMasterAgencyId = user.optString("master_agency_id");
		if (mMasterAgencyId.equals("null")) mMasterAgencyId = null;
		this.mAgencyId = user.optString("agency_id");
		if (mAgencyId.equals("null")) mAgencyId = null;
		JSONObject location = user.optJSONObject("location");
		// City and county ids are read only when a location object is present; otherwise they keep
		// their empty defaults.
		if(location != null){
			this.mCityId = user.optString("city_id");
			this.mCountyId = user.optString("county_id");
		}

		JSONArray validated_phones = user.optJSONArray("user_phones");
		mValidPhones = new ArrayList<>();
		if (validated_phones!=null) {
			for (int i=0; i<validated_phones.length(); i++) {
				// Each entry is read as text, so a numeric entry is stored as its string form.
				mValidPhones.add(validated_phones.optString(i));
			}
		}
	}

	/**
	 * Returns the stored list itself, so changes the caller makes also change this user.
	 */
	public ArrayList<String> getValidPhones() {
		return mValidPhones;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getPhone() {
		return mPhone;
	}
	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}
	public String getAmount() {
		return mAmount;
	}
	public void setAmount(String amount) {
		this.mAmount = amount;
	}

	public void setHidePhone(boolean hidePhone) {
		this.mHidePhone = hidePhone;
	}

	public boolean getHidePhone() {
		return this.mHidePhone;
	}

	public void setCityId(String cityId) {
		mCityId = cityId;
	}

	public String getCityId() {
		return mCityId;
	}

	public void setCountyId(String countyId) {
		mCountyId = countyId;
	}

	public String getCountyId() {
		return mCountyId;
	}

	public boolean isAgent() {
		return mAgencyId != null;
	}

	public void setAgencyId(String agentId) {
		this.mAgencyId = agentId;
	}

	public String getAgencyId() {
		return mAgencyId;
	}

	public boolean isAgency() {
		return mMasterAgencyId != null;
	}

	public String getMasterAgencyId() {
		return mMasterAgencyId;
	}

	public void setMasterAgencyId(String masterAgencyId) {
		this.mMasterAgencyId = masterAgencyId;
	}
}
