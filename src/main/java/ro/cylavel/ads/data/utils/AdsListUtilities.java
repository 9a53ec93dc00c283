/*
 * Keeps one shared, lazily created store for the ads list screens: the loaded ads, the paging
 * cursor and total count, the active filters, the sort choice and the list view type, which is
 * saved in SharedPreferences. parseJsonItems reads a server response and updates mLastId,
 * totalFound and mPromoAdsCount as it builds Ad objects; the returned list can be stored with
 * setListItems or appended with addListItems, and canLoadMore then reads mLastId together with
 * mList. Filters live in two maps, static ones in mActiveFilters and extra ones in
 * mActiveExtraFilters. Saved searches, smart searches and setters fill them; getAllActiveFilters
 * and createSearchParamsForAdd merge them into request parameters. The first getInstance call
 * needs App.getAppContext() to be ready, because the constructor reads preferences.
 */
package ro.cylavel.ads.data.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.model.ExtraService;
import ro.cylavel.ads.data.parsers.ExtraServicesParser;
import ro.cylavel.favorite.data.model.FavoriteSearch;
import ro.cylavel.fields.data.models.Field;
import ro.cylavel.filters.data.models.CategoryPresentActiveFilter;
import ro.cylavel.filters.data.models.Filter;
import ro.cylavel.filters.data.models.LocationPresentActiveFilter;
import ro.cylavel.filters.data.models.PresentActiveFilter;
import ro.cylavel.filters.data.models.PricePresentActiveFilter;
import ro.cylavel.filters.data.models.helpers.ExtraPresentActiveFilter;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.search.data.models.SearchParam;
import ro.cylavel.utilities.Constants;

/**
 * Entry point for tracking selected/active filters.
 */
public class AdsListUtilities {

    /**
     * Values that setSort turns into a column and a direction; any other value leaves sortBy and
     * sortOrder as they were.
     */
    public static final int SORT_DATE_DESC = 1;
    public static final int SORT_DATE_ASC = 2;
    public static final int SORT_PRICE_DESC = 3;
    public static final int SORT_PRICE_ASC = 4;
    /**
     * These three are the only values setAdsListViewType writes to preferences.
     */
    public static int LIST_VIEW_TYPE = 1;
    public static int GRID_VIEW_TYPE = 2;
    public static int GALLERY_VIEW_TYPE = 3;
    /**
     * Loaded from preferences in the constructor; setAdsListViewType updates it even for values it
     * does not persist.
     */
    public int listType = LIST_VIEW_TYPE;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AdsListUtilities mInstance;
    /**
     * SharedPreferences key under which the view type is stored.
     */
    private static String VIEW_TYPE = "listType";
    /**
     * Empty until setSort receives one of the four sort constants.
     */
    public String sortBy = "";
    public String sortOrder = "";
    private SharedPreferences mPreferences;
    /**
     * Paging cursor: -2 means nothing has been loaded yet (constructor, resetLastId), and -1 is
     * set by parseJsonItems when the response has no lastId or totalFound is 0. canLoadMore treats
     * -1 and 0 as the end of the list, so -2 still allows loading while mList has items.
     */
    private int mLastId = -2;
    /**
     * Number of promoted ads at the head of the most recent parsed batch.
     */
    private int mPromoAdsCount;
    private HashMap<String, String> mActiveFilters = new HashMap<>();
    private ArrayList<Filter> mExtraFiltersArray = new ArrayList<>();
    /**
     * Keys may carry bracketed suffixes, as in "color[1]"; getPreparedExtraFilters strips them and
     * merges the values.
     */
    private HashMap<String, String> mActiveExtraFilters = new HashMap<>();
    private boolean mHasToRefreshCategories = false;
    private boolean mHasToRefreshList = true;
    /**
     * Filled from a smart search
     */
    private HashMap<String, String> mExtraParamsChildrenFromSearch = new HashMap<>();
    /**
     * Display text per parameter name, filled by setParamsFromSmartSearch and cleared by
     * resetFilters.
     */
    private HashMap<String, String> mExtraParamsLabelsFromSearch = new HashMap<>();
    /**
     * Total ads found in the list
     */
    private int totalFound = 0;
    /**
     * The items to be displayed on the Ads List
     */
    private ArrayList<Ad> mList = new ArrayList<>();
    /**
     * The items to be used by the My Ads Screen
     */
    private ArrayList<Ad> mMyAds = new ArrayList<>();
    /**
     * The items to be used by the Favorite Ads Screen
     */
    private ArrayList<Ad> mFavoriteAds = new ArrayList<>();
    /**
     * The items to be used by the User Ads Screen
     */
    private ArrayList<Ad> mUserAds = new ArrayList<>();
    /**
     * Mixed-type list that setAllList replaces by copying; clearAll empties it.
     */
    private ArrayList<Object> mAllList;

