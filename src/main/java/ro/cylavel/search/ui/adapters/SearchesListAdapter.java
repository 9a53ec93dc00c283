/*
 * Shows saved searches in a RecyclerView, each row a FavoriteSearchViewItem bound with this
 * adapter as its remove listener and with the given show-results listener. The adapter keeps its
 * own list, filled by the constructor and replaced by setSearchesData. A remove request goes to
 * the API, and the list changes only once that call succeeds.
 */
package ro.cylavel.search.ui.adapters;

import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.favorite.data.model.FavoriteSearch;
import ro.cylavel.search.ui.interfaces.OnRemoveSearchListener;
import ro.cylavel.search.ui.interfaces.OnShowSearchListResult;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.views.FavoriteSearchViewItem;

public class SearchesListAdapter extends RecyclerView.Adapter implements OnRemoveSearchListener {

    private ArrayList<FavoriteSearch> mSearches;
    private OnShowSearchListResult mSearchResultListener;

    public SearchesListAdapter(ArrayList<FavoriteSearch> savedSearches, OnShowSearchListResult listener) {
        // mSearches is always null at this point, so a fresh list is made; a null argument leaves
        // it empty.
        if (mSearches == null) {
            mSearches = new ArrayList<>();
        }
        if (savedSearches != null) {
            mSearches.clear();
            mSearches.addAll(savedSearches);
        }
        mSearchResultListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FavoriteSearchViewItem favoriteSearchViewItem = new FavoriteSearchViewItem(parent.getContext());
        return new SearchViewHolder(favoriteSearchViewItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SearchViewHolder) holder).setContent(mSearches.get(position), this, mSearchResultListener);
    }

    @Override
    public int getItemCount() {
        if (mSearches != null) {
            return mSearches.size();
        }
        return 0;
    }

    /**
     * Replaces the rows with the given searches; null keeps the current rows, but the adapter is
     * still told the data changed.
     */
    public void setSearchesData(ArrayList<FavoriteSearch> searches) {
        if (mSearches == null) {
            mSearches = new ArrayList<>();
        }
        if (searches != null) {
            mSearches.clear();
            mSearches.addAll(searches);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onRemove(final int index) {
        // The index argument is used as a search id, not a list position: it is sent to the API as
        // a string and matched against getSearchId below.
        App.mApiInstance.removeFavoriteSearch(String.valueOf(index), new GenericCallback() {
            @Override
            public void success(Object result) {
                // Removes only the first row whose id matches, and resets the app-wide saved
                // search id to -1 if it pointed at the removed search; the refresh runs even when
                // no row matched.
                for (int i = 0; i < mSearches.size(); i++) {
                    if (mSearches.get(i).getSearchId() == index) {
                        mSearches.remove(i);

                        if (App.mSavedSearchId == index) {
                            App.mSavedSearchId = -1;
                        }
                        break;
                    }

                }

                notifyDataSetChanged();
            }

            @Override
            public void failure(Exception e) {
                // On failure the list is left untouched and only a short error toast is shown.
                Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        private FavoriteSearchViewItem mSearchItem;

        public SearchViewHolder(FavoriteSearchViewItem favoriteSearchViewItem) {
            super(favoriteSearchViewItem);
            this.mSearchItem = favoriteSearchViewItem;
        }

        public void setContent(FavoriteSearch search, OnRemoveSearchListener listener, OnShowSearchListResult searchListResultListener) {
            if (mSearchItem != null) {
                mSearchItem.setContent(search, listener, searchListResultListener);
            }
        }
    }
}
