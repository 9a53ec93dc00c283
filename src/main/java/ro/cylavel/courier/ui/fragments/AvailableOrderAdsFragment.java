/*
 * Lists the ads that can get a courier order, paging through the AvailableOrderAdsPresenter
 * singleton. The base CourierListFragment calls start, stop and loadMore. The presenter answers
 * with showAvailableOrderList for a fresh list, showLoadMoreAvailableOrderList to append a page,
 * or showEmpty. mAds is the only data the inline adapter reads, so every change to it is followed
 * by notifyDataSetChanged and showList. A row's button goes through the presenter, which answers
 * with showOpenCourierOrderAction to start CreateCourierOrderActivity.
 */
package ro.cylavel.courier.ui.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.courier.contracts.AvailableOrderAdsContract;
import ro.cylavel.courier.data.models.AvailableOrderAd;
import ro.cylavel.courier.presenters.AvailableOrderAdsPresenter;
import ro.cylavel.courier.ui.activities.CreateCourierOrderActivity;
import ro.cylavel.utilities.network.ImageLoaderUtils;

/**
 * The user's ads a courier can be ordered for; a row's button opens the order form.
 */
public class AvailableOrderAdsFragment extends CourierListFragment implements AvailableOrderAdsContract.View {

    /**
     * The field is final, so the adapter always reads this same instance and only its contents
     * change.
     */
    private final ArrayList<AvailableOrderAd> mAds = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.available_order_ad_item_view, parent, false);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract. Child
            // views are looked up by id on every bind rather than cached.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AvailableOrderAd ad = mAds.get(position);
            View row = holder.itemView;
            // The image is loaded on every bind, so a recycled row gets this ad's picture.
            ImageLoaderUtils.INSTANCE.loadImage(getContext(), ad.getImageUrl(), (ImageView) row.findViewById(R.id.ad_image), false, null, null, null, null);
            ((TextView) row.findViewById(R.id.ad_title)).setText(ad.getTitle());
            ((TextView) row.findViewById(R.id.ad_price)).setText(ad.getPrice());
            ((TextView) row.findViewById(R.id.ad_date)).setText(ad.getDate());
            // The listener captures this ad's id and replaces the one left by an earlier bind of
            // the recycled row.
            row.findViewById(R.id.order_courier_button).setOnClickListener(
                    v -> AvailableOrderAdsPresenter.getInstance().openCourierOrderAction(ad.getId()));
        }

        @Override
        public int getItemCount() {
            return mAds.size();
        }
    };

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return mAdapter;
    }

    @Override
    protected void start(boolean firstStart) {
        AvailableOrderAdsPresenter.getInstance().attachView(this);
        // A first start loads the first page. After a recreation the presenter is asked to resume
        // instead of reloading.
        if (firstStart) {
            AvailableOrderAdsPresenter.getInstance().loadInitialAvailableOrderAs();
        } else {
            AvailableOrderAdsPresenter.getInstance().resumeData();
        }
    }

    @Override
    protected void stop() {
        AvailableOrderAdsPresenter.getInstance().detachView();
    }

    @Override
    protected void loadMore() {
        AvailableOrderAdsPresenter.getInstance().loadMoreAvailableOrderAds();
    }

    @Override
    public void showAvailableOrderList(ArrayList<AvailableOrderAd> availableOrderAds) {
        // The presenter may hand over its own cache, so it is copied before the rows are cleared.
        ArrayList<AvailableOrderAd> ads = new ArrayList<>(availableOrderAds);
        mAds.clear();
        mAds.addAll(ads);
        mAdapter.notifyDataSetChanged();
        showList(!mAds.isEmpty());
    }

    @Override
    public void showLoadMoreAvailableOrderList(ArrayList<AvailableOrderAd> availableOrderAds) {
        // A page is appended as given, with no check for duplicates, so an ad sent in two pages
        // shows twice.
        mAds.addAll(availableOrderAds);
        mAdapter.notifyDataSetChanged();
        showList(!mAds.isEmpty());
    }

    @Override
    public void showEmpty() {
        // A page with no items after the first keeps the rows already shown.
        showList(!mAds.isEmpty());
    }

    @Override
    public void showOpenCourierOrderAction(int availableOrderAdId) {
        Intent intent = new Intent(getActivity(), CreateCourierOrderActivity.class);
        // The ad id travels as an int extra under "ad_id".
        intent.putExtra("ad_id", availableOrderAdId);
        startActivity(intent);
    }
}
