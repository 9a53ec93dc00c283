/*
 * Holds the data for one ad and the nested job-application types it carries. An ad is filled from
 * a JSON object, from field-by-field constructors, by copying another ad, or through setters.
 * setExtraFields turns a JSON array into a label/value map with a separate list that keeps label
 * order, plus a list of checkbox values. Most list setters (images, extra services, similar ads,
 * promotions, favourite users) clear and refill one list instance, so a list reference obtained
 * earlier from a getter sees the new contents. The copy constructor builds new collections but
 * shares the elements and the User and Mark objects with the source.
 */
package ro.cylavel.ads.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.favusers.data.models.FavUser;
import ro.cylavel.location.data.models.Mark;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.promotion.data.models.PromotionInfo;
import ro.cylavel.statistics.data.SimpleStats;

public class Ad implements Serializable {
    public static final String TAG_ID = "id";
    public static final String TAG_AD_ID = "ad_id";

    public static final int FREE_RENEW = 1;
    public static final int INSTANT_PROMO_RENEW = 2;

    public static final String TAG_OBSERVATION = "note";
    /**
     * Every string field here except mObservation starts as "", so these getters return "" rather
     * than null on an ad built with the no-argument constructor. mObservation has no initializer
     * and starts null.
     */
    private String mId = "", mCategoryId = "", mTitle = "", mPrice = "", mCurrency = "", mFirstImage = "", mCity = "",
            mDescription = "", mCategory = "", mLocation = "", mUrl = "", mRemainingDays = "", mUnpublishType = "",
            mOperationType = "", mVideo = "", mObservation, mPriceCombined = "", mDate = "";
    private User mUser = null;
    /**
     * mValidPhone has no initializer, so it starts false like the other flags.
     */
    private boolean mIsActive = true, mRenew = false, mFav = false,hasVideo = false, mIsPromoted = false, mHasCourier = false,
            mCanHaveCourier = false, mDisablePromotionButton = false, mValidPhone, mConfidentialPrice = false;
    private int mCategoryDrawable = -1;
    private int mType = -1;
    private Mark mMark;
    private HashMap<String, String> mExtraFields = new HashMap<>();
    private ArrayList<String> mCheckboxesFields = new ArrayList<>();
    private ArrayList<String> mExtraFieldsOrder = new ArrayList<>();
    /**
     * Starts at 1, the same value as FREE_RENEW, until setRenewType or the copy constructor
     * changes it.
     */
    private int mRenewType = 1;
    /**
     * Final, so setExtraServices refills this same list instead of swapping in the caller's list.
     */
    private final ArrayList<ExtraService> extraServices = new ArrayList<>();
    private ArrayList<String> images = new ArrayList<>();
    private String prettyTags = "";
    private ArrayList<Ad> mSimilarAds = new ArrayList<>();
    private JobApply mJobApply = null;
    /**
     * Both lists start null and are created lazily. The positional and JSON constructors create an
     * empty mFavUsers, but mPromotionsInfo stays null until setPromotionsInfo or the copy
     * constructor runs.
     */
    private ArrayList<PromotionInfo> mPromotionsInfo;
    private ArrayList<FavUser> mFavUsers;
    private SimpleStats simpleStats;
    private boolean mHidePhone;

    public SimpleStats getSimpleStats() {
        return simpleStats;
    }

    /**
     * Each call replaces the stats object with a new one. getSimpleStats returns null until this
     * has been called.
     */
    public void setSimpleStats(int views, int phones,
                               int conversations,
                               int receivedMessages, int messages,
                               int favorites) {
        this.simpleStats = new SimpleStats(views, phones, conversations, receivedMessages, messages, favorites);
    }

    public ArrayList<FavUser> getFavUsers() {
        return mFavUsers;
    }

    /**
     * A null argument leaves the current list untouched, unlike setPromotionsInfo, which empties
     * its list on null. Otherwise the list is created if needed, cleared, and refilled with the
     * caller's elements.
     */
    public void setFavUsers(ArrayList<FavUser> favUsers) {
        if (favUsers != null) {
            if (mFavUsers == null) {
                mFavUsers = new ArrayList<>();
            }
            mFavUsers.clear();
            mFavUsers.addAll(favUsers);
        }
    }
    public static class JobApplyWarning implements Serializable {
        public static final String ACTION_PROFILE = "profile_page";
        public static final String ACTION_SETTINGS = "settings_page";
        String mButtonText, mButtonAction;

