/*
 * Lists the user's active ads, with a per-ad action menu, text search and a no-content message. An
 * accepted search restarts paging at page 1 and calls loadItems. mCanMakeSearchRequest blocks
 * further searches until resetSearch clears the query and reloads.
 */
package ro.cylavel.ads.ui.fragments;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.filters.data.models.Filter;
import ro.cylavel.utilities.Utils;

public class MyActiveAdsFragment extends FlavourBaseBaseMyAdsFragment {

    @Override
    protected int getAdsType() {
        return 0;
    }

    @Override
    protected boolean resizeImage() {
        return false;
    }

    @Override
    protected int getAdSpecificMenu(Ad ad) {
        // Every active ad gets the same menu.
        return  R.array.options_active;
    }

    @Override
    protected void menuActionForAd(Ad ad, int index){
        // Menu positions map to details, modify, and Utils.showInactiveAdActivity with 2; any
        // higher index does nothing.
        switch (index){
            case 0:
                openAdDetails(ad);
                break;
            case 1:
                modifyAd(ad.getId());
                break;
            case 2:
                Utils.showInactiveAdActivity(this, ad.getId(), 2);
                break;
        }
    }

    @Override
    public String getNoContentMessage() {
        if(getActivity() != null) {
            // After a search or filter the generic no-results text is used instead of the
            // empty-list text; without an activity the result is an empty string.
            if (mMadeAnySearchOrFilter) {
                return getActivity().getString(R.string.no_ads_message);
            }
            return getActivity().getString(R.string.no_my_active_ads_message);
        }
        return "";
    }

    @Override
    public void onSearch(String query) {
        if(mCanMakeSearchRequest) {
            mCanMakeSearchRequest = false;
            mSearchQuery = query;
            mCurrentPage = 1;
            mLastPage = 1;
            loadItems();
        }
    }

    @Override
    public void resetSearch() {
        mCanMakeSearchRequest = true;
        mSearchQuery = null;
        mCurrentPage = 1;
        mLastPage = 1;
        loadItems();
    }

    /**
     * Returns the field itself, so a caller's changes to the list affect this fragment.
     */
    public ArrayList<Filter> getFilters(){
        return mFilters;
    }

    @Override
    public void applyNotification(RemoteMessage notification, String extra) {

    }
}
