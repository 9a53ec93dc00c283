/*
 * Binds saved ads to favorite_ad_item rows: title, price, location, an optional note and a
 * thumbnail. The adapter keeps its own copy of the list, which setAll replaces and addAll extends.
 * refreshFavItem rebinds the rows of one ad id. Every tap goes to the single listener passed in,
 * which reads the Ad from the clicked view's tag.
 */
package ro.cylavel.ads.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.utilities.network.ImageLoaderUtils;

/**
 * Rows of the saved ads list. The row, its call, note and favourite buttons carry the Ad as their
 * tag and report to the one click listener, which tells them apart by view id.
 */
public class FavoriteAdsAdapter extends RecyclerView.Adapter<FavoriteAdsAdapter.FavoriteAdViewHolder> {

    /**
     * Filled by copying, so later changes to the caller's list reach the adapter only through
     * setAll or addAll.
     */
    private final ArrayList<Ad> mAds = new ArrayList<>();
    private final View.OnClickListener mOnClickListener;

    public FavoriteAdsAdapter(ArrayList<Ad> ads, View.OnClickListener onClickListener) {
        mAds.addAll(ads);
        mOnClickListener = onClickListener;
    }

    @Override
    public FavoriteAdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_ad_item, parent, false);
        return new FavoriteAdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteAdViewHolder holder, int position) {
        Ad ad = mAds.get(position);
        holder.title.setText(ad.getTitle());
        holder.price.setText(ad.getPriceCombined());
        holder.location.setText(ad.getLocation());
        // A null or empty note hides the note view and also clears its text, so a recycled row
        // doesn't keep an older ad's note.
        boolean hasObservation = ad.getObservation() != null && !ad.getObservation().isEmpty();
        holder.observation.setText(hasObservation ? ad.getObservation() : "");
        holder.observation.setVisibility(hasObservation ? View.VISIBLE : View.GONE);
        // Loads the ad's first image into the thumbnail, sized by resizeFavoriteAdItemView.
        ImageLoaderUtils.INSTANCE.loadImage(holder.itemView.getContext(), ad.getFirstImage(), holder.thumb,
                ImageLoaderUtils.INSTANCE.resizeFavoriteAdItemView(), null, null, R.drawable.ic_cube_outline_primary_36dp, null);
        // The heart follows isFav. After a toggle, the caller updates the ad and calls
        // refreshFavItem to redraw the row.
        holder.removeFav.setImageResource(ad.isFav() ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite);
        // Only an ad whose user has a phone number can be called.
        boolean hasPhone = ad.getUser() != null && ad.getUser().getPhone() != null && !ad.getUser().getPhone().isEmpty();
        holder.callButton.setVisibility(hasPhone ? View.VISIBLE : View.GONE);

        // Tags and listeners are set on every bind because recycled rows must point at the ad now
        // shown. The listener tells these four views apart by id.
        for (View view : new View[]{holder.itemView, holder.callButton, holder.observationButton, holder.removeFav}) {
            view.setTag(ad);
            view.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mAds.size();
    }

    public void setAll(ArrayList<Ad> ads) {
        mAds.clear();
        mAds.addAll(ads);
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<Ad> ads) {
        int start = mAds.size();
        mAds.addAll(ads);
        // Only the new range is announced. For example, 3 rows plus 2 new ads announce an
        // insertion at positions 3 and 4.
        notifyItemRangeInserted(start, ads.size());
    }

    /**
     * Redraws the rows of the ad, whose favourite state has changed.
     */
    public void refreshFavItem(String adId) {
        // Every row whose id matches is redrawn, not just the first. No match changes nothing.
        for (int i = 0; i < mAds.size(); i++) {
            if (mAds.get(i).getId().equals(adId)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Finds the row's views once per holder, so binding doesn't search the view tree again.
     */
    static class FavoriteAdViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;
        final TextView price;
        final TextView location;
        final TextView observation;
        final View callButton;
        final View observationButton;
        final ImageView removeFav;

        FavoriteAdViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
            location = itemView.findViewById(R.id.location);
            observation = itemView.findViewById(R.id.observation);
            callButton = itemView.findViewById(R.id.call_button);
            observationButton = itemView.findViewById(R.id.observation_button);
            removeFav = itemView.findViewById(R.id.removeFav);
        }
    }
}
