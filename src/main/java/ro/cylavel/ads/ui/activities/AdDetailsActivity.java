/*
 * Detail pager for ads from the general list that keeps paging: selecting the last page fetches
 * the next batch with the active filters and appends it to both the shared list store and the
 * pager adapter. When started as the root of its task it first relaunches itself with the same
 * extras on top of a rebuilt parent stack. Pager setup and favourite handling come from the base
 * class.
 */
package ro.cylavel.ads.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;

public class AdDetailsActivity extends AdDetailsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With nothing beneath this activity in its task, addNextIntentWithParentStack puts the
        // declared parent activities under a copy of this screen, so Back leads to the parent.
        if (isTaskRoot()) {
            Intent upIntent = new Intent(this, AdDetailsActivity.class);
            upIntent.putExtras(getIntent());
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        }
    }

    @Override
    public boolean areMyAds() {
        return false;
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activity_ad_details;
    }

    @Override
    public void setDetailsViewPagerPageChangeListener() {
        mDetailsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter is null after onDestroy, so late page callbacks do nothing.
                if (mPagerAdapter != null) {
                    mAdDetails = mPagerAdapter.getAd(position);
                    if (mAdDetails != null) {
                        setFavIconVisibility();
                        changeFavIcon(mAdDetails.isFav());

                        // Reaching the final page starts the next fetch; with 20 ads, selecting
                        // index 19 calls loadMoreItems.
                        if (position == mPagerAdapter.getCount() - 1) {
                            loadMoreItems();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void applyNotification(RemoteMessage data, String type) {

    }

    public void loadMoreItems() {
        if (Utils.checkInternetConnection()) {
            // mLoading stops overlapping requests and is cleared in both callbacks; when
            // canLoadMore is false the method returns with mLoading still true, so later calls on
            // this activity return early too.
            if (!mLoading) {
                mLoading = true;
                if (!AdsListUtilities.getInstance().canLoadMore()) {
                    return;
                }
                // The filters are copied into a new map, so adding lastId and viewType leaves the
                // stored filter map unchanged.
                HashMap<String, String> params = new HashMap<>(AdsListUtilities.getInstance().getAllActiveFilters());
                params.put("lastId", Long.toString(AdsListUtilities.getInstance().getLastId()));
                int activeViewType = AdsListUtilities.getInstance().getAdsListViewType();
                // Any view type other than list, gallery or grid is sent as list.
                if (activeViewType != AdsListUtilities.LIST_VIEW_TYPE && activeViewType != AdsListUtilities.GALLERY_VIEW_TYPE && activeViewType != AdsListUtilities.GRID_VIEW_TYPE) {
                    activeViewType = AdsListUtilities.LIST_VIEW_TYPE;
                }
                params.put("viewType", String.valueOf(activeViewType));
                App.mApiInstance.getList(params, new GenericCallback<String>() {
                    @Override
                    public void success(String result) {
                        // The same parsed batch is appended to the shared store and, if the
                        // activity is still alive, to the pager.
                        ArrayList<Ad> mCategoryAds = AdsListUtilities.getInstance().parseJsonItems(result);
                        AdsListUtilities.getInstance().addListItems(mCategoryAds);
                        if (mPagerAdapter != null) {
                            mPagerAdapter.addAll(mCategoryAds);
                        }
                        AdsListUtilities.getInstance().setHasToRefreshList(false);
                        mLoading = false;
                    }

                    @Override
                    public void failure(Exception exception) {
                        mLoading = false;
                    }
                });
            }
        } else {
            // Without a connection only a toast appears, and mLoading is left as it was.
            Toast.makeText(App.getAppContext(), R.string.internetNeeded, Toast.LENGTH_LONG).show();
        }
    }
}
