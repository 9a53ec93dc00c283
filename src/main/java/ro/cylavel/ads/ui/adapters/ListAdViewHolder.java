/*
 * Gives AdViewHolder a ListAdItemView, the one view type its constructor accepts, as its item
 * view.
 */
package ro.cylavel.ads.ui.adapters;

import ro.cylavel.ads.ui.views.ListAdItemView;

public class ListAdViewHolder extends AdViewHolder {

    public ListAdViewHolder(ListAdItemView itemView) {
        super(itemView);
    }
}
