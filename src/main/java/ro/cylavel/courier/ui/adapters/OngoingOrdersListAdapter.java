/*
 * Feeds a RecyclerView with ongoing courier orders. Each row is a new OngoingOrderItemView filled
 * from one Order, and its track, AWB, details and delete clicks are forwarded with that Order to
 * the OngoingOrdersPresenter singleton. The list lives in mOrders: setList replaces it, addList
 * appends to it, and both redraw every row through notifyDataSetChanged.
 */
package ro.cylavel.courier.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.presenters.OngoingOrdersPresenter;
import ro.cylavel.courier.ui.views.OngoingOrderItemView;
import ro.cylavel.utilities.Utils;

public class OngoingOrdersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context used only to build row views; it is held for the adapter's lifetime.
     */
    private Context mContext;
    /**
     * Backing list that row positions index into; it starts empty and changes only through setList
     * and addList.
     */
    private ArrayList<Order> mOrders;


    public OngoingOrdersListAdapter(Context context) {
        this.mContext = context;
        this.mOrders = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored, so every row uses the same view class.
        final OngoingOrderItemView ongoingOrderView = new OngoingOrderItemView(this.mContext);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // dpToPx turns 10 dp into pixels for the left, top and right margins; the bottom margin
        // receives the number 10 as given.
        final int layoutMarginValue = Utils.dpToPx(10.0F);
        layoutParams.setMargins(layoutMarginValue, layoutMarginValue, layoutMarginValue, 10);
        ongoingOrderView.setLayoutParams(layoutParams);

        return new OngoingOrderViewHolder(ongoingOrderView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        // The cast holds because onCreateViewHolder only ever returns OngoingOrderViewHolder.
        OngoingOrderViewHolder viewHolder = (OngoingOrderViewHolder) holder;
        viewHolder.mOngoingOrderView.setContent(mOrders.get(pos));
        // Listeners are set on every bind because a recycled row may now show another order; each
        // click looks up the order at the position captured at bind time.
        viewHolder.mOngoingOrderView.setOnTrackOpenListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OngoingOrdersPresenter.getInstance().openTrackOrder(mOrders.get(pos));
            }
        });
        viewHolder.mOngoingOrderView.setAWBOpenListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OngoingOrdersPresenter.getInstance().openAWB(mOrders.get(pos));
            }
        });
        viewHolder.mOngoingOrderView.setOrderDetailsOpenListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OngoingOrdersPresenter.getInstance().openOrderDetails(mOrders.get(pos));
            }
        });
        viewHolder.mOngoingOrderView.setDeleteOrderListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OngoingOrdersPresenter.getInstance().openDeleteDialog(mOrders.get(pos));
            }
        });
    }


    @Override
    public int getItemCount() {

        // Guard for a null list, which the shown code never produces.
        if (mOrders == null) {
            return 0;
        }

        return mOrders.size();
    }


    public void setList(ArrayList<Order> ongoingOrderAds) {

        if (mOrders == null) {
            mOrders = new ArrayList<>();
        }

        // Clearing first makes this a replace, so 3 old orders plus 2 new gives 2 rows. A null
        // argument makes addAll throw NullPointerException.
        mOrders.clear();
        mOrders.addAll(ongoingOrderAds);
        notifyDataSetChanged();
    }


    public void addList(ArrayList<Order> ongoingOrderAds) {

        if (mOrders == null) {
            mOrders = new ArrayList<>();
        }

        // Appends without clearing, so 3 old orders plus 2 new gives 5 rows, all of them rebound.
        mOrders.addAll(ongoingOrderAds);
        notifyDataSetChanged();
    }


    public class OngoingOrderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row view kept so onBindViewHolder reaches it without a lookup.
         */
        public OngoingOrderItemView mOngoingOrderView;

        public OngoingOrderViewHolder(OngoingOrderItemView itemView) {
            super(itemView);

            mOngoingOrderView = itemView;
        }
    }
}
