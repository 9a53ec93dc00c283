/*
 * Subclasses call initRecyclerView from their view setup, supply the empty-state text and the
 * state key, and call setNoContentMessage after each load to switch between the list and the empty
 * view. The subclass sets mAdapter, normally in initAdapter; until then the screen counts as
 * empty.
 */
package ro.cylavel.utilities.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ro.cylavel.R;
import ro.cylavel.utilities.views.CustomNoContentMessageView;

/**
 * A pull-to-refresh list screen. initRecyclerView binds the shared list views (ids itemsRecyclerView,
 * swipeRefreshLayout, no_content_wrapper and the optional parent_item* row), then lets the subclass
 * style the list and build its adapter. The scroll position survives recreation under the key
 * getBundleRecyclerLayout() gives.
 */
public abstract class BaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected RecyclerView.Adapter mAdapter;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LinearLayoutManager mLayoutManager;
    protected View mLoadingProgressBarWrapper;
    protected CustomNoContentMessageView mNoContentMessageView;

    protected View parentItemWrapper;
    protected View parentItem;
    protected TextView parentItemText;
    protected ImageView parentItemIcon;

    public abstract String getNoContentMessage();

    public abstract String getBundleRecyclerLayout();

    public void setRecyclerViewStyle() {
    }

    public void initAdapter(Bundle savedInstanceState) {
    }

    public void initRecyclerViewCustom() {
    }

    protected void initRecyclerView(View rootView, Bundle savedInstanceState) {
        // swipeRefreshLayout and itemsRecyclerView must be in the layout, since they are used at
        // once; the parent_item* lookups stay null when a layout lacks that row.
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = rootView.findViewById(R.id.itemsRecyclerView);
        mNoContentMessageView = rootView.findViewById(R.id.no_content_wrapper);

        parentItemWrapper = rootView.findViewById(R.id.parent_item_wrapper);
        parentItem = rootView.findViewById(R.id.parent_item);
        parentItemText = rootView.findViewById(R.id.parent_item_text);
        parentItemIcon = rootView.findViewById(R.id.parent_item_icon);

        // A vertical LinearLayoutManager is installed before the hooks run, so
        // setRecyclerViewStyle and initAdapter can rely on the list already having one.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The hook order is fixed: style first, then the adapter (which receives the saved state),
        // then any custom setup; all three do nothing by default.
        setRecyclerViewStyle();
        initAdapter(savedInstanceState);
        initRecyclerViewCustom();

        // The scroll position is restored only after the adapter exists; a null key turns both
        // saving and restoring off.
        String key = getBundleRecyclerLayout();
        if (savedInstanceState != null && key != null && savedInstanceState.getParcelable(key) != null) {
            mLayoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(key));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        String key = getBundleRecyclerLayout();
        // Skipped when initRecyclerView never ran, which leaves no layout manager, or when the
        // subclass returns a null key.
        if (mLayoutManager != null && key != null) {
            outState.putParcelable(key, mLayoutManager.onSaveInstanceState());
        }
    }

    /**
     * Shows the list when the adapter holds items; otherwise the no-content view, with its
     * progress while isLoading, else with getNoContentMessage().
     */
    protected void setNoContentMessage(boolean isLoading) {
        // A null adapter counts as empty. With 0 items and isLoading true, the list is GONE and
        // the no-content view is VISIBLE with its progress; with 3 items, the list is VISIBLE and
        // the no-content view is GONE.
        boolean hasItems = mAdapter != null && mAdapter.getItemCount() > 0;

        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        }
        if (mNoContentMessageView == null) {
            return;
        }
        if (hasItems) {
            mNoContentMessageView.setVisibility(View.GONE);
            return;
        }
        mNoContentMessageView.setVisibility(View.VISIBLE);
        if (isLoading) {
            mNoContentMessageView.showLoading();
        } else {
            mNoContentMessageView.setMessage(getNoContentMessage());
            mNoContentMessageView.showMessage();
        }
    }
}