    private AdsListUtilities() {
        mLastId = -2;
        // A fresh instance always holds a "q" key, and getAllActiveFilters leaves it out while it
        // is empty.
        setFilter("q", "");
        mAllList = new ArrayList<>();
        mPreferences = App.getAppContext().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Falls back to the list layout when no type has been saved yet.
        listType = mPreferences.getInt(VIEW_TYPE, LIST_VIEW_TYPE);
    }

    public static AdsListUtilities getInstance() {
        if (mInstance == null) {
            mInstance = new AdsListUtilities();
        }
        return mInstance;
    }

    public int getTotalFoundAds() {
        return totalFound;
    }

    public ArrayList<Filter> getExtraFilters() {
        return mExtraFiltersArray;
    }

    public ArrayList<Ad> getListItems() {
        return mList;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach mAllList; a null
     * argument makes addAll throw a NullPointerException.
     */
    public void setAllList(ArrayList<Object> list) {
        mAllList.clear();
        mAllList.addAll(list);
    }

    public ArrayList<Ad> getMyAds() {
        return mMyAds;
    }

    public ArrayList<Ad> getFavoriteAds() {
        return mFavoriteAds;
    }

    /**
     * Copies into the existing list, so references already returned by getFavoriteAds see the new
     * contents.
     */
    public void setFavoriteAds(ArrayList<Ad> favoriteAds) {
        if (mFavoriteAds == null) {
            mFavoriteAds = new ArrayList<>();
        }
        mFavoriteAds.clear();
        mFavoriteAds.addAll(favoriteAds);
    }

    public ArrayList<Ad> getUserAds() {
        return mUserAds;
    }

    public void setUserAds(ArrayList<Ad> ads) {
        // Stores the caller's list itself, not a copy.
        mUserAds = ads;
    }

    public void setMyAds(ArrayList<Ad> myAds) {
        // The old list is emptied before the reference is replaced, so a list obtained earlier
        // from getMyAds ends up empty.
        mMyAds.clear();
        mMyAds = myAds;
    }

    public ArrayList<Object> getAllList() {
        return mAllList;
    }

    /**
     * A null argument leaves the list empty instead of failing.
     */
    public void setListItems(ArrayList<Ad> items) {
        mList.clear();
        if (items != null) {
            mList.addAll(items);
        }
    }

    public void addListItems(ArrayList<Ad> items) {
        if (items != null) {
            mList.addAll(items);
        }
    }

    public void setPromoAdsCount(int promoAdsCount) {
        mPromoAdsCount = promoAdsCount;
    }

    public int getPromoAdsCount() {
        return mPromoAdsCount;
    }

    public void clearList() {
        mList.clear();
    }

    /**
     * Resets paging, saved search and totals, but leaves every filter and the sort choice
     * untouched.
     */
    public void clearAll() {
        clearAllList();
        resetLastId();
        resetSavedSearch();
        resetTotalAdsFound();
        clearList();
    }

    public void clearAllList() {
        mAllList.clear();
    }

    public int getLastId() {
        return mLastId;
    }

    public void resetLastId() {
        mLastId = -2;
    }

    public void resetTotalAdsFound() {
        totalFound = 0;
    }

    public void resetSavedSearch() {
        // Uses the same -1 that resetFilters writes.
        App.mSavedSearchId = -1;
    }

    /**
     * Check to see if we can load more ads
     *
     * @return if, can load more ads -> true  | otherwise false
     */
    public boolean canLoadMore() {
        // Example: after a response with lastId 57 and some ads this is true; after a response
        // with totalFound 0, mLastId is -1 and it is false. An empty mList also gives false.
        return mLastId != -1 && mLastId != 0 && !mList.isEmpty();
    }

    /**
     * Parse the JSON response that contains the Ads
     *
     * @param data the JSON response that contains the ads
     * @return ArrayList of Ad objects
     */
    public ArrayList<Ad> parseJsonItems(String data) {
        // Promoted ads come first and regular ads follow. mPromoAdsCount marks that boundary, so
        // consumers can take the first mPromoAdsCount items as promoted.
        ArrayList<Ad> adsList = new ArrayList<>();

        try {
            // If the text is not valid JSON this throws before any field changes, so the result is
            // empty and the paging state keeps its earlier values.
            JSONObject json = new JSONObject(data);

            // Fetch the last_id value
            mLastId = json.optInt("lastId", -1);
            totalFound = json.optInt("totalFound", 0);
            // A count of zero forces the end-of-list cursor even when the response carries a
            // lastId.
            if (totalFound == 0) {
                mLastId = -1;
            }

            UserUtils.setRenewFromApi(json.optBoolean("hasAdsToRenew", false));
            long refreshCategories = json.optLong("refreshCategories", 0);
            // This only ever sets the flag; setHasToRefreshCategories(false) is the way to clear
            // it.
            if (UserUtils.hasToRefreshCategories(refreshCategories)) {
                mHasToRefreshCategories = true;
                UserUtils.setRefreshCategories(refreshCategories);
            }

            // A missing "promotedAds" gives null, so parsing continues with "ads".
            JSONArray promoted = json.optJSONArray("promotedAds");

            // Reset before the loop so that a response without promoted ads reports 0.
            mPromoAdsCount = 0;

            if (promoted != null) {
                for (int i = 0; i < promoted.length(); i++) {
                    JSONObject ad = promoted.getJSONObject(i);
                    // With org.json, optString without a default gives "" for a missing key, so
                    // every field is a non-null string. The video flag is true only when the value
                    // is exactly "true".
                    Ad anAd = new Ad(ad.optString("id"), ad.optString("title"),
                            ad.optString("price"), ad.optString("currency"),
                            ad.optString("date"), ad.optString("firstImage"),
                            ad.optString("priceCombined"), (ad.optString("video").equals("true")));

                    // The value "false" is turned into an empty string; any other value is kept as
                    // the video reference.
                    anAd.setVideo((ad.optString("video").equals("false")) ? "" : ad.optString("video"));

                    // Promoted entries are always marked promoted, and their courier,
                    // phone-validation and confidential-price flags are not read.
                    anAd.setPromoted(true);
                    anAd.setPrettyTags(ad.optString("pretty_tags", ""));
                    anAd.setFav(ad.optBoolean("is_favorite", false));
                    anAd.setUser(parseUserFromSeparateData(ad));
                    anAd.setLocation(ad.optString("location", ""));
                    anAd.setUrl(ad.optString("url", ""));
                    setAdImages(ad, anAd);
                    setExtraServicesArray(anAd, ad);
                    adsList.add(anAd);
                }
            }

            // At this point adsList holds only the promoted ads, so its size is the promoted
            // count.
            mPromoAdsCount = adsList.size();

            // A missing "ads" key throws and returns only the promoted ads parsed so far.
            JSONArray ads = json.getJSONArray("ads");
            if (ads != null) {

                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    Ad anAd = new Ad(ad.optString("id",""), ad.optString("title",""),
                            ad.optString("price",""), ad.optString("currency",""),
                            ad.optString("date",""), ad.optString("firstImage",""),
                            ad.optString("priceCombined",""), (ad.optString("video","").equals("true")));

                    anAd.setVideo((ad.optString("video").equals("false")) ? "" : ad.optString("video"));

                    // Regular ads count as promoted only when "hasPromotion" is true; courier and
                    // confidential are read as the integer 1 meaning yes.
                    anAd.setPromoted(ad.optBoolean("hasPromotion", false));
                    anAd.setCourierStatus(ad.optInt("hasCourier", 0) == 1);
                    anAd.setValidPhone(ad.optBoolean("validated_phone", false));
                    anAd.setConfidentialPrice(ad.optInt("confidential", 0) == 1);
                    anAd.setFav(ad.optBoolean("is_favorite", false));
                    anAd.setLocation(ad.optString("location", ""));
                    anAd.setUrl(ad.optString("url", ""));
                    anAd.setPrettyTags(ad.optString("pretty_tags", ""));
                    anAd.setUser(parseUserFromSeparateData(ad));
                    setAdImages(ad, anAd);
                    setExtraServicesArray(anAd, ad);
                    adsList.add(anAd);

                }
            }

        } catch (JSONException e) {
            // Any JSON error, such as an array entry that is not an object, stops parsing. What
            // was parsed so far is returned, and mLastId, totalFound and mPromoAdsCount keep
            // whatever values they had already been set to.
            e.printStackTrace();
        }

        return adsList;
    }

