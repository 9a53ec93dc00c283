/*
 * Loads pages of available order ads through the courier list request, with a page number and the
 * "list" action, and reports the results to the view. Each response goes through CourierRepository
 * twice: once for its pagination counters and once for its ads. Initial load and refresh reset to
 * page 1 and replace the cached list. Load more moves to the next page and appends to the list.
 * The shared instance keeps the page, counters and list between screens, so resumeData can redraw
 * without a request. loadMoreAvailableOrderAds does nothing until a response has set nonzero
 * counters.
 */
package ro.cylavel.courier.presenters;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.courier.contracts.AvailableOrderAdsContract;
import ro.cylavel.courier.data.models.AvailableOrderAd;
import ro.cylavel.courier.data.repositories.CourierRepository;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

public class AvailableOrderAdsPresenter extends BasePresenter<AvailableOrderAdsContract.View> implements AvailableOrderAdsContract.ViewActions {
    /**
     * The single shared instance keeps the list and pagination state while views attach and
     * detach.
     */
    private static AvailableOrderAdsPresenter mInstance = null;

    private static final String ACTION_LIST = "list";

    private static final String TAG_CURRENT_PAGE = "page";
    private static final String TAG_ACTION = "action";

    /**
     * Set only from response pagination data. Both fields stay zero until a response carries them,
     * and while either is zero, load more returns at once.
     */
    private int mTotalResults;
    private int mAdsPerPage;

    /**
     * The page sent with each request. loadMoreAvailableOrderAds raises it before sending.
     */
    private int mCurrentPage = 1;
    /**
     * The ads received so far. Initial load and refresh replace its contents, load more appends to
     * it, and resumeData redraws it.
     */
    private ArrayList<AvailableOrderAd> mList = new ArrayList<>();

