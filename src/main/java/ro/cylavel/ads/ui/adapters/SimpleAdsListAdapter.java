/*
 * Shows ads as ListAdItemView rows built in code, with one view type for every position. Items are
 * stored as Objects, so all lookups go through getItem, which returns null for anything that isn't
 * an Ad. Taps on a row and on its image both reach the OnItemTouchListener with the holder's
 * current position.
 */
package ro.cylavel.ads.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.ui.views.ListAdItemView;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.interfaces.OnItemTouchListener;

/**
 * A plain list of ads (no sections, banners or filters), each row a ListAdItemView; used for a
 * seller's public ads. The item layout is the one ListAdItemView inflates (classifieds_list_item).
 */
public class SimpleAdsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final ArrayList<Object> mAllItems;
    private final OnItemTouchListener mOnItemTouchListener;

    public SimpleAdsListAdapter(Context context, ArrayList<Object> allItems, int layoutId, OnItemTouchListener onItemTouchListener) {
        mContext = context;
        // A null list is replaced by an empty one. Otherwise the caller's list is kept, not
        // copied, so changes made to it elsewhere need a notify call.
        mAllItems = allItems != null ? allItems : new ArrayList<>();
        mOnItemTouchListener = onItemTouchListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ListAdItemView view = new ListAdItemView(mContext);
        // RecyclerView.LayoutParams make the row fill the list's width and wrap its height, since
        // the view isn't inflated against a parent.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Ad ad = getItem(position);
        // A position that holds something other than an Ad leaves the recycled view as it was.
        if (ad == null) {
            return;
        }
        ListAdItemView view = (ListAdItemView) holder.itemView;
        // The row counts as the user's own only when someone is signed in and the ad's user id
        // equals theirs. An ad with no user never counts.
        boolean isMyAd = UserUtils.isAuthenticated() && ad.getUser() != null
                && ad.getUser().getId().equals(UserUtils.getUserId());
        // The position is read at click time, because rows may have moved since binding.
        view.setOnClickListener(v -> mOnItemTouchListener.onItemClick(v, holder.getAdapterPosition()));
        view.setContent(ad, isMyAd, false, null, v -> mOnItemTouchListener.onItemClick(v, holder.getAdapterPosition()));
        // Share and favourite are always hidden in this list, whatever setContent showed.
        view.setShareIconVisibility(View.GONE);
        view.setFavoriteIconVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mAllItems.size();
    }

    /**
     * The ad at the position, or null for a position that holds no ad.
     */
    public Ad getItem(int position) {
        // Example: with 5 items, positions -1 and 5 return null, as does an index that holds a
        // non-Ad.
        if (position < 0 || position >= mAllItems.size() || !(mAllItems.get(position) instanceof Ad)) {
            return null;
        }
        return (Ad) mAllItems.get(position);
    }

    public void addAll(ArrayList<Ad> ads) {
        // A null or empty list returns early, so no empty insertion is announced.
        if (ads == null || ads.isEmpty()) {
            return;
        }
        int start = mAllItems.size();
        mAllItems.addAll(ads);
        notifyItemRangeInserted(start, ads.size());
    }

    public ArrayList<Ad> getAllAds() {
        // Returns a new list of only the Ad items, in order. Changing it leaves the adapter
        // untouched.
        ArrayList<Ad> ads = new ArrayList<>();
        for (Object item : mAllItems) {
            if (item instanceof Ad) {
                ads.add((Ad) item);
            }
        }
        return ads;
    }
}