    /**
     * Builds a partial User from flat owner fields of an ad object: the id defaults to "-1", the
     * phone to an empty string, and owner_hide_phone equal to 1 means the phone is hidden.
     */
    public User parseUserFromSeparateData(JSONObject json) {
        String id = json.optString("user_id", "-1");
        String phone = json.optString("owner_phone", "");
        boolean hidePhone = json.optInt("owner_hide_phone", 0) == 1;
        User result = new User(id, "", "", phone, "", "");
        result.setHidePhone(hidePhone);
        return result;
    }

    /**
     * Appends images without clearing the ad's existing ones, so calling it twice for the same ad
     * adds duplicates; empty entries are skipped.
     */
    public void setAdImages(JSONObject json, Ad ad) {
        JSONArray imagesArray = json.optJSONArray("images");
        if (imagesArray != null) {
            for (int j = 0; j < imagesArray.length(); j++) {
                String image = imagesArray.optString(j, "");
                if (image != null && !image.isEmpty()) {
                    ad.addImage(image);
                }
            }
        }
    }

    /**
     * Replaces the ad's extra services with the parsed list instead of appending.
     */
    private void setExtraServicesArray(Ad anAd, JSONObject obj) {
        if (anAd != null) {
            ArrayList<ExtraService> parsedExtraServices = ExtraServicesParser.INSTANCE.parseExtraServices(obj);
            anAd.getExtraServices().clear();
            anAd.getExtraServices().addAll(parsedExtraServices);
        }
    }