        /**
         * Any action other than the two constants is stored as ACTION_SETTINGS. For example,
         * "home" becomes "settings_page". A null buttonAction throws NullPointerException, because
         * Java's switch on a String dereferences it.
         */
        public JobApplyWarning(String buttonText, String buttonAction) {
            this.mButtonText = buttonText;
            switch (buttonAction) {
                case ACTION_PROFILE:
                case ACTION_SETTINGS:
                    this.mButtonAction = buttonAction;
                    break;
                default:
                    this.mButtonAction = ACTION_SETTINGS;
                    break;
            }
        }

        public String getButtonText() {
            return mButtonText;
        }

        public String getButtonAction() {
            return mButtonAction;
        }
    }

    /**
     * Both flags default to false and the text fields to "". The warnings list is package-visible
     * and returned directly, so callers fill it by adding to the list from getJobApplyWarnings.
     */
    public static class JobApply implements Serializable {
        private boolean mHasApplied = false, mCanApply = false;
        private String mAppliedDate = "", mAppliedNice = "", mJobWarningTitle = "";
        ArrayList<JobApplyWarning> mJobApplyWarnings = new ArrayList<>();

        public ArrayList<JobApplyWarning> getJobApplyWarnings() {
            return mJobApplyWarnings;
        }

        public boolean canApply() {
            return mCanApply;
        }

        public void setCanApply(boolean canApply) {
            mCanApply = canApply;
        }

        public boolean hasApplied() {
            return mHasApplied;
        }

        public void setHasApplied(boolean hasApplied) {
            mHasApplied = hasApplied;
        }

        public void setAppliedDate(String appliedDate) {
            mAppliedDate = appliedDate;
        }

        public String getAppliedDate() {
            return mAppliedDate;
        }

        public void setAppliedNice(String appliedNice) {
            mAppliedNice = appliedNice;
        }

        public String getAppliedNice() {
            return mAppliedNice;
        }

        public void setJobWarningTitle(String jobWarningTitle) {
            mJobWarningTitle = jobWarningTitle;
        }

        public String getJobWarningTitle() {
            return mJobWarningTitle;
        }
    }

    public void setConfidentialPrice(boolean confidentialPrice) {
        mConfidentialPrice = confidentialPrice;
    }

    public boolean isConfidentialPrice() {
        return mConfidentialPrice;
    }

    public void setRenewType(int renewType) {
        mRenewType = renewType;
    }

