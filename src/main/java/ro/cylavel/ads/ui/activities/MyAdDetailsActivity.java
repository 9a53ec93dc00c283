/*
 * Adapts the ad details pager to the user's own ads. It reports areMyAds as true, hides the
 * favourite icon, ignores notifications and keeps the current ad in step with the page.
 */
package ro.cylavel.ads.ui.activities;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.R;

/**
 * Pager over the user's own ads (my ads); tells the list to reload when a page changed an ad.
 */
public class MyAdDetailsActivity extends AdDetailsBaseActivity {

    @Override
    public void onBackPressed() {
        // When the base flag mNeedToRefresh is set, the result carries need_refresh = true with
        // RESULT_OK, so the caller can reload its list. Otherwise no result is set here.
        if (mNeedToRefresh) {
            Intent data = new Intent();
            data.putExtra("need_refresh", true);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void applyNotification(RemoteMessage data, String type) {
    }

    @Override
    public boolean areMyAds() {
        return true;
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activity_ad_details;
    }

    @Override
    protected void setFavIconVisibility() {
        mSaveFavIcon.setVisibility(android.view.View.GONE);
    }

    @Override
    public void setDetailsViewPagerPageChangeListener() {
        mDetailsViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPagerAdapter != null) {
                    // Keeps mAdDetails pointing at the page on screen, so later actions work on
                    // that ad.
                    mAdDetails = mPagerAdapter.getAd(position);
                }
            }
        });
    }
}
