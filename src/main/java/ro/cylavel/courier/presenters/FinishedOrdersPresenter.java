/*
 * Lists the courier's delivered orders page by page, parsing each JSON response here and handing
 * the orders array to CourierJsonParser. setPagination reads the page and total from "searchData"
 * and the page size from the top level. loadOrders starts from page 1 with a new list.
 * loadMoreOrders sends the next page and passes the existing list to the parser, then shows the
 * whole list. deleteOrder posts an order id and, when the server reports success, reloads from
 * page 1. Failures show a generic error string resource instead of the server text.
 */
package ro.cylavel.courier.presenters;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.courier.contracts.FinishedOrdersContract;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.data.parsers.CourierJsonParser;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

public class FinishedOrdersPresenter extends BasePresenter<FinishedOrdersContract.View> implements FinishedOrdersContract.ViewActions {
    private static FinishedOrdersPresenter mInstance = null;

    /**
     * Given to CourierJsonParser.parseFinishedOrdersList with each response. loadOrders swaps in a
     * new empty list before requesting page 1.
     */
    private ArrayList<Order> mList = new ArrayList<>();

    /**
     * mTotalResults and mAdsPerPage stay zero until setPagination reads a response, and
     * loadMoreOrders returns at once while either is zero.
     */
    private int mTotalResults;
    private int mAdsPerPage;
    private int mCurrentPage = 1;

    private static final String ACTION_FINISHED = "delivered";
    private static final String TAG_CURRENT_PAGE = "page";
    private static final String TAG_ACTION = "action";

    public static FinishedOrdersPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new FinishedOrdersPresenter();
        }

        return mInstance;
    }

    private FinishedOrdersPresenter() {
        // default constructor
    }

    /**
     * If "current_page" is missing, it defaults to 1. If "searchData", "total_results" or
     * "adsPerPage" is missing, getJSONObject or getInt throws, and the catch only logs it. Fields
     * assigned before the missing key keep their new values.
     */
    public void setPagination(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            final JSONObject searchArray = jsonObject.getJSONObject("searchData");
            mCurrentPage = searchArray.optInt("current_page", 1);
            mTotalResults = searchArray.getInt("total_results");
            // "adsPerPage" is read from the root object, not from "searchData".
            mAdsPerPage = jsonObject.getInt("adsPerPage");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadOrders() {
        // The page and list are reset before the request, so page 1 is sent and its orders are not
        // mixed with earlier ones.
        mCurrentPage = 1;
        mList = new ArrayList<>();

        GenericCallback<String> resultCallback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);

                    // If "success" is missing or the body is not JSON, an exception is thrown and
                    // handled below: empty view, error message and onRefreshDone.
                    if (jsonObject.getBoolean("success")) {
                        setPagination(jsonObject);

                        CourierJsonParser.parseFinishedOrdersList(mList, jsonObject);

                        if (isViewAttached()) {
                            if (mList != null && !mList.isEmpty()) {
                                getView().showOrders(mList);
                            } else {
                                getView().showEmpty();
                            }

                            // Called on every path of this request so the view's refresh indicator
                            // always ends.
                            getView().onRefreshDone();
                        }

                    } else {
                        if (isViewAttached()) {
                            getView().showEmpty();
                            getView().showError(App.getAppContext().getString(R.string.error));
                            getView().onRefreshDone();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (isViewAttached()) {
                        getView().showEmpty();
                        getView().showError(App.getAppContext().getString(R.string.error));
                        getView().onRefreshDone();
                    }
                }
            }

            @Override
            public void failure(Exception error) {
                if (isViewAttached()) {
                    getView().showEmpty();
                    getView().showError(App.getAppContext().getString(R.string.error));
                    getView().onRefreshDone();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();

        params.put(TAG_CURRENT_PAGE, String.valueOf(mCurrentPage));
        params.put(TAG_ACTION, ACTION_FINISHED);

        App.mApiInstance.postCourierList(params, resultCallback);
    }

    @Override
    public void loadMoreOrders() {
        if(mAdsPerPage == 0 || mTotalResults == 0) {
            return;
        }

        // number of pages, rounded up, compared with the next page
        boolean hasMoreAds = ((mTotalResults + mAdsPerPage - 1) / mAdsPerPage >= ++mCurrentPage);

        if(!hasMoreAds) {
            return;
        }

        // Captured so each failure path rolls back only if mCurrentPage has not changed since this
        // request was sent.
        final int requestedPage = mCurrentPage;

        GenericCallback<String> resultCallback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getBoolean("success")) {
                        setPagination(jsonObject);

                        CourierJsonParser.parseFinishedOrdersList(mList, jsonObject);

                        if (isViewAttached()) {
                            if (mList != null && !mList.isEmpty()) {
                                // The whole accumulated list is shown, not just the new page.
                                getView().showOrders(mList);
                            } else {
                                getView().showEmpty();
                            }
                        }
                    } else {
                        // Going back one page means the next load more requests the same page
                        // again.
                        if (mCurrentPage == requestedPage) {
                            mCurrentPage--;
                        }
                        if (isViewAttached()) {
                            getView().showError(App.getAppContext().getString(R.string.error));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCurrentPage == requestedPage) {
                        mCurrentPage--;
                    }

                    if (isViewAttached()) {
                        getView().showError(App.getAppContext().getString(R.string.error));
                    }
                }
            }

            @Override
            public void failure(Exception error) {
                if (mCurrentPage == requestedPage) {
                    mCurrentPage--;
                }
                if (isViewAttached()) {
                    getView().showError(App.getAppContext().getString(R.string.error));
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();

        params.put(TAG_CURRENT_PAGE, String.valueOf(mCurrentPage));
        params.put(TAG_ACTION, ACTION_FINISHED);

        App.mApiInstance.postCourierList(params, resultCallback);
    }

    @Override
    public void openOrderDetails(Order order) {
        if(isViewAttached()) {
            getView().showOrderDetails(order);
        }
    }

    @Override
    public void openOpenDeleteDialog(Order order) {
        if(isViewAttached() && getView() != null) {
            getView().showDeleteOrderDialog(order);
        }
    }

    /**
     * Posts the order id. On a reply with "success" true, loadOrders reloads from page 1, and the
     * server message is shown whether or not the order was deleted. Both steps need an attached
     * view. A JSON error is only logged.
     */
    @Override
    public void deleteOrder(Order order) {
        GenericCallback<String> resultCallback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    boolean orderDeleted = root.getBoolean("success");
                    // optString returns an empty string when "message" is missing, so showMessage
                    // never receives null from here.
                    String message = root.optString("message");

                    if (isViewAttached() && getView() != null) {
                        if(orderDeleted) {
                            loadOrders();
                        }

                        getView().showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(Exception error) {
                error.printStackTrace();

                if(isViewAttached() && getView() != null) {
                    getView().showError(App.getAppContext().getString(R.string.error));
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();

        // order must be non-null, because its id is read here before the request is sent.
        params.put("id", String.valueOf(order.getId()));

        App.mApiInstance.postCourierDelete(params, resultCallback);
    }

    @Override
    public void resumeData() {
        // Redraws the cached list without a request, or shows the empty view when nothing has been
        // loaded yet.
        if(isViewAttached() && getView() != null) {
            if(mList == null || mList.isEmpty()) {
                getView().showEmpty();
            } else {
                getView().showOrders(mList);
            }
        }
    }
}
