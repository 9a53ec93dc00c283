/*
 * Holds a page's position data. Whoever builds the page sets the listener, the ad id and the
 * index, and subclasses call mViewPagerChangePosListener to request a move; until they are set,
 * the listener and id are null and the index is 0.
 */
package ro.cylavel.utilities.fragments;

import ro.cylavel.utilities.interfaces.OnViewPagerChangePosition;

/**
 * A page of the ad details pager: knows its ad id and index, and asks the pager to move.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {
    protected OnViewPagerChangePosition mViewPagerChangePosListener;
    private String mAdId;
    private int mIndex;

    public void setViewPagerChangePosListener(OnViewPagerChangePosition listener) {
        mViewPagerChangePosListener = listener;
    }

    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }
}
