/*
 * Holds a seller's public profile, filled field by field through setters, plus the ads loaded so
 * far, which grow page by page through addAds. As a Serializable it can be written whole by Java
 * serialization. mAds is final, so it stays the same list for the object's whole life.
 */
package ro.cylavel.profile.data.models;

import java.io.Serializable;
import java.util.ArrayList;

import ro.cylavel.ads.data.model.Ad;

/**
 * Public profile of a seller (user-public-details) and the pages of its ads loaded so far.
 */
public class UserPublicDetails implements Serializable {

    private String mUserId;
    private String mName;
    private String mPhotoUrl;
    private String mCoverUrl;
    private String mPhoneNumber;
    private String mLocationName;
    private boolean mShowPhoneNumber;
    private int mTotalAds;
    private final ArrayList<Ad> mAds = new ArrayList<>();

    public UserPublicDetails() {
    }

    public boolean isUserSet() {
        // Only the id decides: a profile that has a name but no id still counts as unset.
        return mUserId != null;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
    }

    public void setShowPhoneNumber(boolean showPhoneNumber) {
        mShowPhoneNumber = showPhoneNumber;
    }

    public int getTotalAds() {
        return mTotalAds;
    }

    public void setTotalAds(int totalAds) {
        // It is set apart from addAds, and nothing here keeps it equal to getAds().size().
        mTotalAds = totalAds;
    }

    public ArrayList<Ad> getAds() {
        // Returns the live list, not a copy, so changes made by the caller show here.
        return mAds;
    }

    /**
     * Appends and never replaces: loading page 1 and then page 2, with 10 ads each, leaves 20. A
     * null page is ignored.
     */
    public void addAds(ArrayList<Ad> ads) {
        if (ads != null) {
            mAds.addAll(ads);
        }
    }
}
