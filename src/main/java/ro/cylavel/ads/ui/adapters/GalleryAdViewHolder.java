/*
 * Gives AdViewHolder a GalleryAdItemView, the one view type its constructor accepts, as its item
 * view.
 */
package ro.cylavel.ads.ui.adapters;

import ro.cylavel.ads.ui.views.GalleryAdItemView;

public class GalleryAdViewHolder extends AdViewHolder {

    public GalleryAdViewHolder(GalleryAdItemView itemView) {
        super(itemView);
    }
}
