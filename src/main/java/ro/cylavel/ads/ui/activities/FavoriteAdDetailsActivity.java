/*
 * Detail pager for saved favourites that adds no paging. It keeps the current ad and favourite
 * icon on the selected page, and always sets RESULT_OK before Back finishes the screen, whatever
 * changed.
 */
package ro.cylavel.ads.ui.activities;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.R;

public class FavoriteAdDetailsActivity extends AdDetailsBaseActivity {

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void applyNotification(RemoteMessage data, String type) {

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
                // mAdDetails follows the selected page, so a favourite tap acts on the ad now
                // visible.
                mAdDetails = mPagerAdapter.getAd(position);
                setFavIconVisibility();
                changeFavIcon(mAdDetails.isFav());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
