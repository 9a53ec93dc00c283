/*
 * Supplies a ViewPager with one detail fragment per ad in a list that the caller passes in.
 * setContent must run before the pager asks for pages. getItem then builds either an owner-side or
 * a public detail fragment for the ad at that index, and passes the ad and two flags from the
 * bundle to it as arguments. getItemPosition lets notifyDataSetChanged keep fragments whose ad id
 * is still listed and drop the rest. addAll and removeAd change the list and then trigger that
 * refresh.
 */
package ro.cylavel.ads.ui.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.ui.fragments.AdDetailsFragment;
import ro.cylavel.ads.ui.fragments.MyAdDetailsFragment;
import ro.cylavel.ads.ui.interfaces.NeedToRefreshListener;
import ro.cylavel.utilities.fragments.BaseViewPagerFragment;
import ro.cylavel.utilities.interfaces.OnViewPagerChangePosition;

public class AdDetailsViewPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = "ad_details_view_pager_adapter";
    private ArrayList<Ad> mAds;
    private OnViewPagerChangePosition mChangePosListener;
    private NeedToRefreshListener mNeedToRefreshListener;
    private boolean mMyAds;
    private boolean mActiveAds;
    private boolean mBlockViewUserList;

    public AdDetailsViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * Stores the caller's list reference, so a later addAll appends to that same list. A null
     * bundle sets both flags to false.
     */
    public void setContent(Bundle b, ArrayList<Ad> ads, boolean myAds, NeedToRefreshListener listenerNeedToRefresh, OnViewPagerChangePosition listenerChangePos) {
        this.mAds = ads;
        this.mMyAds = myAds;
        if (b != null) {
            this.mActiveAds = b.getBoolean("active_ads", false);
            this.mBlockViewUserList = b.getBoolean("block_view_user_ads_list", false);
        } else {
            this.mActiveAds = false;
            this.mBlockViewUserList = false;
        }
        this.mNeedToRefreshListener = listenerNeedToRefresh;
        this.mChangePosListener = listenerChangePos;
    }

    @Override
    public Fragment getItem(int position) {
        BaseViewPagerFragment fragment;

        Bundle args = new Bundle();
        // With no ads set, no fragment is built and the pager gets null.
        if (mAds == null || mAds.size() == 0) return null;
        if (mMyAds) {
            fragment = new MyAdDetailsFragment();
            ((MyAdDetailsFragment)fragment).setListener(mNeedToRefreshListener);
            // Only the owner-side fragment gets the active_ads flag. The block_view_user_ads_list
            // flag goes to both kinds.
            args.putBoolean("active_ads", this.mActiveAds);
        } else {
            fragment = new AdDetailsFragment();
        }
        fragment.setViewPagerChangePosListener(mChangePosListener);
        fragment.setAdId(mAds.get(position).getId());
        fragment.setIndex(position);
        args.putSerializable("details", mAds.get(position));
        args.putBoolean("block_view_user_ads_list", this.mBlockViewUserList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // While the fragment's ad id is still in mAds, the pager keeps the fragment at the index
        // it was created with. Otherwise POSITION_NONE makes the pager discard and recreate it.
        // The stored index is not recomputed, so reordering the list does not move existing pages.
        String adId = ((BaseViewPagerFragment)object).getAdId();
        for(Ad ad : mAds) {
            if(ad.getId().equals(adId)) {
                return ((BaseViewPagerFragment)object).getIndex();
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (mAds != null) {
            return mAds.size();
        } else {
            return 0;
        }
    }

    public boolean isAdFirstInList(Ad ad) {
        if(mAds == null || mAds.isEmpty() || ad == null) {
            return false;
        }

        // Ads are matched by id, not by reference.
        return mAds.get(0).getId().equals(ad.getId());
    }

    public boolean isAdLastInList(Ad ad) {
        if(mAds == null || mAds.isEmpty() || ad == null) {
            return false;
        }

        return mAds.get(mAds.size() - 1).getId().equals(ad.getId());
    }

    /**
     * Creates the list if setContent never supplied one, then appends and asks the pager to
     * re-evaluate every page.
     */
    public void addAll(ArrayList<Ad> ads) {
        if (mAds != null) {
            mAds.addAll(ads);
        } else {
            mAds = new ArrayList<>();
            mAds.addAll(ads);
        }
        notifyDataSetChanged();
    }

    public Ad getAd(int position) {
        if(mAds!= null && !mAds.isEmpty()){
            return mAds.get(position);
        }
        return null;
    }

    /**
     * Flips the active flag of the first ad with the same id and leaves it in the list, so
     * getCount does not change. mAds must already be set.
     */
    public void removeAd(Ad ad) {
        for (int i = 0; i < mAds.size(); i++) {
            if (mAds.get(i).getId().equals(ad.getId())) {
                mAds.get(i).setActive(!mAds.get(i).isActive());
                break;
            }
        }
        notifyDataSetChanged();
    }

}
