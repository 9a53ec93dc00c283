/*
 * Adapter over Items that inflates recycler_list_item rows with an icon, a label and a
 * description. The dataset and click listener come from BaseRecyclerListAdapter. Each row hides an
 * empty description and a missing icon instead of leaving a blank space, and a tap reports the row
 * position to the listener.
 */
package ro.cylavel.utilities.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.utilities.data.model.Item;
import ro.cylavel.utilities.interfaces.OnItemTouchListener;

/**
 * Plain clickable list of Items: icon (tinted with the item's colour), label and description.
 */
public class RecyclerListAdapter extends BaseRecyclerListAdapter {

    public RecyclerListAdapter(ArrayList myDataset, OnItemTouchListener onItemTouchListener) {
        super(myDataset, onItemTouchListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_item, parent, false);
        return new ListViewHolder(view, mOnItemTouchListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Item item = (Item) mDataset.get(position);
        ListViewHolder holder = (ListViewHolder) viewHolder;
        holder.mLabel.setText(item.getLabel());

        String description = item.getDescription();
        holder.mDescription.setText(description);
        // Null and empty descriptions both hide the view, so the label takes the row alone.
        holder.mDescription.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);

        Drawable icon = item.getIconRes() != null
                ? ResourcesCompat.getDrawable(holder.itemView.getResources(), item.getIconRes(), null) : null;
        if (icon != null && item.getColorRes() != null) {
            // mutate() gives this row its own drawable state, so the tint does not spread to other
            // users of the same resource. SRC_IN keeps the icon's shape and replaces its colour.
            icon.mutate().setColorFilter(ResourcesCompat.getColor(holder.itemView.getResources(), item.getColorRes(), null), PorterDuff.Mode.SRC_IN);
        }
        holder.mIcon.setImageDrawable(icon);
        // Recycled rows need this line as well, because a row that showed an icon before must be
        // hidden when the new item has none.
        holder.mIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mLabel;
        TextView mDescription;

        public ListViewHolder(View v, final OnItemTouchListener onItemTouchListener) {
            super(v);
            mIcon = v.findViewById(R.id.icon);
            mLabel = v.findViewById(R.id.label);
            mDescription = v.findViewById(R.id.description);
            // getAdapterPosition is read at tap time, so it follows moved rows; it is -1
            // (NO_POSITION) for a row that is being removed.
            v.setOnClickListener(view -> onItemTouchListener.onItemClick(view, getAdapterPosition()));
        }
    }
}