    /**
     * The smart-search children and labels maps are left as they are; resetFilters clears them as
     * well.
     */
    public void clearFilters() {
        mActiveFilters.clear();
        mActiveExtraFilters.clear();
        mExtraFiltersArray.clear();
    }

    /**
     * Clear all filters except for the category_id filter
     */
    public void clearNonDefaultFilters() {
        // Keys are copied into an array first so entries can be removed without changing the key
        // set while it is being iterated.
        String[] keys = new String[mActiveFilters.keySet().size()];
        mActiveFilters.keySet().toArray(keys);
        for (int i = 0; i < keys.length; i++) {
            // The match ignores case, so "CATEGORY_ID" is kept too.
            if (!keys[i].equalsIgnoreCase("category_id")) {
                mActiveFilters.remove(keys[i]);
            }
        }
        mActiveExtraFilters.clear();
        mExtraFiltersArray.clear();
    }

    public void clearExtraFilters() {
        mActiveExtraFilters.clear();
        mExtraFiltersArray.clear();
    }

    public ArrayList<Filter> getExtraFiltersArray() {
        return mExtraFiltersArray;
    }

    public void setExtraFiltersArray(ArrayList<Filter> extraFilters) {
        mExtraFiltersArray.clear();
        mExtraFiltersArray.addAll(extraFilters);
    }

    public HashMap<String, String> getActiveFilters() {
        return mActiveFilters;
    }

    public HashMap<String, String> getActiveExtraFilters() {
        return mActiveExtraFilters;
    }

