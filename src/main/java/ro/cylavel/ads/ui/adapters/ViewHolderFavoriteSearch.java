/*
 * Holder whose row is a FavoriteSearchSelectView, kept in a public field so the adapter can bind
 * it without casting itemView.
 */
package ro.cylavel.ads.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import ro.cylavel.favorite.ui.view.FavoriteSearchSelectView;

public class ViewHolderFavoriteSearch extends RecyclerView.ViewHolder {

    public FavoriteSearchSelectView favoriteSearchSelectView;

    public ViewHolderFavoriteSearch(FavoriteSearchSelectView itemView) {
        super(itemView);
        favoriteSearchSelectView = itemView;
    }
}
