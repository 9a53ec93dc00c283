/*
 * Drives a paged list of the user's favorite ads for a FavoriteAdsContract view. One shared
 * instance keeps the loaded list, page counter and category filter alive across a detached view.
 * loadAds restarts at page 1 and fills mList, and each response also passes through setPagination.
 * loadMoreAds does nothing until such a response has stored nonzero totals; after that it requests
 * the next page and appends it. Every callback checks isViewAttached before calling the view,
 * while saveAd, removeSavedAd and saveObservation post single-ad changes to the server.
 */
package ro.cylavel.favorite.presenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.favorite.contract.FavoriteAdsContract;
import ro.cylavel.favorite.data.parser.FavoriteAdsParser;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

public class FavoriteAdsPresenter extends BasePresenter<FavoriteAdsContract.View>
        implements FavoriteAdsContract.ViewActions {
    private int mCurrentPage;
    /**
     * Both are set by setPagination; zero means no pagination is known yet, which blocks
     * loadMoreAds.
     */
    private int mTotalResults;
    private int mAdsPerPage;
    private ArrayList<Ad> mList;
    /**
     * Empty means no category_id is sent with ad requests.
     */
    private String mCategory;

    private static FavoriteAdsPresenter mInstance = null;

    private FavoriteAdsPresenter() {
        mCurrentPage = 1;
        mList = new ArrayList<>();
        mCategory = "";
    }

    public static FavoriteAdsPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new FavoriteAdsPresenter();
        }

        return mInstance;
    }

    /**
     * Called with each successful response body; a null object leaves the stored values unchanged.
     */
    public void setPagination(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // total_results is assigned before adsPerPage is read, so if only adsPerPage is missing
        // the total is updated while the per-page count keeps its previous value; the exception is
        // logged, not thrown.
        try {
            mTotalResults = jsonObject
                    .getJSONObject("searchData")
                    .getInt("total_results");
            mAdsPerPage = jsonObject.getInt("adsPerPage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAds() {
        mCurrentPage = 1;
        // The previous list is cleared before being replaced, so any holder of that reference,
        // such as a view given it through showAds, sees it empty.
        if (mList != null) {
            mList.clear();
        }
        mList = new ArrayList<>();

        if (isViewAttached()) {
            getView().showLoading();
        }

        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing success flag counts as true; only an explicit false skips
                    // pagination and parsing, which then leads to showEmpty.
                    if (jsonObject.optBoolean("success", true)) {
                        setPagination(jsonObject);

                        JSONArray jsonAds = jsonObject.optJSONArray("ads");
                        if (jsonAds != null) {
                            FavoriteAdsParser.INSTANCE.parseFavoriteAds(jsonAds, mList);
                        }
                    }
                    if (isViewAttached()) {
                        if (mList.isEmpty()) {
                            getView().showEmpty();
                        } else {
                            getView().showAds(mList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isViewAttached()) {
                        // A body that is not valid JSON is reported as an error, the same as a
                        // failed request.
                        getView().showError(App.getAppContext().getString(R.string.error));
                    }
                }
            }

            @Override
            public void failure(Exception e) {
                e.printStackTrace();
                if (isViewAttached()) {
                    getView().showError(App.getAppContext().getString(R.string.error));
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(mCurrentPage));
        // A null or empty category sends only the page parameter.
        if (mCategory != null && !mCategory.isEmpty()) {
            params.put("category_id", mCategory);
        }
        App.mApiInstance.getFavoriteAds(params, callback);
    }

    @Override
    public void loadMoreAds() {
        // Zero in either value means no response has supplied pagination yet, or there are no
        // results, so paging stops here.
        if (mAdsPerPage == 0 || mTotalResults == 0) {
            return;
        }

        if (!Utils.canLoadMoreWithPagination(mCurrentPage, mTotalResults, mAdsPerPage)) {
            return;
        }
        // The page is advanced before the request and rolled back on a failed request, so the
        // same page is requested again on the next call.
        mCurrentPage++;
        // Captured so the failure callback can tell whether another call changed the counter in
        // the meantime.
        final int requestedPage = mCurrentPage;

        if (isViewAttached()) {
            getView().showLoading();
        }

        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success", true);
                    ArrayList<Ad> list = new ArrayList<>();
                    if (success) {
                        setPagination(jsonObject);

                        JSONArray jsonAds = jsonObject.optJSONArray("ads");
                        if (jsonAds != null) {
                            FavoriteAdsParser.INSTANCE.parseFavoriteAds(jsonAds, list);
                            mList.addAll(list);
                        }
                    }
                    if (isViewAttached()) {
                        if (mList.isEmpty()) {
                            getView().showEmpty();
                        } else {
                            // The view gets only the newly parsed page, while the showEmpty choice
                            // depends on the whole accumulated mList.
                            getView().showMoreAds(list);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isViewAttached()) {
                        getView().showError(App.getAppContext().getString(R.string.error));
                    }
                }
            }

            @Override
            public void failure(Exception e) {
                e.printStackTrace();
                // The rollback applies only if the counter still holds this request's page; e.g.
                // if loadAds reset it to 1 while page 3 was pending, the failure leaves it at 1.
                if (mCurrentPage == requestedPage) {
                    mCurrentPage--;
                }
                if (isViewAttached()) {
                    getView().showError(App.getAppContext().getString(R.string.error));
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(mCurrentPage));
        if (mCategory != null && !mCategory.isEmpty()) {
            params.put("category_id", mCategory);
        }
        App.mApiInstance.getFavoriteAds(params, callback);
    }

    @Override
    public void openAd(Ad ad) {
        if (ad == null) {
            return;
        }

        if (isViewAttached()) {
            // The view receives the whole loaded list along with the chosen ad.
            getView().showAd(ad, mList);
        }
    }

    @Override
    public void resumeData() {
        if (isViewAttached()) {
            // Redraws from the stored list without a request, e.g. after the view is recreated.
            if (mList == null || mList.isEmpty()) {
                getView().showEmpty();
            } else {
                getView().showAds(mList);
            }
        }
    }

    @Override
    public void removeSavedAd(final Ad ad) {
        if (ad == null) {
            return;
        }

        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a response field of true clears the fav flag and notifies the view; a
                    // false or absent flag, malformed JSON and request failures leave the ad
                    // unchanged and tell the view nothing.
                    if (jsonObject.optBoolean("response", false)) {
                        ad.setFav(false);
                        if (isViewAttached()) {
                            getView().removeSavedAd(ad);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void failure(Exception e) {
            }
        };

        HashMap<String, String> params = new HashMap<>();
        // The ad is identified to the server by its id only.
        params.put("ad_id", ad.getId());
        App.mApiInstance.removeSavedAd(params, callback);
    }

    @Override
    public void saveAd(final Ad ad) {
        if (ad == null) {
            return;
        }

        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Mirrors removeSavedAd: the fav flag is set only when the server answers with
                    // response true.
                    if (jsonObject.optBoolean("response", false)) {
                        ad.setFav(true);
                        if (isViewAttached()) {
                            getView().saveAd(ad);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(Exception e) {
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("ad_id", ad.getId());
        App.mApiInstance.addFavoriteAd(params, callback);
    }

    @Override
    public void setFilterCategory(String categoryId) {
        mCategory = categoryId;
    }

    @Override
    public void openObservation(Ad ad) {
        if (ad == null) {
            return;
        }

        if (isViewAttached()) {
            getView().showObservation(ad);
        }
    }

    @Override
    public void openPhone(Ad ad) {
        // A missing user or a null or empty phone ends here, so showPhone always receives an ad
        // with a non-empty phone.
        if (ad == null || ad.getUser() == null || ad.getUser().getPhone() == null
                || ad.getUser().getPhone().isEmpty()) {
            return;
        }

        if (isViewAttached()) {
            getView().showPhone(ad);
        }
    }

    @Override
    public void saveObservation(Ad ad, final String note) {
        if (ad == null || note == null) {
            return;
        }
        // The local copy with a matching id gets the note before the request is sent, so the note
        // stays in mList even if saving fails; only the first match is changed.
        for (int i = 0; i < mList.size(); i++) {
            if (ad.getId().equals(mList.get(i).getId())) {
                mList.get(i).setObservation(note);
                break;
            }
        }

        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The outcome comes from the first key present among success, response and
                    // error, with error inverted; e.g. {"error":false} counts as success, and a
                    // body with none of the three keys counts as failure.
                    boolean success = false;
                    if (jsonObject.has("success")) {
                        success = jsonObject.getBoolean("success");
                    } else if (jsonObject.has("response")) {
                        success = jsonObject.getBoolean("response");
                    } else if (jsonObject.has("error")) {
                        success = !jsonObject.getBoolean("error");
                    }
                    if (success) {
                        if (isViewAttached()) {
                            // resumeData redraws the view from mList, which already holds the new
                            // note.
                            resumeData();
                            getView().showMessage(note);
                        }
                    } else {
                        if (isViewAttached()) {
                            getView().showError(App.getAppContext().getString(R.string.error));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isViewAttached()) {
                        getView().showError(App.getAppContext().getString(R.string.error));
                    }
                }
            }

            @Override
            public void failure(Exception e) {
                e.printStackTrace();
                if (isViewAttached()) {
                    getView().showError(App.getAppContext().getString(R.string.error));
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("note", note);
        params.put("ad_id", ad.getId());
        App.mApiInstance.postSaveFavoriteAdObservation(params, callback);
    }
}
