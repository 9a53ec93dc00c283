/*
 * Holds a saved search as a Serializable value: an id, a title, its ads with total and new counts,
 * and its filter parameters split into two maps. The full constructor routes every incoming
 * parameter through setParams. Keys listed in Constants.STATIC_FILTER_FIELDS go into the search
 * map and all others go into the extra map.
 */
package ro.cylavel.favorite.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.utilities.Constants;

public class FavoriteSearch implements Serializable {
    public static final String TAG_SEARCH_ID = "search_id";

    private int mId;

    private String mTitle;
    private ArrayList<Ad> mSearchAds;
    private int mNewAds = 0;
    private int mTotalAds = 0;
    private HashMap<String, String> mSearchParams;
    private HashMap<String, String> mExtraSearchParams;

    public FavoriteSearch() {
        // The no-argument constructor uses id -1 and empty collections, so none of the getters
        // returns null for such an instance.
        mId = -1;
        mSearchAds = new ArrayList<>();
        mNewAds = 0;
        mTotalAds = 0;
        mTitle = "";
        mSearchParams = new HashMap<>();
        mExtraSearchParams = new HashMap<>();
    }

    public FavoriteSearch(int searchId, String title, ArrayList<Ad> searchAds,
                          int totalAds, int newAds, HashMap<String, String> params) {
        mId = searchId;
        mTitle = title;
        mSearchAds = searchAds;
        mTotalAds = totalAds;
        mNewAds = newAds;
        mSearchParams = new HashMap<>();
        mExtraSearchParams = new HashMap<>();
        setParams(params);
    }

    /**
     * params must be non-null since its keys are iterated; a key already present in either map is
     * overwritten with the new value.
     */
    private void setParams(HashMap<String, String> params) {
        if (mSearchParams == null) {
            mSearchParams = new HashMap<>();
        }
        if (mExtraSearchParams == null) {
            mExtraSearchParams = new HashMap<>();
        }
        for (String paramKey : params.keySet()) {
            if (Constants.STATIC_FILTER_FIELDS.contains(paramKey)) {
                mSearchParams.put(paramKey, params.get(paramKey));
            } else {
                mExtraSearchParams.put(paramKey, params.get(paramKey));
            }
        }
    }

    public int getSearchId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Getters hand out the stored list and maps themselves, so changes made by callers alter this
     * object.
     */
    public ArrayList<Ad> getSearchAds() {
        return mSearchAds;
    }

    public int getTotalAds() {
        return mTotalAds;
    }

    public int getNewAds() {
        return mNewAds;
    }

    public HashMap<String, String> getSearchParams() {
        return mSearchParams;
    }

    public HashMap<String, String> getExtraSearchParams() {
        return mExtraSearchParams;
    }

}
