/*
 * Shows another user's public profile (avatar, cover, name, location and ad count) above a paged
 * list of that user's ads. init either restores the UserPublicDetails object and the last-ad
 * cursor from saved state, or fetches them using the "id" argument. getUserPublicDetails parses
 * its single response into both the profile and the first page of ads, and loadMoreAds later
 * requests pages after mLastAdId. mUser collects every loaded ad, so saved state can rebuild the
 * list without fetching again, and tapping an ad opens a detail screen that receives the whole
 * loaded list for paging.
 */
package ro.cylavel.profile.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.ads.ui.adapters.SimpleAdsListAdapter;
import ro.cylavel.profile.data.models.UserPublicDetails;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.interfaces.OnItemTouchListener;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.utilities.views.EndlessRecyclerOnScrollListener;

public class UserPublicDetailsFragment extends BaseFragment {

    /**
     * Holds the profile fields and all ads loaded so far, and is written whole into the saved
     * state.
     */
    private UserPublicDetails mUser;
    private CircleImageView mUserIconImageView;
    private ImageView mUserCoverImageView;
    private TextView mUserNameTextView;
    private TextView mLocationTextView;
    private TextView mAdsNumberTextView;
    private RecyclerView mUserAdsRecycleView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SimpleAdsListAdapter mAdapter;
    private EndlessRecyclerOnScrollListener mOnScrollListener;
    /**
     * Paging cursor holding the id of the last ad in the latest response, sent as "lastId"; when
     * it is null or empty, no further pages are requested.
     */
    private String mLastAdId;
    /**
     * Outer scroll container; the ad list's scroll and fling handlers move it so the header
     * scrolls away as the list moves.
     */
    private ScrollView mWrapperScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null)
            return null;

        View view = inflater.inflate(R.layout.fragment_user_public_details, container, false);
        init(view, savedInstanceState);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each key is written only when its value is set, so init reads null back for any key that
        // was absent.
        if (mUser != null)
            outState.putSerializable("user_public_details", mUser);

        if (mLastAdId != null)
            outState.putString("lastId", mLastAdId);
    }

    private void init(View view, Bundle savedInstanceState) {
        initViews(view);

        if (savedInstanceState != null) {
            mUser = (UserPublicDetails) savedInstanceState.getSerializable("user_public_details");
            mLastAdId = savedInstanceState.getString("lastId");
        }

        // A fresh, empty details object is created when nothing was restored, and isUserSet then
        // chooses between fetching and rendering from memory.
        if (mUser == null) {
            mUser = new UserPublicDetails();
        }

        if (!mUser.isUserSet()) {
            // The user id comes from the "id" fragment argument; without arguments no id is
            // assigned before the fetch.
            if (getArguments() != null) {
                String userId = getArguments().getString("id");
                mUser.setUserId(userId);
            }

            getUserPublicDetails();
        } else {
            initViews(view);
            // Restored state renders from memory: the adapter receives every ad loaded before
            // recreation.
            setAdapter(mUser.getAds());
            populateViews();
        }
    }

    private void initViews(View view) {
        // Each call makes a new layout manager, and setAdapter attaches whichever one is current.
        mLayoutManager = new LinearLayoutManager(getActivity());

        mWrapperScrollView = view.findViewById(R.id.user_public_details_scroll_wrapper);
        if (mWrapperScrollView != null)
            mWrapperScrollView.setSmoothScrollingEnabled(true);


        mUserIconImageView = view.findViewById(R.id.user_icon_image_view);
        mUserCoverImageView = view.findViewById(R.id.user_cover_image_view);
        mUserNameTextView = view.findViewById(R.id.user_name_text_view);
        mLocationTextView = view.findViewById(R.id.user_location_name_text_view);
        mAdsNumberTextView = view.findViewById(R.id.user_ads_number_text_view);
        mUserAdsRecycleView = view.findViewById(R.id.ads_list);
        // loadMore is the hook that fetches the next page; onScrolled also moves the outer scroll
        // view by half of each downward step, e.g. a dy of 40 scrolls the wrapper by 20.
        mOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void loadMore() {
                loadMoreAds();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    mWrapperScrollView.smoothScrollBy(dx, dy / 2);
                }
            }
        };

        if (mUserAdsRecycleView != null) {
            mUserAdsRecycleView.addOnScrollListener(mOnScrollListener);
            mUserAdsRecycleView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    // When the list is at its top (offset 0), the vertical fling is passed on to
                    // the outer scroll view; returning false leaves the list's own fling handling
                    // in place.
                    if (mUserAdsRecycleView.computeVerticalScrollOffset() <= 0) {
                        mWrapperScrollView.fling(velocityY);
                    }
                    return false;
                }
            });
        }
    }

    private void populateViews() {
        if (mUser != null) {
            ImageLoaderUtils.INSTANCE.loadImage(getContext(), mUser.getPhotoUrl(),
                    mUserIconImageView, true,
                    null, null, null, null);

            if (mUserCoverImageView != null) {
                ImageLoaderUtils.INSTANCE.loadImage(getContext(), mUser.getCoverUrl(),
                        mUserCoverImageView, true,
                        null, null, R.drawable.cover_background, null);
            }

            if (mUserNameTextView != null)
                mUserNameTextView.setText(mUser.getName());

            if (mLocationTextView != null)
                mLocationTextView.setText(mUser.getLocationName());

            if (mAdsNumberTextView != null) {
                String adsNumber;

                // Picks the text by count: 1 uses the singular format, 0 or below uses the "no
                // ads" text, and e.g. 5 uses the plural format with 5.
                int nr = mUser.getTotalAds();
                if (nr == 1) {
                    adsNumber = getString(R.string.one_ad_count, nr);
                } else if (nr < 1) {
                    adsNumber = getString(R.string.no_ads_count);
                } else {
                    adsNumber = getString(R.string.more_ads_count, nr);
                }

                mAdsNumberTextView.setText(adsNumber);
            }
        }
    }

    private void setListFromJson(String jsonResult) {
        if (mUser != null) {
            // Each page is appended to mUser, so it survives saved state, and is also added to the
            // adapter; the first page creates the adapter instead.
            ArrayList<Ad> ads = ParseJson.parseUserPublicAds(jsonResult);
            mUser.addAds(ads);
            // Each response replaces the cursor, so the next loadMoreAds call continues after this
            // page.
            mLastAdId = ParseJson.getLastAdIdFromUserPublicAdsResponse(jsonResult);

            if (mAdapter == null) {
                setAdapter(ads);
            } else {
                mAdapter.addAll(ads);
            }
        }
    }

    private void setAdapter(ArrayList<Ad> ads) {
        // The ads are copied into an Object list because the adapter takes a general element list;
        // later pages come in through addAll.
        ArrayList<Object> listElements = new ArrayList<>();
        listElements.addAll(ads);
        mAdapter = new SimpleAdsListAdapter(getContext(), listElements, R.layout.classifieds_list_item, new OnItemTouchListener() {
            @Override
            public void onItemClick(View item, int position) {
                // Taps that arrive after the fragment is detached are ignored.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                if (mAdapter.getItem(position) == null) {
                    return;
                }

                Intent intent = new Intent(getContext(), AdDetailsActivity.class);
                intent.putExtra("ads_type", 3);
                //set user ads to be able to page between them
                AdsListUtilities adsListUtilities = AdsListUtilities.getInstance();
                adsListUtilities.setUserAds(mAdapter.getAllAds());
                intent.putExtra("selected_item", mAdapter.getItem(position));
                intent.putExtra("block_view_user_ads_list", true);
                // The result goes to the host activity rather than this fragment, because
                // startActivityForResult is called on getActivity().
                getActivity().startActivityForResult(intent, 18);
            }

            @Override
            public void onItemClick(View item, int position, boolean isLongClick) {
            }
        });
        if (mUserAdsRecycleView != null) {
            // The adapter is attached only when both the list view and the layout manager exist.
            if (mLayoutManager != null) {
                mUserAdsRecycleView.setLayoutManager(mLayoutManager);
                mUserAdsRecycleView.setAdapter(mAdapter);
            }
        }
    }

    private void loadMoreAds() {
        if (mUser == null)
            return;

        // No request is made without a cursor, so a missing or empty lastId ends paging; failures
        // are ignored and the cursor is left unchanged for the next call.
        if (mLastAdId != null && !mLastAdId.isEmpty()) {

            GenericCallback<String> callback = new GenericCallback<String>() {
                @Override
                public void success(String result) {
                    // Responses that arrive after the fragment is detached are dropped.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    setListFromJson(result);
                }

                @Override
                public void failure(Exception error) {
                }
            };

            HashMap<String, String> getParams = new HashMap<>();
            getParams.put("lastId", mLastAdId);


            App.mApiInstance.getMoreUserAds(
                    mUser.getUserId(),
                    getParams,
                    callback);
        }
    }

    private void getUserPublicDetails() {

        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Fills the profile fields into mUser in place; the same response then supplies
                // the first page of ads and the cursor before the views are rendered.
                ParseJson.parseUserPublicDetails(mUser, result);
                setListFromJson(result);
                populateViews();
            }

            @Override
            public void failure(Exception error) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        };

        // No query parameters are sent, because the first page needs no cursor.
        App.mApiInstance.getUserPublicDetails(
                mUser.getUserId(),
                null,
                callback);
    }

    /**
     * Push notifications are not handled on this screen.
     */
    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationType) {

    }


    public static final String TAG = "user_public_details_fragment";
}
