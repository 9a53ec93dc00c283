/*
 * Single-method callback taking a FavoriteSearch; SearchActivity implements it to apply that
 * search's filters.
 */
package ro.cylavel.search.ui.interfaces;

import ro.cylavel.favorite.data.model.FavoriteSearch;

/**
 * Told when a saved search is chosen, to show its results.
 */
public interface OnShowSearchListResult {
    void showSearchListResult(FavoriteSearch search);
}
