/*
 * Lists waiting ads with one fixed options menu and no per-ad actions, adding search and filters
 * to the shared my-ads base class. onSearch and resetSearch restart paging at page 1 before
 * reloading, and filters returned from the filter screen are stored and applied through the static
 * sNeedToRefresh flag on the next resume or page show.
 */
package ro.cylavel.ads.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.filters.data.models.Filter;

public class MyWaitingAdsFragment extends FlavourBaseBaseMyAdsFragment {

    public static boolean sNeedToRefresh = false;

    @Override
    protected int getAdSpecificMenu(Ad ad) {
        return R.array.options_waiting;
    }

    @Override
    protected void menuActionForAd(Ad ad, int menuActionIndex) {}

    @Override
    protected int getAdsType() {
        return 1;
    }

    @Override
    protected boolean resizeImage() {
        return false;
    }

    @Override
    public String getNoContentMessage() {
        if (getActivity() != null) {
            // Once a search or filter has been made, the generic no-ads text is used, since an
            // empty result then says nothing about whether any waiting ads exist.
            return mMadeAnySearchOrFilter ? getActivity().getString(R.string.no_ads_message) : getActivity().getString(R.string.no_my_waiting_ads_message);
        } else {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sNeedToRefresh) {
            onRefresh();
        }
        sNeedToRefresh = false;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && sNeedToRefresh) {
            onRefresh();
            sNeedToRefresh = false;
        }
    }

    @Override
    public void onSearch(String query) {
        // Only one search runs until resetSearch sets the guard again; later queries are ignored
        // meanwhile.
        if (mCanMakeSearchRequest) {
            mCanMakeSearchRequest = false;
            mSearchQuery = query;
            mCurrentPage = 1;
            mLastPage = 1;
            loadItems();
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String action) {
    }

    @Override
    public void resetSearch() {
        // Re-enables searching and drops the query, then reloads the unfiltered-by-query list from
        // page 1.
        mCanMakeSearchRequest = true;
        mSearchQuery = null;
        mCurrentPage = 1;
        mLastPage = 1;
        loadItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 24:
                // Request 24 returns the chosen filters; they are stored now and the list reloads
                // in onResume, which runs after this callback.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    mFilters = (ArrayList<Filter>) data.getExtras().getSerializable("filters");
                    sNeedToRefresh = true;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public ArrayList<Filter> getFilters() {
        return mFilters;
    }
}