    /**
     * Extra values, once merged, overwrite static values that use the same key. Entries that are
     * null, empty or "-1" are dropped. Example: static {"q":"","category_id":"5"} plus extra
     * {"color[1]":"red","color[2]":"blue"} gives {"category_id":"5","color":"red,blue"}, where the
     * order of red and blue follows HashMap iteration order.
     */
    public HashMap<String, String> getAllActiveFilters() {
        HashMap<String, String> allfilters = new HashMap<>();
        HashMap<String, String> result = new HashMap<>();
        allfilters.putAll(getActiveFilters());
        allfilters.putAll(getPreparedExtraFilters());
        for (String key : allfilters.keySet()) {
            if (allfilters.get(key) != null && !allfilters.get(key).isEmpty() && !allfilters.get(key).equals("-1")) {
                result.put(key, allfilters.get(key));
            }
        }
        return result;
    }

    private HashMap<String, String> getPreparedExtraFilters() {

        HashMap<String, String> values = new HashMap<>();

        for (Map.Entry<String, String> entry : mActiveExtraFilters.entrySet()) {

            // The non-greedy pattern removes every bracketed group: "color[1]" becomes "color" and
            // "a[x][y]" becomes "a".
            String key = entry.getKey().replaceAll("\\[(.*?)\\]", "");
            String value = entry.getValue();

            if (values.containsKey(key)) {
                // Values whose keys reduce to the same base name are joined with commas.
                values.put(key, values.get(key) + "," + value);
            } else {
                values.put(key, value);
            }
        }

        return values;
    }

    public void setActiveExtraFilters(HashMap<String, String> newFilters) {
        mActiveExtraFilters.clear();
        mActiveExtraFilters.putAll(newFilters);
    }

    /**
     * A null value removes the key, and a null key changes nothing and returns false.
     */
    public boolean setFilter(String key, String value) {
        if (key != null) {
            if (value != null) {
                mActiveFilters.put(key, value);
            } else {
                mActiveFilters.remove(key);
            }
            return true;
        }
        return false;
    }

    public String getFilter(String key) {
        return mActiveFilters.containsKey(key) ? mActiveFilters.get(key) : null;
    }

    public String getExtraFilter(String key) {
        return mActiveExtraFilters.containsKey(key) ? mActiveExtraFilters.get(key) : null;
    }

    public boolean setExtraFilter(String key, String value) {
        if (key != null) {
            if (value != null) {
                mActiveExtraFilters.put(key, value);
            } else {
                mActiveExtraFilters.remove(key);
            }
            return true;
        }
        return false;
    }

    /**
     * Existing filters are not cleared first, so keys missing from the saved search keep their
     * current values. category_id goes to App.setCategory instead of mActiveFilters; the county,
     * city and other branches all call setFilter in the same way.
     */
    public void setFavoriteSearchParams(FavoriteSearch search) {
        if (search == null) {
            return;
        }
        UserUtils.setDirtyLocation();
        // Read before the loop; if the saved search has no category_id, App.setCategory is not
        // called and the current category stays.
        String category = search.getSearchParams().get("category_id");
        for (String key : search.getSearchParams().keySet()) {
            if (key.equals("category_id")) {
                App.setCategory(category);
            } else if (key.equals("county_id")) {
                getInstance().setFilter(key, search.getSearchParams().get(key));
            } else if (key.equals("city_id")) {
                getInstance().setFilter(key, search.getSearchParams().get(key));
            } else {
                getInstance().setFilter(key, search.getSearchParams().get(key));
            }
        }

        // Extra parameters go into the static filter map here and then, below, replace the whole
        // extra filter map.
        for (String key : search.getExtraSearchParams().keySet()) {
            getInstance().setFilter(key, search.getExtraSearchParams().get(key));
        }

        getInstance().setActiveExtraFilters(search.getExtraSearchParams());
        getInstance().setHasToRefreshList(true);
        App.mSavedSearchId = search.getSearchId();
    }

    public void setHasToRefreshList(boolean hasToRefreshList) {
        this.mHasToRefreshList = hasToRefreshList;
    }

    public void setHasToRefreshCategories(boolean hasToRefreshCategories) {
        this.mHasToRefreshCategories = hasToRefreshCategories;
    }

