/*
 * Inflates its layout once in the constructor. setContent then fills it for one FavoriteSearch and
 * replaces both click listeners, so the same view can be rebound to another search.
 */
package ro.cylavel.utilities.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.cylavel.R;
import ro.cylavel.favorite.data.model.FavoriteSearch;
import ro.cylavel.search.ui.interfaces.OnRemoveSearchListener;
import ro.cylavel.search.ui.interfaces.OnShowSearchListResult;

/**
 * Row of a saved search: its title and total/new ads counts; tapping it opens the search's results,
 * the remove icon deletes it.
 */
public class FavoriteSearchViewItem extends LinearLayout {
    private TextView mTitle;
    private TextView mCount;
    private View mRemove;

    public FavoriteSearchViewItem(Context context) {
        super(context);
        inflate(context, R.layout.favorite_search_view_item, this);
        mTitle = findViewById(R.id.title);
        mCount = findViewById(R.id.count);
        mRemove = findViewById(R.id.remove);
    }

    public void setContent(FavoriteSearch search, OnRemoveSearchListener listener, OnShowSearchListResult resultListener) {
        mTitle.setText(search.getTitle());
        // The format gets the total count first and the new count second, e.g. 12 and then 3.
        mCount.setText(getContext().getString(R.string.saved_search_count, search.getTotalAds(), search.getNewAds()));
        // Both listeners are invoked without a null check, so they must be non-null; remove passes
        // only the id, while a tap on the row passes the whole search.
        mRemove.setOnClickListener(v -> listener.onRemove(search.getSearchId()));
        setOnClickListener(v -> resultListener.showSearchListResult(search));
    }
}
