/*
 * Holder whose row is a PresentActiveFilterListView, kept in a public field so the adapter can
 * bind the active filters without casting itemView.
 */
package ro.cylavel.ads.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import ro.cylavel.filters.ui.view.PresentActiveFilterListView;

public class ViewHolderFiltersList extends RecyclerView.ViewHolder {

    public PresentActiveFilterListView presentActiveFilterListView;

    public ViewHolderFiltersList(PresentActiveFilterListView itemView) {
        super(itemView);
        presentActiveFilterListView = itemView;
    }
}
