/*
 * Shows a paginated payment history and two tappable invoice notices, acting as the view for the
 * shared PaymentsHistoryPresenter singleton. The fragment registers itself with the presenter in
 * onAttach, unregisters in onDetach, and asks for the first page once its view is built. The
 * presenter answers through showPayments and showMorePayments, and scrolling the outer scroll view
 * to its bottom asks for the next page. Invoice taps arrive from the adapter through the
 * OnInvoiceListener methods and go to the presenter, while showDownloadInvoice and
 * showRequestInvoice start the PDF viewer or a web view.
 */
package ro.cylavel.credit.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.credit.contracts.PaymentsHistoryContract;
import ro.cylavel.credit.data.models.Payment;
import ro.cylavel.credit.presenters.PaymentsHistoryPresenter;
import ro.cylavel.credit.ui.adapters.PaymentsAdapter;
import ro.cylavel.credit.ui.interfaces.OnInvoiceListener;
import ro.cylavel.media.ui.activities.PDFViewerActivity;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;

public class PaymentsHistoryFragment extends BaseFragment implements PaymentsHistoryContract.View, OnInvoiceListener {

    public static final String TAG = "payments_history_fragment";

    private NestedScrollView mWrapperScrollView;
    private FrameLayout mNoContentWrapper;
    private RecyclerView mPaymentsList;
    private TextView mOutsideCountryInvoice;
    private TextView mRoCountryInvoice;

    private PaymentsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container, no view is created and init never runs, so the view fields and
        // the adapter stay null.
        if (container == null) return null;

        View rootView = inflater.inflate(R.layout.fragment_payments_history, container, false);
        init(rootView, savedInstanceState);
        return rootView;
    }

    private void init(View rootView, Bundle savedInstanceState) {
        mWrapperScrollView = rootView.findViewById(R.id.payments_scroll_wrapper);
        mNoContentWrapper = rootView.findViewById(R.id.no_content_wrapper);

        mPaymentsList = rootView.findViewById(R.id.payments_list);
        // Nested scrolling is off so the list scrolls as part of the outer NestedScrollView, which
        // is why paging is detected on the scroll view in initAdapter rather than on the list.
        mPaymentsList.setNestedScrollingEnabled(false);

        mOutsideCountryInvoice = rootView.findViewById(R.id.other_country_invoice);
        // The link text is formatted into the notice string before it is rendered as HTML, and
        // LinkMovementMethod below is what makes those links respond to taps.
        String message = getString(R.string.other_country_invoice, getString(R.string.country_invoice_request_link));
        Utils.setTextViewHTML(getContext(), mOutsideCountryInvoice, message, R.string.country_invoice_request_title);
        mOutsideCountryInvoice.setLinksClickable(true);
        mOutsideCountryInvoice.setMovementMethod(LinkMovementMethod.getInstance());

        mRoCountryInvoice = rootView.findViewById(R.id.ro_country_invoice);
        // This notice takes two link strings, which are filled into the format in the order given.
        message = getString(R.string.ro_country_invoice, getString(R.string.ro_country_settings_link), getString(R.string.ro_country_invoice_request_link));
        Utils.setTextViewHTML(getContext(), mRoCountryInvoice, message, R.string.country_invoice_request_title);
        mRoCountryInvoice.setLinksClickable(true);
        mRoCountryInvoice.setMovementMethod(LinkMovementMethod.getInstance());

        // The adapter must exist before loadPayments, because showPayments drops any result while
        // mAdapter is null.
        initAdapter();
        PaymentsHistoryPresenter.getInstance().loadPayments();
    }

    private void initAdapter() {
        mAdapter = new PaymentsAdapter();
        mAdapter.setInvoiceListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        mWrapperScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                // on scroll change we are checking when users scroll to bottom.
                if (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1) != null) {
                    // The bottom counts as reached when the scroll offset is at least the content
                    // height minus the visible height, and y > oldY limits this to downward
                    // scrolls. Example: content 3000 px tall in a 1200 px view gives a threshold
                    // of 1800, so a move from 1750 to 1800 loads more, while a move from 1850 back
                    // to 1800 does not.
                    if (y >= (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) &&
                            y > oldY) {
                        PaymentsHistoryPresenter.getInstance().loadMorePayments();
                    }
                }
            }
        });

        if (mPaymentsList != null) {
            mPaymentsList.setLayoutManager(layoutManager);
            mPaymentsList.setAdapter(mAdapter);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching here comes before onCreateView calls loadPayments, so results can reach this
        // fragment.
        PaymentsHistoryPresenter.getInstance().attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PaymentsHistoryPresenter.getInstance().detachView();
        if (mAdapter != null) {
            // Cuts the adapter's link back to this fragment, so row taps no longer call into a
            // detached fragment.
            mAdapter.unsetInvoiceListener();
        }
    }

    @Override
    public void showPayments(ArrayList<Payment> paymentlist) {
        // A null list is ignored. An empty list swaps the scroll view for the no-content
        // placeholder without touching the adapter, so rows shown earlier stay in it while hidden.
        if (mAdapter != null && paymentlist != null) {
            if (paymentlist.isEmpty()) {
                mWrapperScrollView.setVisibility(View.GONE);
                mNoContentWrapper.setVisibility(View.VISIBLE);
            } else {
                mWrapperScrollView.setVisibility(View.VISIBLE);
                mNoContentWrapper.setVisibility(View.GONE);
                mAdapter.setPaymentsList(paymentlist);
            }
        }
    }

    @Override
    public void showMorePayments(ArrayList<Payment> paymentlist) {
        if (mAdapter != null) {
            // Unlike showPayments, the list goes to the adapter without a null or empty check, and
            // the visibility of the scroll view and placeholder is left unchanged.
            mAdapter.addMorePayments(paymentlist);
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationType) {

    }

    @Override
    public void showError(String errorMessage) {

    }

    @Override
    public void showDownloadInvoice(String pdfUrl, String pdfName) {
        // getContext() is null once the fragment is detached, so a late call starts nothing.
        if (getContext() != null) {
            Intent browserIntent = new Intent(getContext(), PDFViewerActivity.class);
            browserIntent.putExtra("pdf_file_name", pdfName);
            browserIntent.putExtra("pdf_url", pdfUrl);
            startActivity(browserIntent);
        }
    }

    @Override
    public void showRequestInvoice(String requestBillUrl) {
        // Same guard against a detached fragment as in showDownloadInvoice.
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), ComplexWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", requestBillUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onDownloadInvoice(String downloadBillurl, String pdfFileName) {
        // Adapter taps are routed through the presenter rather than starting an activity here; the
        // show methods above are where screens are started.
        PaymentsHistoryPresenter.getInstance().downloadInvoice(downloadBillurl, pdfFileName);
    }

    @Override
    public void onRequestInvoice(String requestBillUrl) {
        PaymentsHistoryPresenter.getInstance().requestInvoice(requestBillUrl);
    }
}
