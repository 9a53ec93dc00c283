/*
 * Shows one tab of the user's own ads as a paged list, fetched from App.mApiInstance.getMyAds
 * using the tab's getAdsType, an optional text query and the selected filter fields. loadItems
 * requests the first page, replaces the adapter contents and works out mLastPage from the reported
 * total. The endless scroll listener then calls loadMoreItems, which appends one page at a time
 * while mCurrentPage stays within mLastPage. Clicks from MyAdsAdapter lead to renew, publish,
 * promote, activate, menu and details actions; several of these start activities whose results
 * come back to onActivityResult by request code. The static sNeedToRefresh flag is set after state
 * changes or new filters, and makes onResume or setMenuVisibility reload the list once.
 */
package ro.cylavel.ads.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.activities.ModifyAdActivity;
import ro.cylavel.ads.ui.activities.MyAdDetailsActivity;
import ro.cylavel.ads.ui.adapters.MyAdsAdapter;
import ro.cylavel.ads.ui.interfaces.UpdateMyAdsTabs;
import ro.cylavel.favusers.data.parsers.FavUserParser;
import ro.cylavel.favusers.ui.activities.FavUsersActivity;
import ro.cylavel.favusers.ui.interfaces.OpenFavUsersListListener;
import ro.cylavel.fields.data.models.Field;
import ro.cylavel.filters.data.models.Filter;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.promotion.data.models.PayWall;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionInfo;
import ro.cylavel.promotion.data.parsers.PayWallParser;
import ro.cylavel.promotion.data.utils.PayWallUtils;
import ro.cylavel.promotion.data.utils.PromotionUtils;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.promotion.ui.activities.PromotionSuccessActivity;
import ro.cylavel.search.ui.interfaces.OnSearchListener;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseListFragment;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.utilities.views.EndlessRecyclerOnScrollListener;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;

/**
 * Base for the my-ads tabs. Subclasses supply the tab type, image sizing and the per-ad overflow
 * menu. The list, adapter, swipe layout and no-content handling come from BaseListFragment.
 */
