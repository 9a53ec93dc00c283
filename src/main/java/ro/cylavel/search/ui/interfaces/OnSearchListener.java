/*
 * Callback pair: one method receives a query string, the other resets the search.
 */
package ro.cylavel.search.ui.interfaces;

public interface OnSearchListener {
    void onSearch(String query);

    void resetSearch();
}
