/*
 * Holder for a banner row. Taps on the whole row go to the list's OnItemTouchListener, with the
 * position looked up at tap time.
 */
package ro.cylavel.ads.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ro.cylavel.utilities.interfaces.OnItemTouchListener;

/**
 * Holder of a plain row (an AdMob banner) that reports its clicks to the list listener.
 */
public class ViewHolderAdItem extends RecyclerView.ViewHolder {

    public ViewHolderAdItem(View itemView, OnItemTouchListener onItemTouchListener) {
        super(itemView);
        // Without a listener, the row gets no click handler.
        if (onItemTouchListener != null) {
            itemView.setOnClickListener(v -> onItemTouchListener.onItemClick(v, getAbsoluteAdapterPosition()));
        }
    }
}
