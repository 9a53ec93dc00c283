/*
 * Adapter for a searchable list of StringInputValue rows, each drawn by SelectTextItemView from
 * its label and selected flag. setSearchList swaps the contents, and getSelectedValue returns the
 * first flagged item or null. A row click toggles that item and unsets any other flagged item, so
 * the list acts as a single choice that can also be left empty.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.utilities.inputs.data.StringInputValue
import ro.cylavel.utilities.inputs.inputsbottomsheet.SelectTextItemView
import ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.viewholder.SelectTextItemViewHolder

class SearchListAdapter(
    val context: Context?,
    val values: ArrayList<StringInputValue>
) : RecyclerView.Adapter<SelectTextItemViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectTextItemViewHolder {
        val view = SelectTextItemView(context)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        return SelectTextItemViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return values.size
    }

    fun getSelectedValue(): StringInputValue? {
        for (value in values) {
            if (value.selected) {
                return value
            }
        }
        return null
    }

    fun setSearchList(foundedValues: ArrayList<StringInputValue>) {
        // Clears and refills the same list object passed to the constructor, so the caller holding
        // that reference sees the new contents too.
        values.clear()
        values.addAll(foundedValues)
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SelectTextItemViewHolder, position: Int) {
        holder.view.setContent(
            values[position].label,
            values[position].selected
        )
        // The click handler keeps the position from bind time, then walks the list, flipping that
        // item and unsetting every other selected one while redrawing each changed row. For
        // example, clicking row 2 while row 0 is selected sets row 0 to false and flips row 2 to
        // true.
        holder.view.setOnClickListener {
            var pos = 0
            values.forEach {
                if (pos == position) {
                    values[position].selected = !values[position].selected
                    notifyItemChanged(pos)
                } else if (it.selected) {
                    it.selected = false
                    notifyItemChanged(pos)
                }
                pos++
            }
            notifyItemChanged(position)
        }
    }
}
