/*
 * Immutable search suggestion that SearchActivity builds from each "data" entry of the suggestion
 * response and shows through its suggestions adapter. Choosing one runs a search with its query
 * and its filter list.
 */
package ro.cylavel.search.data.models;

import java.util.ArrayList;

/**
 * A search suggestion: its title (HTML, with the typed part marked), the query text it searches
 * for and the filters it sets.
 */
public class SearchValue {
    private final String mTitle;
    private final String mQuery;
    private final ArrayList<SearchParam> mParams;

    public SearchValue(String title, String query, ArrayList<SearchParam> params) {
        mTitle = title;
        mQuery = query;
        mParams = params;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getQuery() {
        return mQuery;
    }

    /**
     * Returns the list object held here, not a copy; SearchActivity passes it to
     * AdsListUtilities.setParamsFromSmartSearch when the suggestion is chosen.
     */
    public ArrayList<SearchParam> getParams() {
        return mParams;
    }

    /**
     * Shown by the list when the adapter is used without the HTML rendering.
     */
    @Override
    public String toString() {
        return mQuery;
    }
}
