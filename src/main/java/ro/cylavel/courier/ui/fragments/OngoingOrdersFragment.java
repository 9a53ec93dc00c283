/*
 * Tab of orders still on their way, driven by the OngoingOrdersPresenter singleton through the
 * same start, stop and loadMore cycle as the other courier tabs. It uses OngoingOrdersListAdapter
 * and replaces the adapter's list through setList. The presenter's callbacks open tracking, the
 * AWB PDF or the details, or ask for delete confirmation.
 */
package ro.cylavel.courier.ui.fragments;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.courier.contracts.OngoingOrdersContract;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.presenters.OngoingOrdersPresenter;
import ro.cylavel.courier.ui.activities.OrderDetailsActivity;
import ro.cylavel.courier.ui.activities.TrackOrderActivity;
import ro.cylavel.courier.ui.adapters.OngoingOrdersListAdapter;
import ro.cylavel.media.ui.activities.PDFViewerActivity;

/**
 * Orders on their way: track, AWB document, details and cancel.
 */
public class OngoingOrdersFragment extends CourierListFragment implements OngoingOrdersContract.View {

    private OngoingOrdersListAdapter mAdapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // mAdapter is assigned only here, when the base builds the view, so showOrders must not
        // run before onCreateView.
        mAdapter = new OngoingOrdersListAdapter(getContext());
        return mAdapter;
    }

    @Override
    protected void start(boolean firstStart) {
        OngoingOrdersPresenter.getInstance().attachView(this);
        if (firstStart) {
            showLoading();
            OngoingOrdersPresenter.getInstance().loadOrders();
        } else {
            OngoingOrdersPresenter.getInstance().resumeData();
        }
    }

    @Override
    protected void stop() {
        OngoingOrdersPresenter.getInstance().detachView();
    }

    @Override
    protected void loadMore() {
        OngoingOrdersPresenter.getInstance().loadMoreOrders();
    }

    @Override
    public void showOrders(ArrayList<Order> orders) {
        // A fresh copy is passed, so the adapter never holds the caller's list instance.
        mAdapter.setList(new ArrayList<>(orders));
        showList(!orders.isEmpty());
    }

    @Override
    public void showTrackOrder(Order order) {
        startActivity(new Intent(getActivity(), TrackOrderActivity.class).putExtra("order", order));
    }

    @Override
    public void showAWB(Order order) {
        Intent intent = new Intent(getActivity(), PDFViewerActivity.class);
        // The PDF viewer gets the AWB link and a file name of "AWB_" followed by the AWB; for
        // example, AWB 123 gives "AWB_123".
        intent.putExtra("pdf_url", order.getAwbPdf());
        intent.putExtra("pdf_file_name", "AWB_" + order.getAWB());
        startActivity(intent);
    }

    @Override
    public void showOrderDetails(Order order) {
        startActivity(new Intent(getActivity(), OrderDetailsActivity.class).putExtra("order", order));
    }

    @Override
    public void showDeleteDialog(Order order) {
        confirmDelete(() -> OngoingOrdersPresenter.getInstance().deleteOrder(order));
    }
}
