/*
 * Base holder for ad rows whose view is an AdItemView. The constructor accepts only that type, so
 * the cast in getView never fails.
 */
package ro.cylavel.ads.ui.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ro.cylavel.ads.ui.views.AdItemView;

/**
 * Holder of an ad row, whatever its view type (list, grid or gallery).
 */
public abstract class AdViewHolder extends RecyclerView.ViewHolder {

    public AdViewHolder(@NonNull AdItemView itemView) {
        super(itemView);
    }

    public AdItemView getView() {
        return (AdItemView) itemView;
    }
}