    public boolean hasToRefreshCategories() {
        return mHasToRefreshCategories;
    }

    public boolean hasToRefreshList() {
        return mHasToRefreshList;
    }

    /**
     * Three passes fill the map, and later passes overwrite earlier ones: static filters, then raw
     * extra filters, then the merged view from getAllActiveFilters. Raw keys therefore sit next to
     * their merged keys, so "color[1]"="red" yields both "color[1]" and "color" set to "red".
     */
    public HashMap<String, String> createSearchParamsForAdd() {
        HashMap<String, String> searchParams = new HashMap<>();

        for (String key : getInstance().getActiveFilters().keySet()) {
            searchParams.put(key, getInstance().getActiveFilters().get(key));
        }

        for (String key : getInstance().getActiveExtraFilters().keySet()) {
            searchParams.put(key, getInstance().getExtraFilter(key));
        }

        for (String key : getInstance().getAllActiveFilters().keySet()) {
            searchParams.put(key, getInstance().getAllActiveFilters().get(key));
        }

        /*Drop empty or placeholder values*/
        ArrayList<String> keysToRemove = new ArrayList<>();
        // Keys are collected first and removed afterwards so the map is not changed while its key
        // set is iterated. Besides null and empty, the values "-1", a single space and the literal
        // text "null" are dropped.
        for (String key : searchParams.keySet()) {
            String value = searchParams.get(key);
            if (value == null || value.isEmpty() || value.equals("-1") || value.equals(" ") || value.equals("null")) {
                keysToRemove.add(key);
            }
        }

        for (String key : keysToRemove) {
            searchParams.remove(key);
        }

        return searchParams;
    }

    /**
     * Clear all active params from filters and reset the category
     */
    public void resetFilters() {
        // Clears all three filter collections, the category, both smart-search maps and the saved
        // search id, and asks for a list refresh; the sort choice and paging state are left as
        // they are.
        getInstance().clearFilters();
        App.setCategory(null);
        getInstance().setHasToRefreshList(true);
        if (mExtraParamsChildrenFromSearch != null) {
            mExtraParamsChildrenFromSearch.clear();
        }
        if (mExtraParamsLabelsFromSearch != null) {
            mExtraParamsLabelsFromSearch.clear();
        }
        App.mSavedSearchId = -1;
    }

    /**
     * Only the two smart-search maps are cleared; earlier filters stay unless a parameter
     * overwrites them. A null params list throws at the loop.
     */
    public void setParamsFromSmartSearch(ArrayList<SearchParam> params) {
        if (mExtraParamsChildrenFromSearch != null) {
            mExtraParamsChildrenFromSearch.clear();
        } else {
            mExtraParamsChildrenFromSearch = new HashMap<>();
        }
        if (mExtraParamsLabelsFromSearch != null) {
            mExtraParamsLabelsFromSearch.clear();
        } else {
            mExtraParamsLabelsFromSearch = new HashMap<>();
        }

        for (SearchParam param : params) {
            String key = param.getName();
            if (Constants.STATIC_FILTER_FIELDS.contains(param.getName())) {
                // Inside the static set, city and county go to UserUtils and category goes to App,
                // so those three never reach mActiveFilters from here.
                switch (key) {
                    case "city_id":
                        UserUtils.setCity(param.getValue());
                        break;
                    case "county_id":
                        UserUtils.setCounty(param.getValue());
                        break;
                    case "category_id":
                        App.setCategory(param.getValue());
                        break;
                    default:
                        setFilter(key, param.getValue());
                        break;
                }
            } else {
                // For non-static parameters, the child and label are recorded by name and the
                // value goes into the extra filters under the same unchanged name.
                if (param.hasChild()) {
                    mExtraParamsChildrenFromSearch.put(param.getName(), param.getChild());
                }
                mExtraParamsLabelsFromSearch.put(param.getName(), param.getText());
                setExtraFilter(key, param.getValue());
            }
        }
    }

    public HashMap<String, String> getExtraParamsChildrenFromSearch() {
        return mExtraParamsChildrenFromSearch;
    }

    public HashMap<String, String> getExtraParamsLabelsFromSearch() {
        return mExtraParamsLabelsFromSearch;
    }

