/*
 * Drives the courier's ongoing-orders list with paging. loadOrders starts again from page 1 with a
 * new list, and loadMoreOrders asks for the next page while passing the same list that already
 * holds the earlier pages. setPagination reads the page, total and page-size values from each
 * answer, and loadMoreOrders uses them to decide whether another page exists. All state sits on
 * one shared instance, so resumeData can redraw the cached list when a view attaches again.
 * Callbacks touch the view only while it is attached.
 */
package ro.cylavel.courier.presenters;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.courier.contracts.OngoingOrdersContract;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.data.parsers.CourierJsonParser;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

public class OngoingOrdersPresenter extends BasePresenter<OngoingOrdersContract.View> implements
				OngoingOrdersContract.ViewActions {
	/**
	 * Request parameter value and keys sent with every list request, both by the first load and by
	 * each further page.
	 */
	private static final String ACTION_PROGRESS = "progress";
	private static final String TAG_ACTION = "action";
	private static final String TAG_CURRENT_PAGE = "page";

	/**
	 * Created lazily by getInstance and then reused, so the list and paging state outlive any
	 * single view.
	 */
	private static OngoingOrdersPresenter mInstance;
	private ArrayList<Order> mList;
	private int mTotalResults;
	/**
	 * Pages are counted from 1; loadMoreOrders raises this before it sends a request, and
	 * rollbackPage lowers it again.
	 */
	private int mCurrentPage = 1;
	/**
	 * Stays 0 until the first successful answer has been read, and loadMoreOrders does nothing
	 * while it is 0.
	 */
	private int mAdsPerPage;

	public static OngoingOrdersPresenter getInstance() {
		if (mInstance == null) {
			mInstance = new OngoingOrdersPresenter();
		}
		return mInstance;
	}

	private OngoingOrdersPresenter() {
		mList = new ArrayList<>();
	}

	/**
	 * Reads current_page (default 1) and total_results from the nested searchData object, and
	 * adsPerPage from the top level. The fields are assigned in that order, so if total_results is
	 * missing the page is already updated while the total and page size keep their old values. The
	 * exception is printed and not rethrown.
	 */
	public void setPagination(final JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		try {
			JSONObject searchDataObj = jsonObj.getJSONObject("searchData");
			mCurrentPage = searchDataObj.optInt("current_page", 1);
			mTotalResults = searchDataObj.getInt("total_results");
			mAdsPerPage = jsonObj.getInt("adsPerPage");
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	@Override
	public void loadOrders() {
		// Resetting the page and replacing the list drops every page loaded before, so this call
		// starts the list over.
		mCurrentPage = 1;
		mList = new ArrayList<>();
		GenericCallback<String> callback = new GenericCallback<String>() {
			@Override
			public void success(final String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						// Pagination is read before parsing, so loadMoreOrders works from this
						// answer's totals.
						setPagination(jsonObject);
						CourierJsonParser.parseOngoingOrdersList(mList, jsonObject);
						if (isViewAttached()) {
							if (mList != null && !mList.isEmpty()) {
								getView().showOrders(mList);
							} else {
								getView().showEmpty();
							}
							getView().onRefreshDone();
						}
						return;
					}
					if (isViewAttached()) {
						getView().showEmpty();
						getView().showError(App.getAppContext().getString(R.string.error));
						getView().onRefreshDone();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (isViewAttached()) {
						getView().showError(App.getAppContext().getString(R.string.error));
						getView().showEmpty();
						getView().onRefreshDone();
					}
				}
			}

			@Override
			public void failure(final Exception error) {
				if (isViewAttached()) {
					getView().showError(App.getAppContext().getString(R.string.error));
					getView().showError(error.getMessage());
					getView().onRefreshDone();
				}
			}
		};
		HashMap<String, String> params = new HashMap<>();
		// Always "1" here, because the page was reset above.
		params.put(TAG_CURRENT_PAGE, String.valueOf(mCurrentPage));
		params.put(TAG_ACTION, ACTION_PROGRESS);
		App.mApiInstance.postCourierList(params, callback);
	}

	@Override
	public void loadMoreOrders() {
		// No paging data yet, or nothing on the server, so there is no next page to ask for.
		if (mAdsPerPage == 0 || mTotalResults == 0) {
			return;
		}
		// The page is advanced before the bound check and is not rolled back, so a rejected call
		// still leaves mCurrentPage one higher. The page count rounds up: 25 results at 10 per page
		// make 3 pages.
		mCurrentPage++;
		if ((mTotalResults + mAdsPerPage - 1) / mAdsPerPage < mCurrentPage) {
			return;
		}
		// Captured so that a failed answer rolls back only the page it asked for.
		final int requestedPage = mCurrentPage;
		GenericCallback<String> callback = new GenericCallback<String>() {
			@Override
			public void success(final String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						setPagination(jsonObject);
						CourierJsonParser.parseOngoingOrdersList(mList, jsonObject);
						if (isViewAttached()) {
							if (mList != null && !mList.isEmpty()) {
								getView().showOrders(mList);
							} else {
								getView().showEmpty();
							}
						}
						return;
					}
					// On failure, loading more steps the page back and reports the error; the list
					// already shown stays and onRefreshDone is not called.
					rollbackPage(requestedPage);
					if (isViewAttached()) {
						getView().showError(App.getAppContext().getString(R.string.error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					rollbackPage(requestedPage);
					if (isViewAttached()) {
						getView().showError(App.getAppContext().getString(R.string.error));
					}
				}
			}

			@Override
			public void failure(final Exception error) {
				rollbackPage(requestedPage);
				if (isViewAttached()) {
					getView().showError(App.getAppContext().getString(R.string.error));
				}
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put(TAG_CURRENT_PAGE, String.valueOf(mCurrentPage));
		params.put(TAG_ACTION, ACTION_PROGRESS);
		App.mApiInstance.postCourierList(params, callback);
	}

	/**
	 * Steps back only if no other call has moved the page since. Example: page 3 was requested and
	 * mCurrentPage is still 3, so it becomes 2; if loadOrders has reset it to 1 in the meantime,
	 * it stays 1.
	 */
	private void rollbackPage(final int page) {
		if (mCurrentPage == page) {
			mCurrentPage = page - 1;
		}
	}

	@Override
	public void openTrackOrder(final Order order) {
		if (isViewAttached()) {
			getView().showTrackOrder(order);
		}
	}

	@Override
	public void openAWB(final Order order) {
		if (isViewAttached()) {
			getView().showAWB(order);
		}
	}

	@Override
	public void openOrderDetails(final Order order) {
		if (isViewAttached()) {
			getView().showOrderDetails(order);
		}
	}

	/**
	 * Sends the order's AWB to the cancel endpoint. On success the list reloads from page 1, and
	 * the server's message is shown whether or not the cancel succeeded. Both happen only while a
	 * view is attached. A malformed answer is only printed.
	 */
	@Override
	public void deleteOrder(final Order order) {
		GenericCallback<String> callback = new GenericCallback<String>() {
			@Override
			public void success(final String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					String msgText = jsonObject.optString("message");
					if (isViewAttached()) {
						if (success) {
							loadOrders();
						}
						getView().showMessage(msgText);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(final Exception error) {
				error.printStackTrace();
				if (isViewAttached()) {
					getView().showError(App.getAppContext().getString(R.string.error));
				}
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("awb", order.getAWB());
		App.mApiInstance.postCourierCancel(params, callback);
	}

	/**
	 * Redraws from the cached list without a network call.
	 */
	@Override
	public void resumeData() {
		if (isViewAttached()) {
			if (mList != null && !mList.isEmpty()) {
				getView().showOrders(mList);
			} else {
				getView().showEmpty();
			}
		}
	}

	@Override
	public void openDeleteDialog(final Order order) {
		if (isViewAttached()) {
			getView().showDeleteDialog(order);
		}
	}
}