    public int getRenewType() {
        return mRenewType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setUnpublishType(String unpublishType) {
        mUnpublishType = unpublishType;
    }

    public String getUnpublishType() {
        return mUnpublishType;
    }

    public String getPriceCombined() {
        return mPriceCombined;
    }

    public void setPriceCombined(String priceCombined) {
        mPriceCombined = priceCombined;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getFirstImage() {
        return mFirstImage;
    }

    public void setFirstImage(String image) {
        mFirstImage = image;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getRemainingDays() {
        return mRemainingDays;
    }

    public void setRemainingDays(String days) {
        mRemainingDays = days;
    }

    public boolean canRenew() {
        return mRenew;
    }

    public void setRenew(boolean renew) {
        mRenew = renew;
    }

    public void setIsVideo(boolean isVideo){
        hasVideo = isVideo;
    }

    /**
     * True when either a non-empty video URL is set or the separate flag from setIsVideo or a
     * constructor is true. For example, mVideo "" with the flag false gives false; mVideo "" with
     * the flag true gives true.
     */
    public boolean hasVideo() {
        return (mVideo != null && !mVideo.isEmpty()) || hasVideo;
    }

    public void setVideo(String videoUrl) {
        mVideo = videoUrl;
    }

    public String getVideo() {
        return mVideo;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setFav(boolean fav) {
        mFav = fav;
    }

    public boolean isFav() {
        return mFav;
    }

    public HashMap<String, String> getExtraFields() {
        return mExtraFields;
    }

    public ArrayList<String> getExtraFieldsOder() {
        return mExtraFieldsOrder;
    }

    public ArrayList<String> getCheckboxesFields() {
        return mCheckboxesFields;
    }

    public boolean isPromoted() {
        return mIsPromoted;
    }

    public void setPromoted(boolean promoted) {
        mIsPromoted = promoted;
    }

    public void setPromotionButtonDisableStatus(boolean promotionButtonStatusDisableStatus) {
        mDisablePromotionButton = promotionButtonStatusDisableStatus;
    }

    public boolean isPromotionButtonDisable() {
        return mDisablePromotionButton;
    }

    public Mark getMark() {
        return mMark;
    }

    public void setMark(Mark mark) {
        mMark = mark;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public void setOperationType(String operationType) {
        mOperationType = operationType;
    }

    public String getOperationType() {
        return mOperationType;
    }

    public void setCategoryDrawable(int categoryDrawable) {
        this.mCategoryDrawable = categoryDrawable;
    }

    public int getCategoryDrawable() {
        return mCategoryDrawable;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCourierStatus(boolean hasCourier) {
        mHasCourier = hasCourier;
    }

    public boolean hasCourier() {
        return mHasCourier;
    }

    public boolean canHaveCourier() {
        return mCanHaveCourier;
    }

    public void setCanHaveCourierStatus(boolean canHaveCourier) {
        mCanHaveCourier = canHaveCourier;
    }

    public void setObservation(String observation) {
        mObservation = observation;
    }

    public String getObservation() {
        return mObservation;
    }



    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Clears the existing list and copies the caller's elements into it, so the list instance
     * never changes. A null argument throws NullPointerException from addAll.
     */
    public void setImages(ArrayList<String> images) {
        this.images.clear();
        this.images.addAll(images);
    }

    /**
     * Appends to the current images without checking for duplicates, so adding the same URL twice
     * stores it twice.
     */
    public void addImages(ArrayList<String> images) {
        this.images.addAll(images);
    }

    public void addImage(String s) {
        images.add(s);
    }



    /**
     * The map and the order list are replaced with fresh, empty ones on every call. The checkbox
     * list is replaced only when a "checkboxes" entry appears, so earlier checkbox values survive
     * a call without one. A JSONException on any entry is printed and only that entry is skipped.
     * For example, [{"label":"Rooms","value":"3"}] gives the map {Rooms=3} and the order [Rooms].
     * If a label repeats, the map keeps the last value while the order list holds the label twice.
     */
    public void setExtraFields(JSONArray extraFields) {
        mExtraFields = new HashMap<>();
        mExtraFieldsOrder = new ArrayList<>();
        if (extraFields != null && extraFields.length() > 0) {
            for (int i = 0; i < extraFields.length(); i++) {
                try {
                    JSONObject extraFiledJSON = extraFields.getJSONObject(i);
                    String fieldLabel = extraFiledJSON.getString("label"), fieldValue = extraFiledJSON.getString("value");
                    if (fieldLabel != null && fieldValue != null) {
                        // The checkbox entry's value is read a second time as a JSON object. Its
                        // values, not its keys, are collected, in the order the object's key
                        // iterator yields them.
                        if (fieldLabel.equals("checkboxes")) {
                            mCheckboxesFields = new ArrayList<>();
                            JSONObject checkboxes = extraFiledJSON.getJSONObject("value");
                            if (checkboxes != null) {
                                Iterator<String> iterator = checkboxes.keys();
                                while (iterator.hasNext()) {

                                    String nextKey = checkboxes.getString(iterator.next());
                                    if (nextKey != null) {
                                        mCheckboxesFields.add(nextKey);
                                    }
                                }
                            }
                        } else {
                            // The map alone loses arrival order, so the label is also appended to
                            // mExtraFieldsOrder for callers that display fields in sequence.
                            mExtraFields.put(fieldLabel, fieldValue);
                            mExtraFieldsOrder.add(fieldLabel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean hasValidPhone() {
        return mValidPhone;
    }

    public void setValidPhone(boolean validPhone) {
        mValidPhone = validPhone;
    }

    public String getPrettyTags() {
        return prettyTags;
    }

    public void setPrettyTags(String prettyTags) {
        // Drops every "&nbsp;" and turns each "|" into "•". The pipe is escaped because replaceAll
        // takes a regular expression. For example, "Car&nbsp;|Diesel" becomes "Car•Diesel". A null
        // argument throws NullPointerException. The JSON constructor assigns pretty_tags directly,
        // without this cleanup.
        this.prettyTags = prettyTags.replaceAll("&nbsp;", "").replaceAll("\\|", "•");
    }

    public void setJobApply(JobApply jobApply) {
        // A null argument is replaced by a fresh JobApply with default values, so getJobApply is
        // non-null after any call to this setter. The constructors leave it null.
        mJobApply = jobApply == null ? new JobApply() : jobApply;
    }

    public JobApply getJobApply() {
        return mJobApply;
    }

    /**
     * Creates the list on first use, then clears it. A null argument leaves an empty list rather
     * than null, and any other argument is copied element by element.
     */
    public void setPromotionsInfo(final ArrayList<PromotionInfo> promotionsInfo) {
        if (mPromotionsInfo == null) {
            mPromotionsInfo = new ArrayList<>();
        }

        mPromotionsInfo.clear();
        if (promotionsInfo != null) {
            mPromotionsInfo.addAll(promotionsInfo);
        }
    }

    public ArrayList<PromotionInfo> getPromotionsInfo() {
        return mPromotionsInfo;
    }

    /**
     * Strings, flags, User and Mark are shared by reference, and the image list is refilled with
     * the same URL strings. mJobApply, simpleStats, the extra services and the similar ads are
     * left at their field defaults.
     */
    public Ad(Ad otherAd) {
        mUser = otherAd.mUser;

        mId = otherAd.mId;
        mCategoryId = otherAd.mCategoryId;
        mTitle = otherAd.mTitle;
        mPrice = otherAd.mPrice;
        mCurrency = otherAd.mCurrency;
        mDate = otherAd.mDate;
        mFirstImage = otherAd.mFirstImage;
        mCity = otherAd.mCity;
        mDescription = otherAd.mDescription;
        mCategory = otherAd.mCategory;
        mLocation = otherAd.mLocation;
        mUrl = otherAd.mUrl;
        mRemainingDays = otherAd.mRemainingDays;
        mPriceCombined = otherAd.mPriceCombined;
        mUnpublishType = otherAd.mUnpublishType;
        mOperationType = otherAd.mOperationType;

        mCategoryDrawable = otherAd.mCategoryDrawable;

        mIsActive = otherAd.mIsActive;
        mRenew = otherAd.mRenew;
        hasVideo = otherAd.hasVideo;
        mFav = otherAd.mFav;
        mIsPromoted = otherAd.mIsPromoted;
        mHasCourier = otherAd.mHasCourier;
        mCanHaveCourier = otherAd.mCanHaveCourier;
        mDisablePromotionButton = otherAd.mDisablePromotionButton;
        mObservation = otherAd.mObservation;
        mVideo = otherAd.mVideo;
        mType = otherAd.mType;
        mValidPhone = otherAd.mValidPhone;
        mRenewType = otherAd.mRenewType;
        mConfidentialPrice = otherAd.mConfidentialPrice;
        prettyTags = otherAd.prettyTags;
        images.clear();
        images.addAll(otherAd.images);
        // When the source has no mark, mMark keeps its default of null.
        if (otherAd.getMark() != null) {
            mMark = otherAd.mMark;
        }

        // copy the collections so this ad does not share them with the source
        mExtraFields = new HashMap<>();
        if (otherAd.mExtraFields != null) {
            for (String key : otherAd.mExtraFields.keySet()) {
                mExtraFields.put(key, otherAd.mExtraFields.get(key));
            }
        }

        mCheckboxesFields = new ArrayList<>();
        if (otherAd.mCheckboxesFields != null) {
            mCheckboxesFields.addAll(otherAd.mCheckboxesFields);
        }

        mExtraFieldsOrder = new ArrayList<>();
        if (otherAd.mExtraFieldsOrder != null) {
            mExtraFieldsOrder.addAll(otherAd.mExtraFieldsOrder);
        }

        // mPromotionsInfo is always null at this point in a new object, so this creates an empty
        // list. setPromotionsInfo then clears it and copies the source's entries, leaving an empty
        // list when the source's list is null.
        if (mPromotionsInfo == null) {
            mPromotionsInfo = new ArrayList<>();
        } else {
            mPromotionsInfo.clear();
        }
        setPromotionsInfo(otherAd.getPromotionsInfo());

        // Holds the same FavUser objects as the source, in a list of its own.
        mFavUsers = new ArrayList<>();
        if (otherAd.mFavUsers != null) {
            mFavUsers.addAll(otherAd.mFavUsers);
        }
    }

    public ArrayList<ExtraService> getExtraServices() {
        return extraServices;
    }

    /**
     * Clears and refills the final list. A null argument throws NullPointerException.
     */
    public void setExtraServices(ArrayList<ExtraService> extraServices) {
        this.extraServices.clear();
        this.extraServices.addAll(extraServices);
    }

    public ArrayList<Ad> getSimilarAds() {
        return mSimilarAds;
    }

    /**
     * Same clear-and-refill pattern as setExtraServices, keeping the list instance that
     * getSimilarAds has already handed out.
     */
    public void setSimilarAds(ArrayList<Ad> similarAds) {
        mSimilarAds.clear();
        mSimilarAds.addAll(similarAds);
    }

    /**
     * Leaves every field at its initializer. Unlike the other constructors, mFavUsers stays null
     * here, together with mPromotionsInfo, mJobApply and simpleStats.
     */
    public Ad() {

    }

    /**
     * Sets only the summary fields a list row needs. The assignments to mUser, mJobApply and
     * mValidPhone repeat their defaults, and mFavUsers starts empty.
     */
    public Ad(String id, String title, String price, String currency,
              String date, String firstImage, String priceCombined, boolean isVideo) {

        mId = id;
        mTitle = title;
        mPrice = price;
        mCurrency = currency;
        mDate = date;
        mFirstImage = firstImage;
        mUser = null;
        mPriceCombined = priceCombined;
        this.hasVideo = isVideo;
        mJobApply = null;
        mValidPhone = false;
        mFavUsers = new ArrayList<>();
    }

    /**
     * Same as the constructor above, but also sets the owning user.
     */
    public Ad(String id, String title, String price, String currency,
              String date, String firstImage, User user, String priceCombined, boolean isVideo) {

        mId = id;
        mTitle = title;
        mPrice = price;
        mCurrency = currency;
        mDate = date;
        mFirstImage = firstImage;
        mUser = user;
        mPriceCombined = priceCombined;
        this.hasVideo = isVideo;
        mJobApply = null;
        mValidPhone = false;
        mFavUsers = new ArrayList<>();

    }

    /**
     * A null mark leaves mMark at its default of null. Otherwise the given Mark is shared, not
     * copied.
     */
    public Ad(String id, String title, String price, String currency,
              String date, String firstImage, User user, String priceCombined, boolean isVideo, Mark mark) {

        mId = id;
        mTitle = title;
        mPrice = price;
        mCurrency = currency;
        mDate = date;
        mFirstImage = firstImage;
        mUser = user;
        mPriceCombined = priceCombined;
        this.hasVideo = isVideo;
        mJobApply = null;
        mValidPhone = false;
        if (mark != null) {
            mMark = mark;
        }
        mFavUsers = new ArrayList<>();
    }

    /**
     * optString returns "" for a missing key, so absent string fields become "". Favourite and
     * validated-phone flags default to false when absent.
     */
    public Ad(JSONObject obj) {
        mId = obj.optString("id");
        mTitle = obj.optString("title");
        String tempImage = obj.optString("first_image");
        // Prefers "first_image" and falls back to "firstImage" only when the first is empty. For
        // example, {"firstImage":"a.jpg"} gives "a.jpg", while having both keys gives the
        // "first_image" value.
        mFirstImage = tempImage.isEmpty() ? obj.optString("firstImage") : obj.optString("first_image");

        mPriceCombined = obj.optString("priceCombined");
        mValidPhone = obj.optBoolean("validated_phone", false);
        mDate = obj.optString("date");
        mFav = obj.optBoolean("is_favorite", false);
        // Only the integer 1 marks the price as confidential. A missing key reads as 0, and any
        // other number gives false.
        mConfidentialPrice = obj.optInt("confidential", 0) == 1;
        prettyTags = obj.optString("pretty_tags", "");
        mLocation = obj.optString("location", "");
        mUrl = obj.optString("url", "");
        // Hands the JSON and this partly built ad to AdsListUtilities. Fields assigned after this
        // line, such as mFavUsers, are still at their defaults during that call.
        AdsListUtilities.getInstance().setAdImages(obj, this);
        mFavUsers = new ArrayList<>();
    }
}
