/*
 * Abstract RecyclerView adapter that draws each InputValue in a ValueTextItemView row and tracks
 * one selected index in lastSelectedPos. setItemSelected clamps the position, clears the previous
 * item's flag, sets the new one, redraws both rows and then tells the listener. reset clears every
 * flag and the index. Binding hands the item to its row, which shows the flag in bold.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.utilities.inputs.data.InputValue
import ro.cylavel.utilities.inputs.inputsbottomsheet.ValueTextItemView
import ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.viewholder.ValueTextItemViewHolder

abstract class MiddleStartListAdapter<T : InputValue<*>>(
    val context: Context,
    val values: ArrayList<T>,
    private val onValueSelectListener: OnValueSelectListener<T>?
) : RecyclerView.Adapter<ValueTextItemViewHolder<T>>() {

    interface OnValueSelectListener<U : InputValue<*>> {
        fun onValueSelect(value: U)
    }

    /**
     * -1 means nothing has been selected through setItemSelected since creation or the last reset.
     */
    var lastSelectedPos: Int = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ValueTextItemViewHolder<T> {
        val view = ValueTextItemView<T>(context)
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        return ValueTextItemViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return values.size
    }

    fun setItemSelected(position: Int) {
        var position = position
        // Out-of-range input is clamped, so 7 on a 5-item list becomes 4 and -2 becomes 0; on an
        // empty list the clamp gives -1, and values[-1] throws.
        if (position >= values.size) {
            position = values.size - 1
        } else if (position < 0) {
            position = 0
        }
        // The stored index is clamped as well, because values may have shrunk since it was saved.
        // Its flag is cleared and its row redrawn before the new item is marked.
        if (lastSelectedPos != -1) {
            if (lastSelectedPos < 0) {
                lastSelectedPos = 0
            } else if (lastSelectedPos >= values.size) {
                lastSelectedPos = values.size - 1
            }
            values[lastSelectedPos].selected = false
            notifyItemChanged(lastSelectedPos)
        }
        lastSelectedPos = position
        values[position].selected = true
        notifyItemChanged(position)
        // The listener fires on every call, even when the same position is chosen again.
        this.onValueSelectListener?.onValueSelect(values[position])
    }

    fun reset() {
        for (value in values) {
            value.selected = false
        }
        lastSelectedPos = -1
        notifyDataSetChanged()
    }

    /**
     * Linear search using T's equals, returning -1 when absent; passing that -1 to setItemSelected
     * would select index 0.
     */
    fun getItemSelectedPosByValue(value: T): Int {
        var pos = 0
        for (element in values) {
            if (element == value) {
                return pos
            }
            pos += 1
        }
        return -1
    }

    override fun onBindViewHolder(holder: ValueTextItemViewHolder<T>, position: Int) {
        holder.view.tag = position.toString()
        holder.view.setValue(values[position])
    }
}
