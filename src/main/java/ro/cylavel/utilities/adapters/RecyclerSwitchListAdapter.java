/*
 * A list adapter that shows one switch per row. Binding sets the switch's text from the item's
 * label and its checked state from the item's selection. For a category item at the first
 * position, the label is prefixed with the allFrom string resource. A user toggle goes to the
 * touch listener along with the row's adapter position and new checked state. The holder's
 * mBinding flag separates these toggles from changes made during binding.
 */
package ro.cylavel.utilities.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.utilities.data.model.Item;
import ro.cylavel.utilities.interfaces.OnItemTouchListener;

/**
 * Send items 'checked' status to interface
 */
public class RecyclerSwitchListAdapter extends BaseRecyclerListAdapter {
  /**
   * Constructor
   *
   * @param myDataset The data to be added on adapter.
   */
  public RecyclerSwitchListAdapter(ArrayList myDataset, OnItemTouchListener onItemTouchListener) {
    super(myDataset, onItemTouchListener);
  }

  public RecyclerSwitchListAdapter(ArrayList myDataset, OnItemTouchListener onItemTouchListener, boolean defaultSelect) {
    // defaultSelect is only stored by the base in mDefaultSelect; nothing in this adapter reads
    // it.
    super(myDataset, onItemTouchListener, defaultSelect);
  }

  @Override
  public SwitchListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.recycler_switch_list_item, parent, false);
    // Each holder keeps the shared listener and calls it from its switch's change callback.
    return new SwitchListViewHolder(view, mOnItemTouchListener);
  }

  /**
   * In onBindViewHolder() we bind the label and the selection state
   * of each item to its switch.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    Object item = mDataset.get(position);

    // Entries that are not Item are skipped, so their recycled row keeps the text and checked
    // state it already had.
    if (item instanceof Item) {
      Item switchName = (Item) mDataset.get(position);
      String label = switchName.getLabel();

      // The prefix applies only at position 0 while mCategoryAllFrom is true (its default); a
      // category item labelled X there shows the allFrom text, a space, then X.
      if (switchName.getName().equals("category")) {
        label = position == 0 && mCategoryAllFrom
            ? App.getAppContext().getString(R.string.allFrom) + " " + switchName.getLabel()
            : switchName.getLabel();
      }

      SwitchListViewHolder holder = (SwitchListViewHolder) viewHolder;
      holder.mSwitchCompat.setText(label);
      // setChecked fires the change listener, so the holder ignores changes made while binding.
      holder.mBinding = true;
      holder.mSwitchCompat.setChecked(switchName.isSelected());
      holder.mBinding = false;
    }
  }

  public static class SwitchListViewHolder extends RecyclerView.ViewHolder {
    public SwitchCompat mSwitchCompat;
    private boolean mBinding;

    public SwitchListViewHolder(View v, final OnItemTouchListener onItemTouchListener) {
      super(v);
      mSwitchCompat = (SwitchCompat) v.findViewById(R.id.name);

      mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (mBinding) {
            return;
          }
          // The view argument is always null, so listeners must rely on the position and
          // isChecked.
          onItemTouchListener.onItemClick(null, getAdapterPosition(), isChecked);
        }
      });
    }
  }
}
