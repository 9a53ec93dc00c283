/*
 * Builds one checkable row per value of a group and keeps the rows and the group's isSelected
 * flags in step. Rows are added in item order, so row i shows item i; refreshChecks and
 * showSpecificChildrenView rely on that index match.
 */
package ro.cylavel.categories.ui.views

import android.content.Context
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import ro.cylavel.R
import ro.cylavel.categories.data.model.ChildSuggestedCategory
import ro.cylavel.categories.data.model.ChildSuggestedCategoryGroup

/**
 * A group of a suggested category: its title and one row per value. A tap picks the value as the
 * only one of the group (a second tap drops it) and tells the listener.
 */
class SuggestedCategoryGroupView(context: Context) : LinearLayout(context) {

    interface UpdateSuggestedCategoriesGroupsListener {
        fun onItemSelect(groupTag: String?, childSuggestedCategory: ChildSuggestedCategory?)
    }

    private val title: TextView
    private val itemsWrapper: LinearLayout
    private var group: ChildSuggestedCategoryGroup? = null
    private var listener: UpdateSuggestedCategoriesGroupsListener? = null

    init {
        View.inflate(context, R.layout.suggested_category_group_view, this)
        orientation = VERTICAL
        title = findViewById(R.id.title)
        itemsWrapper = findViewById(R.id.items)
    }

    fun setContent(group: ChildSuggestedCategoryGroup) {
        this.group = group
        title.text = group.textLabel
        // Clears rows from an earlier group, so setContent can be called again on the same view.
        itemsWrapper.removeAllViews()
        for (child in group.items) {
            // The row layout's root must be a CheckedTextView, or this cast throws.
            val itemView = View.inflate(context, R.layout.suggested_category_group_item, null) as CheckedTextView
            itemView.text = child.textValue
            itemView.isChecked = child.isSelected
            itemView.setOnClickListener {
                // Read before the group is cleared: tapping the picked item A gives false and
                // leaves none picked, tapping B gives true and leaves only B.
                val selected = !child.isSelected
                group.deselectAllChildren()
                child.isSelected = selected
                refreshChecks()
                // Sent for picks and drops alike, so the listener has to read child.isSelected to
                // tell which.
                listener?.onItemSelect(group.tag, child)
            }
            itemsWrapper.addView(itemView)
        }
    }

    fun setUpdateSuggestedCategoriesGroupListener(listener: UpdateSuggestedCategoriesGroupsListener) {
        this.listener = listener
    }

    fun showSpecificChildrenView(visibility: Int, index: Int) {
        // An index past the last row is ignored; a hidden row keeps its selection.
        itemsWrapper.getChildAt(index)?.visibility = visibility
    }

    fun deselectAllChildren() {
        group?.deselectAllChildren()
        refreshChecks()
    }

    private fun refreshChecks() {
        val items = group?.items ?: return
        for (i in items.indices) {
            (itemsWrapper.getChildAt(i) as? CheckedTextView)?.isChecked = items[i].isSelected
        }
    }
}