public abstract class FlavourBaseBaseMyAdsFragment extends BaseListFragment
        implements OnSearchListener, OpenFavUsersListListener {
    /**
     * Receives the outcome of changeAdState. A callback is invoked only for a "done" or "error"
     * status, a parse failure or a network failure.
     */
    interface ChangeAdStateCallback {
        void onChangeAdStateSuccess();

        void onChangeAdStateError();
    }

    /**
     * Request code for MyAdDetailsActivity, matched in onActivityResult. The literals 16
     * (promotion flow) and 47 (favourite users) are also used there.
     */
    protected static final int DETAILS_REQUEST = 1;
    protected static final int DEACTIVATE_REQUEST = 2;

    /**
     * Bundle key for the adapter's ad list. onSaveInstanceState writes it and initAdapter reads it
     * back.
     */
    protected static final String TAG_ADS = "tag_ads";

    /**
     * Created in initRecyclerViewCustom and reset by loadItems so paging starts again from the
     * top. It is nulled in onDestroy.
     */
    protected EndlessRecyclerOnScrollListener mOnScrollListener;
    protected ProgressBar mProgressBar;

    /**
     * Sent as the "q" parameter only when it is non-null and non-empty.
     */
    protected String mSearchQuery;
    protected boolean mCanMakeSearchRequest = true;
    /**
     * Filter groups whose selected child fields become request parameters in loadItems and
     * loadMoreItems.
     */
    protected ArrayList<Filter> mFilters;
    /**
     * The ad that the promotion flow acts on. It must be set before PromoStepTwoActivity is
     * started, because openDefaultPromotion and the request-code-16 result both read its id.
     */
    protected Ad mSelectedAdForPromotion;

    /**
     * Static, so a single value is shared by every instance that reads it through this class.
     * Whichever instance resumes or becomes visible first with it set runs the refresh and clears
     * it.
     */
    public static boolean sNeedToRefresh = false;
    protected boolean mMadeAnySearchOrFilter = false;

    /**
     * These page counters belong to each instance, so every tab keeps its own paging state.
     */
    protected int mCurrentPage = 1;
    /**
     * Zero when the response has no searchData, which stops any further loadMoreItems requests.
     */
    protected int mLastPage = 1;
    protected static final String TAG_CURRENT_PAGE = "current_page";
    protected static final String TAG_LAST_PAGE = "last_page";
    protected static final String TAG_ARE_ADS_LOADING = "are_ads_loading";
    /**
     * Static, so it holds the total from the most recent first-page response of any instance.
     */
    protected static int mTotalAds = 0;
    /**
     * Guards loadMoreItems against overlapping requests. Every response path and every early exit
     * sets it back to false.
     */
    protected boolean mAreAdsLoading = false;

    /**
     * Receives per-tab counts from each response. It is nulled in onDestroy so callbacks arriving
     * later skip the update.
     */
    protected UpdateMyAdsTabs mUpdateTabsListener;

    /**
     * Passed to the adapter each time the first page is loaded.
     */
    abstract protected boolean resizeImage();

    /**
     * Selects which list the API returns and drives behaviour here: 0 marks ads active, 1 and 2
     * never open details, and 2 ignores the renew-all header.
     */
    abstract protected int getAdsType();

    /**
     * Returns the items resource for the overflow dialog built in initAdapter.
     */
    abstract protected int getAdSpecificMenu(Ad ad);

    /**
     * Receives the index of the item chosen in that dialog.
     */
    abstract protected void menuActionForAd(Ad ad, int deleteMenuPosition);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_classifieds, container, false);

        init(rootView, savedInstanceState);

        return rootView;
    }

    private void init(View rootView, Bundle savedInstanceState) {
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Tints the spinner with the app's primary colour.
        mProgressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(App.getAppContext(), R.color.primary), PorterDuff.Mode.SRC_IN);

        // The recycler view is set up before the restored values are read. On a fresh start it
        // must also exist before loadItems runs, because the response handlers write to it.
        initRecyclerView(rootView, savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the filters that onSaveInstanceState stored under "filters".
            mFilters = (ArrayList<Filter>) savedInstanceState.getSerializable("filters");
            // The loading flag is forced to false rather than restored, so a request that was in
            // flight before recreation cannot leave loadMoreItems blocked.
            mAreAdsLoading = false;
            mCurrentPage = savedInstanceState.getInt(TAG_CURRENT_PAGE, 1);
            mLastPage = savedInstanceState.getInt(TAG_LAST_PAGE, 1);
        } else {
            // The page counters are reset on a fresh start.
            mCurrentPage = 1;
            mLastPage = 1;
            mAreAdsLoading = false;
            // Only a fresh start makes a network request here. A restored fragment keeps its saved
            // page counters.
            loadItems();
        }
    }

    protected void renewButtonAction(Ad selectedAd) {
        // Renew type 2 is assigned in setArrayAds when the server says the ad cannot be renewed
        // directly. Such ads go through the paid instant-renew flow instead of a plain renew call.
        if (selectedAd.getRenewType() != 2) {
            renewAd(selectedAd.getId());
        } else {
            openInstantRenewPromo(selectedAd);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        mUpdateTabsListener = null;
        mOnScrollListener = null;

        super.onDestroy();
    }

    /**
     * Reloads the list from page 1 and replaces everything in the adapter. It also refreshes the
     * tab counters and the renew header flag.
     */
    public void loadItems() {
        if (mOnScrollListener != null) {
            // Resets the scroll listener so endless paging starts again from position zero.
            mOnScrollListener.reset(0, false);
        }

        mCurrentPage = 1;
        mLastPage = 1;

        if (Utils.checkInternetConnection()) {
            // Recomputed on each call: it becomes true only if a query or at least one selected
            // filter field is added below.
            mMadeAnySearchOrFilter = false;

            HashMap<String, String> searchParameters = new HashMap<>();

            searchParameters.put("page", String.valueOf(mCurrentPage));

            if (mSearchQuery != null && !mSearchQuery.isEmpty()) {
                searchParameters.put("q", mSearchQuery);
                mMadeAnySearchOrFilter = true;
            }

            if (mFilters != null && !mFilters.isEmpty()) {
                // Each filter's child fields form chains linked by getChild. A chain is followed
                // while each field has a selected value, and it stops at the first unselected
                // field. A radiobutton field is sent under its own name; any other type is sent
                // under the selected value's name.
                for (Filter f : mFilters) {
                    for (Field ff : f.getChildren()) {
                        while (ff != null && ff.getSelectedValue() != null && ff.getSelectedValue().isSelected()) {
                            switch (ff.getType()) {
                                case "radiobutton":
                                    searchParameters.put(ff.getName(), ff.getSelectedValue().getValue());
                                    break;
                                default:
                                    searchParameters.put(ff.getSelectedValue().getName(), ff.getSelectedValue().getValue());
                                    break;
                            }

                            ff = ff.getChild();
                            mMadeAnySearchOrFilter = true;
                        }
                    }
                }
            }

            // The counter moves forward before the response arrives. After page 1 has been
            // requested it holds 2, which is the page loadMoreItems asks for next.
            mCurrentPage++;
            App.mApiInstance.getMyAds(getAdsType(), searchParameters, new GenericCallback<String>() {
                @Override
                public void success(@NonNull String result) {
                    ArrayList<Object> listOfAds = new ArrayList<>();
                    boolean hasAdsToRenew = false;

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        JSONObject searchDataObject = jsonObject.optJSONObject("searchData");
                        if (searchDataObject != null) {
                            mTotalAds = searchDataObject.optInt("total_results", 0);
                            // Worked example: total_results 60 with adsPerPage 28 gives 60 / 28 =
                            // 2 full pages. The remainder 60 % 28 = 4 is above zero, so mLastPage
                            // becomes 3. When adsPerPage is missing, 28 is used.
                            int lastPage = searchDataObject.optInt("total_results", 0) / jsonObject.optInt("adsPerPage", 28);

                            mLastPage = searchDataObject.optInt("total_results", 0) % jsonObject.optInt("adsPerPage", 28) > 0
                                    ? lastPage + 1
                                    : lastPage;

                        } else {
                            // Without searchData, mLastPage of 0 makes the check in loadMoreItems
                            // fail at once (2 <= 0 is false).
                            mTotalAds = 0;
                            mLastPage = 0;
                        }

                        // The renew header is shown only when the total is nonzero and the server
                        // sets hasAdsToRenew.
                        hasAdsToRenew = (mTotalAds != 0) && jsonObject.optBoolean("hasAdsToRenew", false);


                        // Without the renew header, the list gets 10dp of top padding instead.
                        if (!hasAdsToRenew && mRecyclerView != null) {
                            mRecyclerView.setPadding(0, Utils.dpToPx(10), 0, 0);
                        }

                        // The ads are parsed before the notifications block is read. If that block
                        // is missing, getJSONObject throws into the catch, but the ads parsed so
                        // far still reach the adapter below.
                        JSONArray jsonAds = jsonObject.optJSONArray("ads");
                        if (jsonAds != null) {
                            setArrayAds(listOfAds, jsonAds);
                        }

                        if (mUpdateTabsListener != null) {
                            JSONObject notificationsObject = jsonObject.getJSONObject("notifications").getJSONObject("items");

                            // The "deleted" count feeds the inactive tab and "waiting-payment"
                            // feeds the unpublished tab. updateTabs takes active, unpublished,
                            // inactive, pending in that order.
                            int activeAds = notificationsObject.optInt("active");
                            int inactiveAds = notificationsObject.optInt("deleted");
                            int unpublishedAds = notificationsObject.optInt("waiting-payment", 0);
                            int pendingAds = notificationsObject.optInt("pending");

                            mUpdateTabsListener.updateTabs(activeAds, unpublishedAds, inactiveAds, pendingAds);
                        }

                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        mAreAdsLoading = false;
                    }

                    // setAll replaces the whole list, which is right for page 1. loadMoreItems
                    // uses addAll instead.
                    if (mAdapter != null) {
                        ((MyAdsAdapter) mAdapter).setResizeImage(resizeImage());
                        ((MyAdsAdapter) mAdapter).setAll(listOfAds, hasAdsToRenew);
                    }

                    if (mRecyclerView != null) {
                        // Jumps back to the top, since the list content has just been replaced.
                        mRecyclerView.getLayoutManager().scrollToPosition(0);
                    }

                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    setNoContentMessage(false);
                    // Both outcomes clear the flags, so a later search or page load is not
                    // blocked.
                    mCanMakeSearchRequest = true;
                    mAreAdsLoading = false;
                }

                @Override
                public void failure(@NonNull Exception error) {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    setNoContentMessage(false);
                    mCanMakeSearchRequest = true;
                    mAreAdsLoading = false;
                }
            });
        } else {
            // With no connection, only the UI is settled. The page counters stay reset to 1.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            setNoContentMessage(false);
            mAreAdsLoading = false;
        }
    }

    /**
     * Appends the page held in mCurrentPage. The scroll listener calls it, possibly many times
     * while a request is still pending.
     */
    public void loadMoreItems() {
        // The flag is checked and set before any work, so a second scroll event during a request
        // returns here and does not fetch the same page twice.
        if (mAreAdsLoading) {
            return;
        }
        mAreAdsLoading = true;

        // Example: with mCurrentPage 3 and mLastPage 3, page 3 is requested and the counter
        // becomes 4. The next call fails this check and only hides the progress bar.
        if (Utils.checkInternetConnection() && mCurrentPage <= mLastPage) {
            mMadeAnySearchOrFilter = false;

            HashMap<String, String> searchParameters = new HashMap<>();

            searchParameters.put("page", String.valueOf(mCurrentPage));

            if (mSearchQuery != null && !mSearchQuery.isEmpty()) {
                searchParameters.put("q", mSearchQuery);
                mMadeAnySearchOrFilter = true;
            }

            if (mFilters != null && !mFilters.isEmpty()) {
                for (Filter f : mFilters) {
                    for (Field ff : f.getChildren()) {
                        while (ff != null && ff.getSelectedValue() != null && ff.getSelectedValue().isSelected()) {
                            switch (ff.getType()) {
                                case "radiobutton":
                                    searchParameters.put(ff.getName(), ff.getSelectedValue().getValue());
                                    break;
                                default:
                                    searchParameters.put(ff.getSelectedValue().getName(), ff.getSelectedValue().getValue());
                                    break;
                            }

                            ff = ff.getChild();
                            mMadeAnySearchOrFilter = true;
                        }
                    }
                }
            }

            // The counter advances before the callback, so a failed request skips that page rather
            // than retrying it.
            mCurrentPage++;
            App.mApiInstance.getMyAds(getAdsType(), searchParameters, new GenericCallback<String>() {
                @Override
                public void success(@NonNull String result) {
                    ArrayList<Object> listOfAds = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        JSONArray jsonAds = jsonObject.optJSONArray("ads");
                        if (jsonAds != null) {
                            setArrayAds(listOfAds, jsonAds);
                        }

                        // The tab counters are refreshed on every appended page as well, using the
                        // same key-to-tab mapping as loadItems.
                        if (mUpdateTabsListener != null) {
                            JSONObject notificationsObject = jsonObject.getJSONObject("notifications").getJSONObject("items");

                            int activeAds = notificationsObject.optInt("active");
                            int unpublishedAds = notificationsObject.optInt("waiting-payment", 0);
                            int inactiveAds = notificationsObject.optInt("deleted");
                            int pendingAds = notificationsObject.optInt("pending");

                            mUpdateTabsListener.updateTabs(activeAds, unpublishedAds, inactiveAds, pendingAds);
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        mAreAdsLoading = false;
                    }

                    // Appends to the existing items. The page count and the renew flag are not
                    // touched on this path.
                    if (mAdapter != null) {
                        ((MyAdsAdapter) mAdapter).addAll(listOfAds);
                    }

                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    setNoContentMessage(false);
                    mCanMakeSearchRequest = true;
                    mAreAdsLoading = false;
                }

                @Override
                public void failure(@NonNull Exception error) {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    setNoContentMessage(false);
                    mCanMakeSearchRequest = true;
                    mAreAdsLoading = false;
                }
            });
        } else {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            setNoContentMessage(false);
            mAreAdsLoading = false;
        }
    }

    /**
     * Builds one Ad per JSON entry and appends it to listOfAds. Values missing from the entry fall
     * back to optString's empty string or the default given.
     */
    protected void setArrayAds(ArrayList<Object> listOfAds, JSONArray jsonArray){

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject adObject = jsonArray.optJSONObject(i);
            // The constructor's video flag is true only when the field is the literal text "true".
            Ad ad = new Ad(adObject.optString("id"),
                    adObject.optString("title"),
                    adObject.optString("price"),
                    adObject.optString("currency"),
                    adObject.optString("date"),
                    adObject.optString("firstImage"),
                    adObject.optString("priceCombined"),
                    adObject.optString("video").equals("true"));

            // A "false" value means the ad has no video
            boolean isCodeSet = !adObject.optString("video").equals("false");

            // Example: "false" stores "", "true" stores "true", and a missing field reads as ""
            // and stays "".
            ad.setVideo(isCodeSet ? adObject.optString("video") : "");
            ad.setRemainingDays(adObject.optString("remaining_days"));
            boolean canRenew = adObject.optBoolean("can_renew", false);
            // Renew is always enabled. The type is 1 when can_renew is true and 2 otherwise, and
            // renewButtonAction branches on it.
            ad.setRenew(true);
            ad.setRenewType(canRenew ? 1 : 2);
            boolean hasPromotion = adObject.optBoolean("hasPromotion", false);
            // The price is treated as confidential only when the value is exactly 1.
            ad.setConfidentialPrice(adObject.optInt("confidential", 0) == 1);
            ad.setPromoted(hasPromotion);
            // Promotion details are read only for ads flagged hasPromotion. An entry that fails to
            // parse is skipped and the rest are kept.
            if (hasPromotion) {
                JSONObject promoteInfoJson = adObject.optJSONObject("promote_info");
                if (promoteInfoJson != null) {
                    JSONArray promotionsJsonArray = promoteInfoJson.optJSONArray("promotions");
                    if (promotionsJsonArray != null) {
                        ArrayList<PromotionInfo> promotions = new ArrayList<>();
                        for (int j = 0; j < promotionsJsonArray.length(); j++) {
                            try {
                                JSONObject promotionJsonObject = promotionsJsonArray.getJSONObject(j);
                                PromotionInfo promotionInfo = ParseJson.parsePromotionInfo(promotionJsonObject);
                                promotions.add(promotionInfo);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }

                        ad.setPromotionsInfo(promotions);
                    }
                }
            }
            // When the key is absent, the promotion button defaults to disabled.
            ad.setPromotionButtonDisableStatus(adObject.optBoolean("disablePromotionButton", true));
            ad.setCategoryId(adObject.optString("category_id"));
            ad.setCourierStatus(adObject.optInt("hasCourier", 0) == 1);
            // Only tab type 0 marks its ads as active.
            ad.setActive(getAdsType() == 0);
            ad.setType(getAdsType());

            if(adObject.has("users_saved_ad")){
                JSONArray favUsers = adObject.optJSONArray("users_saved_ad");
                if(favUsers != null){
                    ad.setFavUsers(FavUserParser.parseFavUsers(favUsers));
                }
            }

            // The ad is added before its stats are set. The list holds the same object, so the
            // stats set below still show.
            listOfAds.add(ad);

            // Per-ad statistics are filled only for agency or master-agency users. Each counter is
            // 0 when ad_statistics is absent.
            if(UserUtils.getAgencyId() != null || UserUtils.getMasterAgencyId() != null){
                int tvSmsViews = 0;
                int tvSmsPhones = 0;
                int tvSmsConversations = 0;
                int tvSmsReceivedMessages = 0;
                int tvSmsMessages = 0;
                int tvSmsFavorites = 0;

                JSONObject adStatisticsObject = adObject.optJSONObject("ad_statistics");
                if(adStatisticsObject != null){
                    tvSmsViews = adStatisticsObject.optInt("views", 0);
                    tvSmsPhones = adStatisticsObject.optInt("phones", 0);
                    tvSmsConversations = adStatisticsObject.optInt("conversations", 0);
                    tvSmsReceivedMessages = adStatisticsObject.optInt("received_messages", 0);
                    tvSmsMessages = adStatisticsObject.optInt("messages", 0);
                    tvSmsFavorites = adStatisticsObject.optInt("favorites", 0);
                }

                ad.setSimpleStats(tvSmsViews, tvSmsPhones, tvSmsConversations, tvSmsReceivedMessages, tvSmsMessages, tvSmsFavorites);
            }
        }
    }

    /**
     * Does nothing while the fragment is detached, because the intent needs an activity.
     */
    protected void modifyAd(String adId) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("id", adId);

            Intent intent = new Intent(getActivity(), ModifyAdActivity.class);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * Requires a non-null adapter. It is called after an item is removed, to show the empty-list
     * message.
     */
    private void showNoContentIfNeeded() {
        if (mAdapter.getItemCount() == 0) {
            setNoContentMessage(false);
        }
    }

    /**
     * Sends an action such as "activate" for one ad. On "done" the ad is removed from this list
     * and the active tab is flagged for reload.
     */
    protected void changeAdState(final String adId, String action, ChangeAdStateCallback callback) {
        App.mApiInstance.setAdAction(action, adId, new GenericCallback<String>() {
            @Override
            public void success(@NonNull String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");

                    // Any status other than "done" or "error" calls neither callback.
                    if (status.equals("done")) {
                        ((MyAdsAdapter) mAdapter).removeItem(adId);
                        showNoContentIfNeeded();
                        // Marks the active-ads list for reload, since the ad has changed state.
                        MyActiveAdsFragment.sNeedToRefresh = true;

                        callback.onChangeAdStateSuccess();

                    } else if (status.equals("error")) {
                        String message = jsonObject.optString("message");
                        if (!message.isEmpty()) {
                            Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
                        }
                        callback.onChangeAdStateError();
                    }
                } catch (JSONException e) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                    callback.onChangeAdStateError();
                }
            }

            @Override
            public void failure(@NonNull Exception error) {
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                callback.onChangeAdStateError();
            }
        });
    }

    /**
     * Renews every ad in one call and reloads the list, but only when the status is "success".
     * renewAd checks for "done" instead.
     */
    protected void renewAllAds() {
        App.mApiInstance.renewAllAds(new GenericCallback<String>() {
            @Override
            public void success(@NonNull String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if (status.equals("success")) {
                        onRefresh();
                    }
                } catch (JSONException e) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(@NonNull Exception error) {
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Renews a single ad through setAdAction and reloads the list after a "done" status.
     */
    protected void renewAd(final String adId) {
        App.mApiInstance.setAdAction("renew", adId, new GenericCallback<String>() {
            @Override
            public void success(@NonNull String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if (status.equals("done")) {
                        onRefresh();
                    }
                } catch (JSONException e) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(@NonNull Exception error) {
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Restores the ad list saved under TAG_ADS when the bundle has one, and otherwise starts
     * empty. One click listener handles every button in each row.
     */
    @Override
    public void initAdapter(Bundle bundle) {
        ArrayList<Object> ads = new ArrayList<>();

        if (bundle != null && bundle.getSerializable(TAG_ADS) != null) {
            ads = (ArrayList<Object>) bundle.getSerializable(TAG_ADS);
        }

        mAdapter = new MyAdsAdapter(getActivity(), ads, false, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each clicked view carries its ad as its tag. The header button is also
                // dispatched through here, although its case reads no ad.
                final Ad ad = (Ad) view.getTag();

                switch (view.getId()) {
                    case R.id.top_button_wrapper:
                        // Tab type 2 ignores the renew-all header.
                        if (getAdsType() == 2) {
                            return;
                        }

                        renewAllAds();

                        break;

                    case R.id.renew_button:
                        renewButtonAction(ad);
                        break;

                    case R.id.publish_button: {
                        // The selected ad must be stored before openDefaultPromotion, which reads
                        // its id into the intent.
                        mSelectedAdForPromotion = ad;
                        openDefaultPromotion(ad.getCategoryId(), false);
                    }
                    break;

                    case R.id.promote_button: {
                        mSelectedAdForPromotion = ad;
                        openDefaultPromotion(ad.getCategoryId(), true);
                    }
                    break;

                    case R.id.activate_button: {
                        // After a successful activation the ad goes straight into the promotion
                        // flow, not flagged as coming from the promote button. A failed activation
                        // shows only the toasts from changeAdState.
                        changeAdState(ad.getId(), "activate", new ChangeAdStateCallback() {
                            @Override
                            public void onChangeAdStateSuccess() {
                                mSelectedAdForPromotion = ad;
                                openDefaultPromotion(ad.getCategoryId(), false);
                            }

                            @Override
                            public void onChangeAdStateError() {

                            }
                        });
                    }
                    break;

                    case R.id.bubble_more_icon:
                    case R.id.more_button: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

                        // Each chosen item's index is passed to the subclass's menuActionForAd.
                        builder.setItems(getAdSpecificMenu(ad), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int option) {
                                menuActionForAd(ad, option);
                            }
                        }).setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(true);

                        dialog.show();
                    }
                    break;

                    case R.id.parent: {
                        openAdDetails(ad);
                    }
                    break;
                }
            }
        }, this);

        // Attaches the new adapter, so it replaces any adapter set earlier.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public String getBundleRecyclerLayout() {
        // Bundle key under which the base class keeps the recycler layout state.
        return "myads.recycler.layout";
    }

    @Override
    public void openFavUsersList(Ad ad) {
        Intent intent = new Intent(getContext(), FavUsersActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("ad", ad);
        intent.putExtras(bundle);

        // Request code 47 brings the edited favourite-users list back to onActivityResult.
        startActivityForResult(intent, 47);
    }

    /**
     * Asks the server to publish the ad. A returned paywall is passed to PayWallUtils; without
     * one, the server message is shown and the list reloads.
     */
    public void publishAd(final Ad ad) {

        GenericCallback callback = new GenericCallback<String>() {
            @Override
            public void success(@NonNull String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status", "error");
                    String message = jsonObject.optString("message", "message");

                    if (status.equals("success")) {
                        JSONObject payWallJson = jsonObject.optJSONObject("paywall");
                        PayWall payWall = PayWallParser.parsePayWall(payWallJson);
                        if (payWall != null) {
                            // Example: title "Bike", price "100" and currency "eur" give the label
                            // "Bike - 100 EUR".
                            String name = ad.getTitle().concat(" - ").concat(ad.getPrice()).concat(" ").concat(ad.getCurrency().toUpperCase());
                            PayWallUtils.processPayWall(payWall, FlavourBaseBaseMyAdsFragment.this.getActivity(), name, "detail");
                        } else {
                            Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
                            onRefresh();
                        }

                    } else {
                        if (getContext() != null) {
                            // An empty server message falls back to the generic error text.
                            String error = message.isEmpty() ? getContext().getString(R.string.error) : message;
                            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(@NonNull Exception error) {
                error.printStackTrace();
                if (getContext() != null) {
                    Toast.makeText(getContext(), getContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        };
        App.mApiInstance.postPublishAd(ad.getId(), callback);
    }

    /**
     * Details open only for tabs other than types 1 and 2.
     */
    public void openAdDetails(Ad ad) {
        if (getAdsType() == 2 ||
                getAdsType() == 1) {
            return;
        }

        Intent intent = new Intent(getContext(), MyAdDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("details", ad);
        // The adapter's full list is handed to the AdsListUtilities singleton, while the tapped ad
        // travels in the intent under both "details" and "selected_item".
        AdsListUtilities.getInstance().setMyAds(((MyAdsAdapter) mAdapter).getAllAds());
        intent.putExtra("ads_type", 1);
        intent.putExtra("selected_item", ad);
        intent.putExtra("active_ads", getAdsType() == 0);
        intent.putExtras(bundle);
        startActivityForResult(intent, DETAILS_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Request code 16 comes from both openDefaultPromotion and openInstantRenewPromo.
            // mSelectedAdForPromotion is set before either path is opened.
            case 16: {
                // The payment request is sent only when a promotion came back, its free package is
                // absent or has no selected child, and at least one package is selected.
                if (resultCode == Activity.RESULT_OK) {
                    Promotion promotion = data.getExtras().getParcelable("promotion");
                    if (promotion != null
                            && (promotion.getFreePackage() == null || !promotion.getFreePackage().isChildSelected())
                            && promotion.isAnyPackageSelected()) {
                        HashMap<String, String> params = new HashMap<>();
                        PromotionUtils.setParams(promotion, params);
                        // These values come from mSelectedAdForPromotion, which both promotion
                        // entry points set before starting the activity.
                        params.put("ad_id", mSelectedAdForPromotion.getId());
                        params.put("category_id", mSelectedAdForPromotion.getCategoryId());

                        GenericCallback promotionCallback = new GenericCallback<String>() {
                            @Override
                            public void success(@NonNull String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String status = jsonObject.optString("status", "error");
                                    if (getActivity() != null) {
                                        if (status.equals("success")) {
                                            // A response carrying html leads to the payment web
                                            // view. Otherwise the success screen shows the server
                                            // message, or the generic error text if there is none.
                                            // Both ask for the my-ads list to be refreshed.
                                            if (jsonObject.has("html")) {
                                                Intent intent = new Intent(getActivity(), ComplexWebViewActivity.class);

                                                Bundle bundle = Utils.getPaymentBundle(jsonObject.getString("html"));
                                                bundle.putBoolean("redirect_to_activity", true);
                                                bundle.putBoolean("refresh_my_ads", true);

                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(getActivity(), PromotionSuccessActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("message", jsonObject.optString("message", getString(R.string.error)));
                                                bundle.putBoolean("refresh_my_ads", true);
                                                intent.putExtras(bundle);
                                                getActivity().startActivity(intent);
                                            }

                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(@NonNull Exception error) {
                                error.printStackTrace();
                            }
                        };

                        App.mApiInstance.newPromotion(params, promotionCallback);
                    }
                }
            }
            break;
            case DETAILS_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // When the details screen reports changes, this list reloads and the other
                        // three tab types are flagged to reload on their next resume or show.
                        if (data.getBooleanExtra("need_refresh", false)) {
                            onRefresh();
                            MyInactiveAdsFragment.sNeedToRefresh = true;
                            MyActiveAdsFragment.sNeedToRefresh = true;
                            MyUnpublishedAdsFragment.sNeedToRefresh = true;
                        }

                        // A returned ad id opens the edit screen for that ad. -1 means no edit was
                        // requested.
                        int id = data.getIntExtra("id", -1);

                        if (id != -1) {
                            modifyAd(String.valueOf(id));
                        }
                    }

                    showNoContentIfNeeded();
                }
            }
            break;

            case DEACTIVATE_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Removes the ad named by "deactivate_ad_id" and flags the inactive tab to
                        // reload.
                        String id = data.getStringExtra("deactivate_ad_id");
                        ((MyAdsAdapter) mAdapter).removeItem(id);
                    }

                    showNoContentIfNeeded();

                    MyInactiveAdsFragment.sNeedToRefresh = true;
                }

            }
            break;

            case 47:
                // FavUsersActivity sends back the ad id and its updated saved-by list, which the
                // adapter applies to the matching row.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    long adId = data.getExtras().getLong("ad_id");
                    ArrayList list = (ArrayList) data.getExtras().getSerializable("users_saved_ad");
                    if (mAdapter != null && mAdapter instanceof MyAdsAdapter) {
                        ((MyAdsAdapter) mAdapter).updateFavUsers(adId, list);
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void initRecyclerViewCustom() {
        // The anonymous listener drives endless paging: loadMore forwards to loadMoreItems.
        mOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void loadMore() {
                loadMoreItems();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Whenever the fragment is not loading, the listener's own loading status is
                // cleared, so it can request the next page again.
                if (!FlavourBaseBaseMyAdsFragment.this.mAreAdsLoading) {
                    this.resetLoadingStatus(false);
                }
            }
        };

        // Clearing first keeps only one paging listener attached if this setup runs again.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores the same page counters as init and again forces the loading flag off.
        if (savedInstanceState != null) {
            mCurrentPage = savedInstanceState.getInt(TAG_CURRENT_PAGE, 1);
            mLastPage = savedInstanceState.getInt(TAG_LAST_PAGE, 1);
            mAreAdsLoading = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These counters let paging resume from the same page after recreation.
        outState.putInt(TAG_CURRENT_PAGE, mCurrentPage);
        outState.putInt(TAG_LAST_PAGE, mLastPage);
        outState.putBoolean(TAG_ARE_ADS_LOADING, mAreAdsLoading);

        if (mFilters != null) {
            outState.putSerializable("filters", mFilters);
        }

        if (mAdapter != null) {
            // Saves the adapter's whole list under TAG_ADS for initAdapter to restore.
            outState.putSerializable(TAG_ADS, ((MyAdsAdapter) mAdapter).getAllAds());
        }
    }

    @Override
    public String getNoContentMessage() {
        // Needs an attached activity to resolve the string.
        return getActivity().getString(R.string.no_my_active_ads_message);
    }

    @Override
    public void onRefresh() {
        // Reloads only once the adapter exists, since loadItems writes into it.
        if (mAdapter != null) {
            mCurrentPage = 1;
            mLastPage = 1;

            loadItems();
        }
    }

    /**
     * Opens the promotion screen for mSelectedAdForPromotion. Callers must set that field first,
     * and the result returns under request code 16.
     */
    public void openDefaultPromotion(String categoryId, boolean openFromPromoteButton) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "my_ads");
        bundle.putString("category_id", categoryId);
        bundle.putBoolean("is_from_promote_button", openFromPromoteButton);
        bundle.putString("ad_id", mSelectedAdForPromotion.getId());
        Intent intent = new Intent(getActivity(), PromoStepTwoActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 16);
    }

    public void openInstantRenewPromo(Ad ad) {
        // Returns without doing anything when detached or given no ad. Otherwise it stores the ad
        // for the code-16 result and opens the "instant" promotion action.
        if (getActivity() == null || ad == null) {
            return;
        } else {
            mSelectedAdForPromotion = ad;
            Bundle bundle = new Bundle();
            bundle.putString("ad_id", ad.getId());
            bundle.putString("category_id", ad.getCategoryId());
            bundle.putString("action", "instant");
            Intent intent = new Intent(getActivity(), PromoStepTwoActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 16);
        }
    }

    /**
     * The listener receives tab counts from each later response, and it is cleared in onDestroy.
     */
    public void setUpdateTabsListener(UpdateMyAdsTabs listener) {
        mUpdateTabsListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the shared flag: the refresh runs once and the flag is cleared.
        if (sNeedToRefresh) {
            onRefresh();

            sNeedToRefresh = false;
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            // Becoming visible also consumes the flag, so a tab reloads when shown even without a
            // resume.
            if (sNeedToRefresh) {
                // Trigger refresh
                onRefresh();

                sNeedToRefresh = false;
            }
        }
    }

    /**
     * Copies the given filters into this instance's own list. The reload is deferred: it runs at
     * the next resume or visibility change, through sNeedToRefresh.
     */
    public void setFilters(ArrayList<Filter> filters) {
        if (mFilters == null) {
            mFilters = new ArrayList<>();
        }

        // Clear old filters array
        mFilters.clear();

        // Populate array filters
        mFilters.addAll(filters);

        // Trigger refresh
        sNeedToRefresh = true;
    }
}
