/*
 * Lazily created singleton that pages through the payments history. load posts a page number,
 * parses the payments and paging fields, and sends page 1 to showPayments and later pages to
 * showMorePayments. mCurrentPage, mTotalPages and mLoading live on the instance, so they persist
 * across attached views. loadMorePayments uses them to ask only for the next page, and only when
 * no request is in flight. Invoice actions are handed straight back to the view.
 */
package ro.cylavel.credit.presenters;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.credit.contracts.PaymentsHistoryContract;
import ro.cylavel.credit.data.models.Payment;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

/**
 * Pages through account-bills: {"payments":[...],"current_page":n,"total_pages":m}.
 */
public class PaymentsHistoryPresenter extends BasePresenter<PaymentsHistoryContract.View>
        implements PaymentsHistoryContract.ViewActions {

    private static PaymentsHistoryPresenter mInstance;

    /**
     * Both start at 1, so loadMorePayments does nothing until a load reports more pages.
     */
    private int mCurrentPage = 1;
    private int mTotalPages = 1;
    /**
     * Stays true for the whole request, so repeated scrolling cannot start a duplicate page.
     */
    private boolean mLoading;

    public static PaymentsHistoryPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new PaymentsHistoryPresenter();
        }
        return mInstance;
    }

    private PaymentsHistoryPresenter() {
    }

    private void load(final int page) {
        mLoading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        App.mApiInstance.postPaymentsHistory(params, new GenericCallback<String>() {
            @Override
            public void success(String result) {
                mLoading = false;
                ArrayList<Payment> payments = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("payments");
                    for (int i = 0; i < array.length(); i++) {
                        payments.add(Payment.parse(array.getJSONObject(i)));
                    }
                    // Missing paging fields fall back to the page asked for and to a total equal
                    // to it, which ends paging. For example, asking page 2 of a reply with neither
                    // field gives 2 of 2.
                    mCurrentPage = json.optInt("current_page", page);
                    mTotalPages = json.optInt("total_pages", mCurrentPage);
                } catch (Exception e) {
                    failure(e);
                    return;
                }
                // With no view attached, the parsed page is dropped even though the paging state
                // has already moved on.
                if (isViewAttached()) {
                    if (page == 1) {
                        getView().showPayments(payments);
                    } else {
                        getView().showMorePayments(payments);
                    }
                }
            }

            @Override
            public void failure(Exception error) {
                mLoading = false;
                error.printStackTrace();
                if (isViewAttached()) {
                    getView().showError(App.getAppContext().getString(R.string.error));
                }
            }
        });
    }

    @Override
    public void loadPayments() {
        load(1);
    }

    @Override
    public void loadMorePayments() {
        // For example, at page 2 of 3 with nothing loading, page 3 is requested; at 3 of 3 nothing
        // happens.
        if (!mLoading && mCurrentPage < mTotalPages) {
            load(mCurrentPage + 1);
        }
    }

    @Override
    public void downloadInvoice(String pdfUrl, String pdfName) {
        if (isViewAttached()) {
            getView().showDownloadInvoice(pdfUrl, pdfName);
        }
    }

    @Override
    public void requestInvoice(String requestBillUrl) {
        if (isViewAttached()) {
            getView().showRequestInvoice(requestBillUrl);
        }
    }
}
