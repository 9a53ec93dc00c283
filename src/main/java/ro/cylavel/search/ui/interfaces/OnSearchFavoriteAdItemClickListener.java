/*
 * Callback for a tapped ad cell that also reports whether it was the summary cell.
 */
package ro.cylavel.search.ui.interfaces;

import ro.cylavel.ads.data.model.Ad;

public interface OnSearchFavoriteAdItemClickListener {
    /**
     * isSummaryCell is true for the cell that shows the count of the remaining ads.
     */
    void onItemClick(Ad ad, boolean isSummaryCell);
}
