/*
 * Holder whose whole row is one TextView, kept as emptyListTextView so the adapter can set the
 * empty-list message.
 */
package ro.cylavel.ads.ui.adapters;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderEmptyAdsList extends RecyclerView.ViewHolder {

    public TextView emptyListTextView;

    public ViewHolderEmptyAdsList(TextView itemView) {
        super(itemView);
        emptyListTextView = itemView;
    }
}
