/*
 * Tab of delivered orders, driven by the FinishedOrdersPresenter singleton. On a first creation
 * start shows the loader and loads; otherwise it resumes. loadMore asks for the next page, and
 * showOrders replaces mOrders wholesale. Each row is an OngoingOrderItemView with details and
 * delete actions. Both go through the presenter, which answers with showOrderDetails or
 * showDeleteOrderDialog, and delete runs only after the base confirmation dialog.
 */
package ro.cylavel.courier.ui.fragments;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.courier.contracts.FinishedOrdersContract;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.presenters.FinishedOrdersPresenter;
import ro.cylavel.courier.ui.activities.OrderDetailsActivity;
import ro.cylavel.courier.ui.views.OngoingOrderItemView;

/**
 * Delivered orders: details and delete.
 */
public class FinishedOrdersFragment extends CourierListFragment implements FinishedOrdersContract.View {

    private final ArrayList<Order> mOrders = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are built in code, so layout params are set here for full width and content
            // height.
            OngoingOrderItemView view = new OngoingOrderItemView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Order order = mOrders.get(position);
            OngoingOrderItemView view = (OngoingOrderItemView) holder.itemView;
            view.setContent(order);
            // Listeners are set again on every bind, so a recycled row acts on the order it now
            // shows.
            view.setOrderDetailsOpenListener(v -> FinishedOrdersPresenter.getInstance().openOrderDetails(order));
            view.setDeleteOrderListener(v -> FinishedOrdersPresenter.getInstance().openOpenDeleteDialog(order));
        }

        @Override
        public int getItemCount() {
            return mOrders.size();
        }
    };

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return mAdapter;
    }

    @Override
    protected void start(boolean firstStart) {
        FinishedOrdersPresenter.getInstance().attachView(this);
        if (firstStart) {
            showLoading();
            FinishedOrdersPresenter.getInstance().loadOrders();
        } else {
            FinishedOrdersPresenter.getInstance().resumeData();
        }
    }

    @Override
    protected void stop() {
        FinishedOrdersPresenter.getInstance().detachView();
    }

    @Override
    protected void loadMore() {
        FinishedOrdersPresenter.getInstance().loadMoreOrders();
    }

    @Override
    public void showOrders(ArrayList<Order> orders) {
        // Copying before the clear keeps the data even when the list passed in is mOrders itself.
        ArrayList<Order> copy = new ArrayList<>(orders);
        mOrders.clear();
        mOrders.addAll(copy);
        mAdapter.notifyDataSetChanged();
        showList(!mOrders.isEmpty());
    }

    @Override
    public void showOrderDetails(Order order) {
        // The order is passed as the Parcelable "order" extra.
        startActivity(new Intent(getActivity(), OrderDetailsActivity.class).putExtra("order", order));
    }

    @Override
    public void showDeleteOrderDialog(Order order) {
        // The delete request reaches the presenter only once the user confirms.
        confirmDelete(() -> FinishedOrdersPresenter.getInstance().deleteOrder(order));
    }
}
