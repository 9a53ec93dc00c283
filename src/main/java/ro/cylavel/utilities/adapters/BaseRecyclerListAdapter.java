package ro.cylavel.utilities.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.fields.data.models.Value;
import ro.cylavel.utilities.data.model.Item;
import ro.cylavel.utilities.interfaces.OnItemTouchListener;

/**
 * Every dataset entry is cast to Item in most methods, so the list must hold only Item objects
 * despite the raw type.
 */
public abstract class BaseRecyclerListAdapter extends RecyclerView.Adapter {
  /**
   * The list is held by reference, not copied; clear and setAll change the caller's list too.
   */
  protected ArrayList mDataset;
  protected OnItemTouchListener mOnItemTouchListener;
  protected boolean mCategoryAllFrom = true;
  protected boolean mDefaultSelect = false;

  /**
   * Constructor
   *
   * @param myDataset The data to be added to the adapter.
   */
  public BaseRecyclerListAdapter(ArrayList myDataset, OnItemTouchListener onItemTouchListener) {
    this.mDataset = myDataset;
    this.mOnItemTouchListener = onItemTouchListener;
    this.mDefaultSelect = false;
  }

  /**
   * Constructor
   *
   * @param myDataset The data to be added to the adapter.
   */
  public BaseRecyclerListAdapter(ArrayList myDataset, OnItemTouchListener onItemTouchListener, boolean defaultSelect) {
    this.mDataset = myDataset;
    this.mOnItemTouchListener = onItemTouchListener;
    this.mDefaultSelect = defaultSelect;
  }

  /**
   * Set boolean for All from item category
   *
   * @param value true to prefix the first category item with "All from"
   */
  public void setCategoryAllFrom(boolean value) {
    mCategoryAllFrom = value;
  }

  /**
   * Clear the entire adapter.
   */
  public void clear() {
    mDataset.clear();
    notifyDataSetChanged();
  }

  /**
   * Changes the dataset.
   * It is used to dynamically change the adapter data.
   */
  public void setAll(ArrayList myDataset) {
    if (myDataset == null) {
      myDataset = new ArrayList();
    }
    // The source is copied before clearing, so passing the adapter's own dataset here keeps its items.
    ArrayList source = new ArrayList(myDataset);
    mDataset.clear();
    mDataset.addAll(source);
    notifyDataSetChanged();
  }

  /**
   * Toggle the specified position, a "SELECT_ALL" list item is mandatory to be in the list.
   * If it is set on "SELECT_ALL" and it is clicked while it is not selected :
   * the method unselects all the items but the "SELECT_ALL" one,
   * If it is set on "SELECT_ALL" and is selected and then another item on a different position is selected,
   * the "SELECT_ALL" item will be unselected.
   *
   * @param position the item on the position specified will be selected/unselected
   */
  public void toggle(int position) {
    Item item = (Item) mDataset.get(position);
    item.setSelected(!item.isSelected());
    notifyItemChanged(position);

    // An item with value "-1" acts as "select all"; selecting it clears every row after index 0.
    if (item.getValue().equals("-1") && item.isSelected()) {
      unsetAll();
    } else {
      /**
       * If it is set on "SELECT_ALL" and is selected and then another item on a different position is selected
       */
      if (item.isSelected()) {
        Item allItem = null;
        /*
         * Parse through all items in order to find the "SELECT_ALL" item.
         */
        int i;
        // If no "-1" item exists, i ends equal to size and allItem stays null, so no row is
        // notified.
        for (i = 0; i < mDataset.size(); i++) {
          /*
           * The first item of the adapter has always the id (value) = "-1"
           */
          if (((Item) mDataset.get(i)).getValue().equals("-1")) {
            allItem = (Item) mDataset.get(i);
            break;
          }
        }

        if (allItem != null && allItem.isSelected()) {
          allItem.setSelected(false);
          notifyItemChanged(i);
        }
      }
    }
  }

  /**
   * Unselect all the other items except the "SELECT_ALL" item
   */
  public void unsetAll() {
    // Index 0 is skipped on the assumption that the "-1" item sits first in the list.
    for (int i = 0; i < mDataset.size(); i++) {
      if (i > 0) {
        ((Item) mDataset.get(i)).setSelected(false);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Get all the ids corresponding to the selected Items
   *
   * @return all the ids from items selected
   */
  public Value getSelectedIds() {
    String selectedValues = "";
    String selectedLabels = "";

    for (int i = 0; i < mDataset.size(); i++) {
      Item item = (Item) mDataset.get(i);
      if (item.isSelected()) {
        // Values and labels are each built with a leading separator, which is then removed once.
        // Example: selected values 3 and 7 give ",3,7", then "3,7".
        selectedValues += "," + item.getValue();
        selectedLabels += ", " + item.getLabel();
      }
    }

    // Both strings gain a separator together, so checking the values string alone is enough for
    // the labels too.
    if (selectedValues.startsWith(",")) {
      selectedValues = selectedValues.replaceFirst(",", "");
      selectedLabels = selectedLabels.replaceFirst(", ", "");
    }

    return new Value(selectedValues, selectedLabels);
  }

  /**
   * Get selected items count
   *
   * @return the number of selected items
   */
  public int getSelectedCount() {
    // This is the only method that tolerates a null dataset and skips entries that are not Item.
    if (mDataset == null) {
      return 0;
    }
    int selectedCount = 0;
    for (int i = 0; i < mDataset.size(); i++) {
      if (mDataset.get(i) instanceof Item && ((Item) mDataset.get(i)).isSelected()) {
        selectedCount++;
      }
    }
    return selectedCount;
  }

  /**
   * Select || Deselect item by position
   *
   * @param item  the position of the item
   * @param state the new selection state
   */
  private void setSelectionForItem(int item, boolean state) {
    ((Item) mDataset.get(item)).setSelected(state);
    notifyItemChanged(item);
  }

  /**
   * Applies the selection option by name (from a string separated by ", ") and applies it
   * at every item that it is contained in the search string received.
   *
   * @param searchNames the labels to select, separated by ", "
   */
  public void selectAllItemsWithName(String searchNames) {
    // A null or empty name string leaves the current selection unchanged instead of clearing it.
    if (searchNames != null && !searchNames.isEmpty()) {
      // Labels that themselves contain ", " are split apart and can never match.
      String searchTags[] = searchNames.split(", ");
      for (int i = 0; i < mDataset.size(); i++) {
        boolean search = false;
        for (String tag : searchTags) {
          if (tag.equals(((Item) mDataset.get(i)).getLabel())) {
            setSelectionForItem(i, true);
            search = true;
          }
        }
        if (!search) {
          setSelectionForItem(i, false);
        }
      }
    }
  }

  /**
   * @return the dataset of the adapter class
   */
  public ArrayList getDataset() {
    return mDataset;
  }

  /**
   * @param position The index of the object.
   * @return The object designated by the index.
   */
  public Object getItem(int position) {
    return mDataset.get(position);
  }

  @Override
  public int getItemCount() {
    return mDataset.size();
  }
}
