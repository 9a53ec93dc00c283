/*
 * Base for RecyclerView adapters over a list of mixed rows. Ads and other objects share one list,
 * and every add or clear notifies the RecyclerView. getItem returns only Ad rows, so subclasses
 * bind non-Ad rows some other way.
 */
package ro.cylavel.utilities.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.utilities.interfaces.OnItemTouchListener;

/**
 * Adapter over a mixed list of rows (ads and marker rows). The list passed in is used as is, not
 * copied; mLayoutId names the row layout the subclass builds ad rows from.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected ArrayList<Object> mAllItems;
    protected int mLayoutId;
    protected OnItemTouchListener mOnItemTouchListener;

    public BaseListAdapter(Context context, ArrayList<Object> allItems, int layoutId, OnItemTouchListener onItemTouchListener) {
        mContext = context;
        mAllItems = allItems;
        mLayoutId = layoutId;
        mOnItemTouchListener = onItemTouchListener;
    }

    protected void addElement(Object item) {
        mAllItems.add(item);
        // The new row is always last, so its position is size minus one.
        notifyItemInserted(mAllItems.size() - 1);
    }

    protected void addElements(ArrayList<Ad> ads) {
        // Sends one insertion notification per ad, in order.
        for (Ad ad : ads) {
            addElement(ad);
        }
    }

    /**
     * Replaces the rows with the given ads.
     */
    public void setAll(ArrayList<Ad> ads) {
        // The clear triggers a full refresh, and each ad after it is then reported as a single
        // insertion.
        clear();
        addElements(ads);
    }

    public void clear() {
        mAllItems.clear();
        notifyDataSetChanged();
    }

    public void addItem(Object item) {
        addElement(item);
    }

    public void addAll(ArrayList<Ad> ads) {
        addElements(ads);
    }

    /**
     * The ad at the position, or null when that row is not an ad.
     */
    public Ad getItem(int position) {
        // Positions outside the list throw from ArrayList.get.
        Object item = mAllItems.get(position);
        return item instanceof Ad ? (Ad) item : null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mAllItems == null ? 0 : mAllItems.size();
    }
}