    public boolean onlyPhotos() {
        // True only when the stored value is exactly "1".
        return mActiveFilters.containsKey("only_with_images") && mActiveFilters.get("only_with_images").equals("1");
    }

    public void setOnlyPhotos(boolean onlyPhotos) {
        // Turning the option off stores "0" instead of removing the key, and getAllActiveFilters
        // keeps "0" because it is neither empty nor "-1".
        mActiveFilters.put("only_with_images", onlyPhotos ? "1" : "0");
    }

    public int getAdsListViewType() {
        // Reads preferences, so it can differ from listType after an unaccepted value was set.
        return mPreferences.getInt(VIEW_TYPE, LIST_VIEW_TYPE);
    }

    /**
     * Example: setAdsListViewType(5) sets listType to 5 but leaves preferences unchanged, so
     * getAdsListViewType still returns the previous saved type.
     */
    public void setAdsListViewType(int listViewType) {
        ArrayList<Integer> acceptedViewTypes = new ArrayList<>();
        acceptedViewTypes.add(LIST_VIEW_TYPE);
        acceptedViewTypes.add(GRID_VIEW_TYPE);
        acceptedViewTypes.add(GALLERY_VIEW_TYPE);
        if (acceptedViewTypes.contains(listViewType)) {
            mPreferences.edit().putInt(VIEW_TYPE, listViewType).apply();
        }
        this.listType = listViewType;
    }

    /**
     * Parses the current active filters and returns a filter
     * that can be shown on the screen
     */
    public ArrayList<PresentActiveFilter> buildPresentActiveFilter(String defaultLocationValue) {
        // Category and location entries are always added first; a price entry follows only when
        // its builder returns non-null; then one entry is added for each extra filter whose
        // builder returns non-null.
        ArrayList<PresentActiveFilter> activeFilters = new ArrayList<>();
        activeFilters.add(CategoryPresentActiveFilter.Companion.build(App.getAppContext(), mActiveFilters));
        activeFilters.add(LocationPresentActiveFilter.Companion.build(mActiveFilters, defaultLocationValue));

        PricePresentActiveFilter presentActiveFilter = PricePresentActiveFilter.Companion.build(App.getAppContext(), mActiveFilters);
        if (presentActiveFilter != null) {
            activeFilters.add(presentActiveFilter);
        }
        for (Filter filter : mExtraFiltersArray) {
            ExtraPresentActiveFilter extraPresentActiveFilter = ExtraPresentActiveFilter.Companion.build(App.getAppContext(), filter);
            if (extraPresentActiveFilter != null) {
                activeFilters.add(extraPresentActiveFilter);
            }
        }
        return activeFilters;
    }

    /**
     * Any index outside 1 to 4 keeps the previous sortBy and sortOrder.
     */
    public void setSort(int sortSelectedIndex) {
        switch (sortSelectedIndex) {
            case SORT_DATE_DESC:
                sortBy = "listed_at";
                sortOrder = "DESC";
                break;
            case SORT_DATE_ASC:
                sortBy = "listed_at";
                sortOrder = "ASC";
                break;
            case SORT_PRICE_DESC:
                sortBy = "price";
                sortOrder = "DESC";
                break;
            case SORT_PRICE_ASC:
                sortBy = "price";
                sortOrder = "ASC";
                break;
        }
    }

    /**
     * For each filter and each of its child fields, follows that field's chain of single children;
     * the first field whose name matches is returned, otherwise null.
     */
    public Field getSpecificFieldFromExtraFilters(String searchedFor) {
        for (Filter filter : mExtraFiltersArray) {
            for (Field field : filter.getChildren()) {
                Field searchedField = getFieldWithName(field, searchedFor);
                if (searchedField != null) {
                    return searchedField;
                }
            }
        }
        return null;
    }

    /**
     * Recurses along getChild until a name matches or the chain ends with null.
     */
    private Field getFieldWithName(Field field, String name) {
        if (field.getName().equals(name)) {
            return field;
        } else {
            if (field.getChild() != null) {
                return getFieldWithName(field.getChild(), name);
            } else {
                return null;
            }
        }
    }
}
