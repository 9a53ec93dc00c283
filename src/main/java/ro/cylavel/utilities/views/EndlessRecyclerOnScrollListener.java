/*
 * Subclasses implement loadMore and pass the list's own layout manager. mLoading means a page is
 * awaited; when the count grows past mPreviousTotal the wait ends and the new count is remembered.
 */
package ro.cylavel.utilities.views;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls loadMore once when a downward scroll brings the end of the list within a few rows, then
 * waits until the list has grown (or the loading status is reset) before calling it again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final RecyclerView.LayoutManager mLayoutManager;
    private int mPreviousTotal = 0;
    /**
     * Starts true with a total of 0, so the first downward scroll over a non-empty list records
     * its count and may load in the same pass.
     */
    private boolean mLoading = true;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward scrolls and purely horizontal ones never load.
        if (dy <= 0 || mLayoutManager == null) {
            return;
        }
        int totalItemCount = mLayoutManager.getItemCount();
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        // E.g. with 20 items and the last visible at 15, 15 + 5 >= 20 loads; at 14 it waits.
        if (!mLoading && getLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            loadMore();
        }
    }

    private int getLastVisibleItemPosition() {
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int last = 0;
            for (int position : ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        // Any manager other than a staggered one must be a LinearLayoutManager or a subclass of
        // it, or this cast throws.
        return ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
    }

    /**
     * Starts counting again from a list of previousTotal rows.
     */
    public void reset(int previousTotal, boolean loading) {
        mPreviousTotal = previousTotal;
        mLoading = loading;
    }

    public void resetLoadingStatus(boolean loading) {
        mLoading = loading;
    }

    public abstract void loadMore();
}
