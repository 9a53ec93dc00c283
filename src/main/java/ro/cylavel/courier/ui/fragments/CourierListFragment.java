/*
 * Base for the courier tabs. onCreateView inflates the shared layout, wires in the subclass
 * adapter and a scroll listener that calls loadMore at the bottom, and then calls start.
 * onDestroyView calls stop before the view goes. The show methods switch between loader, list and
 * empty text, and errors become toasts. Subclasses provide the adapter, the presenter attach and
 * detach, and paging.
 */
package ro.cylavel.courier.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.R;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * A courier tab: a list that asks for the next page when scrolled to its end, an empty text and a
 * loader.
 */
public abstract class CourierListFragment extends BaseFragment {

    protected RecyclerView mList;
    protected TextView mEmpty;
    protected ProgressBar mLoader;

    protected abstract RecyclerView.Adapter<?> createAdapter();

    /** Called once the view exists: attach to the presenter and load or redraw. */
    protected abstract void start(boolean firstStart);

    protected abstract void stop();

    protected abstract void loadMore();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_courier_list, container, false);
        mList = root.findViewById(R.id.courier_list);
        mEmpty = root.findViewById(R.id.courier_list_empty);
        mLoader = root.findViewById(R.id.courier_list_loader);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(createAdapter());
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll (dy > 0) that can go no further down asks for more.
                // onScrolled also fires with dy 0 after layout, and a list too short to scroll
                // never pages this way.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        // savedInstanceState is null only on a first creation, so subclasses load afresh then and
        // resume after a recreation.
        start(savedInstanceState == null);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The subclass detaches from its presenter before the view is torn down.
        stop();
        super.onDestroyView();
    }

    protected void showList(boolean hasItems) {
        // The loader is always hidden here, and exactly one of the list and the empty text is
        // shown.
        mLoader.setVisibility(View.GONE);
        mList.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        mEmpty.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

    public void showLoading() {
        // The list's visibility is left as it is, so rows already shown stay visible while
        // loading.
        mLoader.setVisibility(View.VISIBLE);
        mEmpty.setVisibility(View.GONE);
    }

    public void showEmpty() {
        showList(false);
    }

    public void onRefreshDone() {
        mLoader.setVisibility(View.GONE);
    }

    public void showError(String error) {
        // Nothing is shown for a null text or when the fragment has no context.
        if (getContext() != null && error != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plain messages share the error toast path.
     */
    public void showMessage(String message) {
        showError(message);
    }

    /**
     * The action runs only on Yes. No just dismisses the dialog, and without a context no dialog
     * appears.
     */
    protected void confirmDelete(Runnable onConfirm) {
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.delete_order_question)
                    .setPositiveButton(R.string.yes, (dialog, which) -> onConfirm.run())
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String type) {
    }
}