    public static AvailableOrderAdsPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new AvailableOrderAdsPresenter();
        }

        return mInstance;
    }

    private AvailableOrderAdsPresenter() {
        // default constructor
    }

    /**
     * Copies only the three known keys. Other keys are ignored, and a missing key leaves that
     * field with its earlier value.
     */
    private void setPaginationContent(HashMap<String, Integer> paginationHash) {
        if(paginationHash == null) {
            return;
        }

        for(String key : paginationHash.keySet()) {
            switch (key) {
                case "total_results":
                    mTotalResults = paginationHash.get(key);
                    break;

                case "current_page":
                    mCurrentPage = paginationHash.get(key);
                    break;

                case "adsPerPage":
                    mAdsPerPage = paginationHash.get(key);
                    break;
            }
        }
    }

    private void processAdsInitLoad(String json) {
        try {
            // Pagination is read before the ads, so the counters reflect this response even when
            // it contains no ads.
            HashMap<String, Integer> paginationHash = CourierRepository.getInstance().getPaginationResult(json);

            setPaginationContent(paginationHash);

            ArrayList<AvailableOrderAd> availableOrderAdArrayList = CourierRepository.getInstance()
                    .loadAvailableOrderAds(json);

            if (availableOrderAdArrayList != null && !availableOrderAdArrayList.isEmpty()) {
                // Cleared before adding so an initial load never stacks on ads from an earlier
                // session. The view receives only the newly parsed list.
                mList.clear();
                mList.addAll(availableOrderAdArrayList);

                if(isViewAttached()) {
                    getView().showAvailableOrderList(availableOrderAdArrayList);
                }

            } else if(isViewAttached()){
                getView().showEmpty();
            }
        } catch(Exception e) {
            // Any exception from either repository call ends here, after the counters may already
            // have been updated.
            processAdLoadException(e);
        }
    }

    /**
     * Like the initial load, but the new ads are appended to the cache. The view gets only the new
     * page, through showLoadMoreAvailableOrderList.
     */
    private void processAdsLoadMore(String json) {
        try {
            HashMap<String, Integer> paginationHash = CourierRepository.getInstance().getPaginationResult(json);

            setPaginationContent(paginationHash);

            ArrayList<AvailableOrderAd> availableOrderAdArrayList = CourierRepository.getInstance().loadAvailableOrderAds(json);

            if (availableOrderAdArrayList != null && !availableOrderAdArrayList.isEmpty()) {
                mList.addAll(availableOrderAdArrayList);

                if(isViewAttached()) {
                    getView().showLoadMoreAvailableOrderList(availableOrderAdArrayList);
                }
            } else if(isViewAttached()){
                getView().showEmpty();
            }
        } catch(Exception e) {
            processAdLoadException(e);
        }
    }

    /**
     * Same flow as the initial load, but every outcome, including an exception, also calls
     * onRefreshDone so the view can end its refresh indicator.
     */
    private void processAdsRefresh(String json) {
        try {
            HashMap<String, Integer> paginationHash = CourierRepository.getInstance().getPaginationResult(json);

            setPaginationContent(paginationHash);

            ArrayList<AvailableOrderAd> availableOrderAdList = CourierRepository.getInstance().loadAvailableOrderAds(json);

            if (availableOrderAdList != null && !availableOrderAdList.isEmpty()) {
                mList.clear();
                mList.addAll(availableOrderAdList);

                if(isViewAttached()) {
                    getView().showAvailableOrderList(availableOrderAdList);
                    getView().onRefreshDone();
                }
            } else if(isViewAttached()) {
                getView().showEmpty();
                getView().onRefreshDone();
            }
        } catch(Exception e) {
            processAdRefreshException(e);
        }
    }

    /**
     * Logs the exception and shows its message. The message string may be null for some
     * exceptions.
     */
    private void processAdLoadException(Exception e) {
        e.printStackTrace();

        if(isViewAttached()) {
            getView().showError(e.getMessage());
        }
    }

    /**
     * Same as processAdLoadException, plus onRefreshDone so a failed refresh still finishes.
     */
    private void processAdRefreshException(Exception e) {
        e.printStackTrace();

        if(isViewAttached()) {
            getView().showError(e.getMessage());
            getView().onRefreshDone();
        }
    }

    @Override
    public void loadInitialAvailableOrderAs() {
        // Reset before the request so page 1 is sent. The counters keep their old values until the
        // response is processed in the callback.
        mCurrentPage = 1;

        if(isViewAttached()) {
            getView().showLoading();
        }

        GenericCallback<String> resultCallback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                processAdsInitLoad(result);
            }

            @Override
            public void failure(Exception error) {
                processAdLoadException(error);
            }
        };

        HashMap<String, String> params = new HashMap<>();

        params.put(TAG_CURRENT_PAGE, String.valueOf(mCurrentPage));
        params.put(TAG_ACTION, ACTION_LIST);

        App.mApiInstance.postCourierList(params,resultCallback);
    }

    @Override
    public void loadMoreAvailableOrderAds() {
        // Before any response has given counters, there is no way to tell whether another page
        // exists, so nothing is requested.
        if(mAdsPerPage == 0 || mTotalResults == 0) {
            return;
        }

        // number of pages, rounded up, compared with the next page
        boolean hasMoreAds = ((mTotalResults + mAdsPerPage - 1) / mAdsPerPage >= ++mCurrentPage);

        // The check above has already moved mCurrentPage forward. For example, 45 results at 20
        // per page gives (45+19)/20 = 3 pages. Coming from page 2, mCurrentPage becomes 3 and that
        // page is requested. Coming from page 3, it becomes 4 and the method returns here.
        if(!hasMoreAds) {
            return;
        }

        // Captured so the failure handler can tell whether another request has changed the page
        // since this one was sent.
        final int requestedPage = mCurrentPage;

        GenericCallback<String> resultCallback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                processAdsLoadMore(result);
            }

            @Override
            public void failure(Exception error) {
                // Steps back to the previous page only if no later call has moved mCurrentPage, so
                // the next load more asks for the same page again.
                if (mCurrentPage == requestedPage) {
                    mCurrentPage = requestedPage - 1;
                }
                processAdLoadException(error);
            }
        };

        HashMap<String, String> params = new HashMap<>();

        params.put(TAG_CURRENT_PAGE, String.valueOf(mCurrentPage));
        params.put(TAG_ACTION, ACTION_LIST);

        App.mApiInstance.postCourierList(params,resultCallback);
    }

    @Override
    public void makeCourierOrder(int availableOrderAdId) {

    }

    @Override
    public void openCourierOrderAction(int availableOrderAdId) {
        getView().showOpenCourierOrderAction(availableOrderAdId);
    }

    @Override
    public void onRefresh() {
        // Refresh always starts again from page 1, the same as the initial load, but its results
        // go through processAdsRefresh.
        mCurrentPage = 1;

        if(isViewAttached()) {
            getView().showLoading();
        }

        GenericCallback<String> resultCallback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                processAdsRefresh(result);
            }

            @Override
            public void failure(Exception error) {
                processAdRefreshException(error);
            }
        };

        HashMap<String, String> params = new HashMap<>();

        params.put(TAG_CURRENT_PAGE, String.valueOf(mCurrentPage));
        params.put(TAG_ACTION, ACTION_LIST);

        App.mApiInstance.postCourierList(params,resultCallback);
    }

    @Override
    public void resumeData() {
        // Redraws from the cached list without any request, for example when a view attaches again
        // to the shared instance.
        if(isViewAttached()) {
            if(mList == null || mList.isEmpty()) {
                getView().showEmpty();
            } else {
                getView().showAvailableOrderList(mList);
            }
        }
    }
}
