/*
 * Gives AdViewHolder a GridAdItemView, the one view type its constructor accepts, as its item
 * view.
 */
package ro.cylavel.ads.ui.adapters;

import ro.cylavel.ads.ui.views.GridAdItemView;

public class GridAdViewHolder extends AdViewHolder {

    public GridAdViewHolder(GridAdItemView itemView) {
        super(itemView);
    }
}
