/*
 * Holder for a section header row. The SectionHeaderListView is kept in a field so it can be bound
 * without a cast.
 */
package ro.cylavel.ads.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import ro.cylavel.utilities.views.SectionHeaderListView;

public class ViewHolderHeader extends RecyclerView.ViewHolder {

    public SectionHeaderListView mSectionListView;

    public ViewHolderHeader(SectionHeaderListView itemView) {
        super(itemView);
        mSectionListView = itemView;
    }
}
