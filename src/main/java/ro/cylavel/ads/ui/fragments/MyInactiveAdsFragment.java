/*
 * Lists the user's inactive ads with a fixed menu and no search. The static sNeedToRefresh flag
 * lets other code ask for a reload. The reload happens once, on the next resume or when this
 * page's menu becomes visible, and the flag is cleared afterwards.
 */
package ro.cylavel.ads.ui.fragments;

import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;

public class MyInactiveAdsFragment extends BaseMyAdsFragment {

    /**
     * Static, so it can be set without a reference to the fragment, and it is shared by all
     * instances.
     */
    public static boolean sNeedToRefresh = false;

    @Override
    protected int getAdsType() {
        return 3;
    }

    @Override
    protected int getAdSpecificMenu(Ad ad) {
        return  R.array.options_inactive;
    }

    @Override
    public String getNoContentMessage() {
        if(getActivity() != null) {
            return getActivity().getString(R.string.no_my_inactive_ads_message);
        }
        // Returns null, not an empty string, when the fragment is detached.
        return null;
    }

    @Override
    protected boolean resizeImage() {
        return false;
    }

    @Override
    protected void menuActionForAd(Ad ad, int index){
    }

    @Override
    public void onSearch(String query) {
        //in case of inactive ads search is not available
    }

    @Override
    public void resetSearch() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if(sNeedToRefresh){
            onRefresh();
            sNeedToRefresh = false;
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Covers the page becoming visible without a resume. Clearing the flag after onRefresh
        // stops onResume and this method from both reloading for one request.
        if (menuVisible) {
            if(sNeedToRefresh){
                onRefresh();
                sNeedToRefresh = false;
            }
        }
    }

    @Override
    public void applyNotification(RemoteMessage notification, String extra) {

    }
}
