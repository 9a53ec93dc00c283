/*
 * Shared base for full-screen ad detail screens. It reads the clicked ad from the intent or saved
 * state, picks which stored list to page through from the "ads_type" extra, and fills a ViewPager.
 * The list lookup and index search run on a background thread; the adapter, position and favourite
 * icon are then set on the main thread. Subclasses supply the layout, the areMyAds flag and a
 * page-change listener that keeps mAdDetails on the visible page. The favourite button toggles the
 * current ad in the local repository, on the server when signed in and on the event bus, asking
 * for sign-in first when needed.
 */
package ro.cylavel.ads.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.adapters.AdDetailsViewPagerAdapter;
import ro.cylavel.ads.ui.interfaces.NeedToRefreshListener;
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity;
import ro.cylavel.favorite.data.repository.FavoriteRepository;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.bus.AdEvent;
import ro.cylavel.utilities.bus.BusProvider;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.interfaces.OnViewPagerChangePosition;
import ro.cylavel.utilities.tracker.Tracker;

public abstract class AdDetailsBaseActivity extends BaseActivity implements View.OnClickListener,
        NeedToRefreshListener, OnViewPagerChangePosition {

    /**
     * Key under which the current ad is saved and restored across recreation.
     */
    protected static final String TAG_AD_DETAIL = "tag_ad_details"; // states
    protected AdDetailsViewPagerAdapter mPagerAdapter;
    /**
     * The ad on screen; sharing and favourite actions use it, and the page listeners replace it on
     * every page change.
     */
    protected Ad mAdDetails;
    protected ViewPager mDetailsViewPager;
    protected ImageView mSaveFavIcon;  // icons
    protected boolean mClickedShare = false;
    protected boolean mClickedFav = false;  // flags
    protected boolean mLoading = false;
    /**
     * Local favourite store built once per activity; removals address it by the ad id parsed as an
     * int.
     */
    protected FavoriteRepository favoriteRepository =
            FavoriteRepository.FavoriteAdRepositoryFactory.Companion.builder().build();
    /**
     * Set true by onChange and false in onCreate.
     */
    protected boolean mNeedToRefresh;
    /**
     * Main-looper handler so the background pager setup can post its view work back to the UI
     * thread.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        ArrayList<BaseFragment> fragmentsToRemove = new ArrayList<>();
        // Only the visible page is returned, and only when it is a BaseFragment; this reads
        // mPagerAdapter, which onDestroy sets to null.
        if (mPagerAdapter.getItem(mDetailsViewPager.getCurrentItem()) instanceof BaseFragment) {
            fragmentsToRemove.add((BaseFragment) mPagerAdapter.getItem(mDetailsViewPager.getCurrentItem()));
        }
        return fragmentsToRemove;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getActivityLayout());
        mNeedToRefresh = false;

        mSaveFavIcon = findViewById(R.id.saveFav);
        mDetailsViewPager = findViewById(R.id.details_view_pager);

        // On first launch the ad comes from the "selected_item" extra; after recreation it comes
        // from saved state, which holds whichever ad was current then.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                if (getIntent().getExtras() != null) {
                    mAdDetails = (Ad) getIntent().getExtras().getSerializable("selected_item");
                }
            }
        } else {
            mAdDetails = (Ad) savedInstanceState.getSerializable(TAG_AD_DETAIL);
        }

        // initPager fills the pager asynchronously, so the pager may still be empty when
        // setListeners runs.
        initPager();
        setListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TAG_AD_DETAIL, mAdDetails);
    }

    private ArrayList<Ad> getAds() {
        ArrayList<Ad> mCurrentList = new ArrayList<>();

        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra yields -1, which matches no case, so the list stays empty and the
            // pager shows nothing.
            int type = getIntent().getExtras().getInt("ads_type", -1);

            switch (type) {
                case 0:
                    mCurrentList = AdsListUtilities.getInstance().getListItems();
                    break;
                case 1:
                    mCurrentList = AdsListUtilities.getInstance().getMyAds();
                    break;
                case 2:
                    mCurrentList = AdsListUtilities.getInstance().getFavoriteAds();
                    break;
                case 3:
                    mCurrentList = AdsListUtilities.getInstance().getUserAds();
                    break;
                case 4:
                    // single ad passed directly, e.g. opened from a notification
                    Ad ad = (Ad) getIntent().getExtras().getSerializable("selected_item");

                    if (ad != null) {
                        mCurrentList.add(ad);
                    }
                    break;
            }
        }
        return mCurrentList;
    }

    private void initPager() {
        mPagerAdapter = new AdDetailsViewPagerAdapter(getSupportFragmentManager());

        // Finding the list and index runs off the main thread; the results are posted back because
        // views may only be touched on the UI thread.
        AsyncTask.execute(() -> {
            Bundle mAdsData = getIntent().getExtras();
            Ad mClickedAd = mAdDetails;
            ArrayList<Ad> mCurrentList = getAds();
            int currentIndex = 0;
            // The start page is found by id; with no clicked ad or no match it stays 0, and on
            // duplicate ids the last match wins, e.g. ids [5, 8, 9] with 8 clicked give index 1.
            if (mClickedAd != null) {
                for (int i = 0; i < mCurrentList.size(); i++) {
                    if (mCurrentList.get(i).getId().equals(mClickedAd.getId())) {
                        currentIndex = i;
                    }
                }
            }
            final int finalIndex = currentIndex;

            mainThread.post(() -> {
                // These checks cover the case where onDestroy nulled the fields before this posted
                // task ran.
                if (mPagerAdapter != null) {
                    // The activity is passed as the fourth argument only when areMyAds is true,
                    // and always as the fifth.
                    mPagerAdapter.setContent(mAdsData, mCurrentList, areMyAds(), areMyAds() ? AdDetailsBaseActivity.this : null, AdDetailsBaseActivity.this);
                }
                if (mDetailsViewPager != null) {
                    mDetailsViewPager.setAdapter(mPagerAdapter);
                    mDetailsViewPager.setCurrentItem(finalIndex);
                }

                if (mPagerAdapter != null) {
                    mPagerAdapter.notifyDataSetChanged();
                    // The current ad becomes the adapter's item at the chosen index, which may be
                    // null for an empty list, so the icon update below is skipped.
                    mAdDetails = mPagerAdapter.getAd(finalIndex);
                }

                if (mAdDetails != null) {
                    setFavIconVisibility();
                    changeFavIcon(mAdDetails.isFav());
                }
            });
        });

        // The listener is registered right away while content still loads in the background;
        // subclasses use mDetailsViewPager, which onCreate has already set.
        setDetailsViewPagerPageChangeListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                return;
            case R.id.share:
                // The flag is set and cleared within this call, so it only blocks re-entry while
                // shareAd runs.
                if (!mClickedShare) {
                    mClickedShare = true;
                    UserUtils.shareAd(this, mAdDetails);
                    mClickedShare = false;
                }
                return;
            case R.id.saveFav:
                if (!UserUtils.isAuthenticated()) {
                    // Request code 52 is matched in onActivityResult, which repeats saveToFavorite
                    // after a successful sign-in.
                    showAuthentication(52);
                } else {
                    saveToFavorite();
                }
                return;
            default:
        }
    }

    private void showAuthentication(int requestCode) {
        Intent chooseAuthenticationActivity = new Intent(this, ChooseAuthenticationActivity.class);
        startActivityForResult(chooseAuthenticationActivity, requestCode);
    }

    public abstract int getActivityLayout();

    public void setListeners() {
        ImageView mBackButton = findViewById(R.id.backBtn);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(this);
        }

        ImageView mShareButton = findViewById(R.id.share);
        if (mShareButton != null) {
            mShareButton.setOnClickListener(this);
        }

        ImageView mSaveFavButton = findViewById(R.id.saveFav);
        if (mSaveFavButton != null) {
            mSaveFavButton.setOnClickListener(this);
        }
    }

    public void saveToFavorite() {
        // mClickedFav blocks repeated taps; it is reset only inside removeFavorite or
        // saveFavorite, so a tap is ignored while no ad is set.
        if (!mClickedFav && mAdDetails != null) {
            mClickedFav = true;
            try {
                // The current state decides the direction: a favourite ad is removed, any other ad
                // is added.
                if (mAdDetails.isFav()) {
                    Tracker.getTracker().trackEvent("Detalii anunt", "Anunt favorit sters");
                    removeFavorite();
                } else {
                    Tracker.getTracker().trackEvent("Detalii anunt", "Anunt favorit");
                    saveFavorite();
                }
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 52) {
            if (resultCode == RESULT_OK) {
                saveToFavorite();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChange() {
        mNeedToRefresh = true;
    }

    @Override
    public void removeAd(Ad ad) {
        mPagerAdapter.removeAd(ad);
    }


    public abstract boolean areMyAds();

    public abstract void setDetailsViewPagerPageChangeListener();

    @Override
    public void changeNextPosition() {
        if (mDetailsViewPager != null) {
            // On page 2 of 5 this animates to page 3; on the last page nothing changes.
            int nextIndex = mDetailsViewPager.getCurrentItem() + 1;
            if (nextIndex < mDetailsViewPager.getAdapter().getCount()) {
                mDetailsViewPager.setCurrentItem(nextIndex, true);
            }
        }
    }

    @Override
    public void changePrevPosition() {
        if (mDetailsViewPager != null) {
            int prevIndex = mDetailsViewPager.getCurrentItem() - 1;
            // On the first page prevIndex is -1 and nothing changes.
            if (prevIndex >= 0) {
                mDetailsViewPager.setCurrentItem(prevIndex, true);
            }
        }
    }

    @Override
    public boolean hasNextPosition(Ad ad) {
        // Both position checks return false once the adapter is gone.
        return mPagerAdapter != null && !mPagerAdapter.isAdLastInList(ad);
    }

    @Override
    public boolean hasPrevPosition(Ad ad) {
        return mPagerAdapter != null && !mPagerAdapter.isAdFirstInList(ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling these lets the posted pager task and page callbacks see a destroyed activity
        // through their null checks.
        mDetailsViewPager = null;
        mPagerAdapter = null;
    }

    private void removeFavorite() {
        if (mAdDetails != null) {

            // The server is called only when signed in and its result is ignored; the local state
            // below changes either way.
            if (UserUtils.isAuthenticated()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("ad_id", mAdDetails.getId());
                App.mApiInstance.removeSavedAd(params, new GenericCallback<String>() {
                    @Override
                    public void success(String result) {
                    }

                    @Override
                    public void failure(Exception exception) {

                    }
                });
            }

            try {
                String id = mAdDetails.getId();
                // A non-numeric id throws here and is only logged, yet the ad is still marked as
                // not favourite below.
                favoriteRepository.deleteWhereId(Integer.parseInt(id));
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
            mAdDetails.setFav(false);
            changeFavIcon(false);
            // Clearing the flag after the state change lets saveToFavorite accept the next tap.
            mClickedFav = false;

            // The updated ad is posted as an "update_ad" event through the bus's IO path.
            BusProvider.INSTANCE.postOnIO(new AdEvent("update_ad", mAdDetails));
        }
    }

    private void saveFavorite() {
        if (mAdDetails != null) {
            if (UserUtils.isAuthenticated()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("ad_id", mAdDetails.getId());
                App.mApiInstance.addFavoriteAd(params, new GenericCallback<String>() {
                    @Override
                    public void success(String result) {

                    }

                    @Override
                    public void failure(Exception exception) {

                    }
                });
            }

            favoriteRepository.insertAdAsFavorite(mAdDetails);

            mAdDetails.setFav(true);

            changeFavIcon(true);
            mClickedFav = false;

            BusProvider.INSTANCE.postOnIO(new AdEvent("update_ad", mAdDetails));
        }
    }

    /**
     * Empty hook called after each pager update or page change; subclasses can override it.
     */
    protected void setFavIconVisibility() {

    }

    /**
     * The button is looked up by id on each call, the same view held in mSaveFavIcon.
     */
    protected void changeFavIcon(boolean isFav) {
        ImageView favButton = findViewById(R.id.saveFav);
        if (favButton != null) {
            if (isFav) {

                favButton.setImageResource(R.drawable.ic_favorite_selected);
            } else {

                favButton.setImageResource(R.drawable.ic_favorite_white);
            }
        }
    }
}
