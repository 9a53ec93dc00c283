/*
 * Shows Value items as MultiSelectItemView chips that wrap their content, with 8dp end and bottom
 * margins and centred within their flexbox line. Tapping a chip sends its Value to the optional
 * OnValueClickListener and then rebinds that row so the view can show any change. items is public
 * and mutable. setValues replaces the list and refreshes it. cleanup clears the items and drops
 * the listener without notifying observers.
 */
package ro.cylavel.utilities.inputs.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager

import java.util.ArrayList

import ro.cylavel.fields.data.models.Value
import ro.cylavel.utilities.Utils
import ro.cylavel.utilities.inputs.interfaces.OnValueClickListener
import ro.cylavel.utilities.inputs.views.MultiSelectItemView

class MultiSelectItemsAdapter(val context: Context) :
    RecyclerView.Adapter<MultiSelectItemsAdapter.MultiSelectItemViewHolder>() {
    val items = ArrayList<Value>()
    private var onValueClickListener: OnValueClickListener? = null

    data class MultiSelectItemViewHolder(val view: MultiSelectItemView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectItemViewHolder {
        /**
         * This local holds the new item view, not a listener; it only shares the field's name.
         */
        val onValueClickListener = MultiSelectItemView(context).apply {
            layoutParams = FlexboxLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // The 8dp margins are turned into pixels by Utils.dpToPx.
                marginEnd = Utils.dpToPx(8f)
                bottomMargin = Utils.dpToPx(8f)
                alignSelf = AlignItems.CENTER
            }
        }

        return MultiSelectItemViewHolder(onValueClickListener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MultiSelectItemViewHolder, position: Int) {
        // The click handler reads adapterPosition when tapped, so a row that has since moved still
        // reports its current item. It then notifies that position to redraw it.
        holder.view.setOnClickListener {
            onValueClickListener?.onValueClick(items[holder.adapterPosition])
            notifyItemChanged(holder.adapterPosition)
        }
        holder.view.setValue(items[holder.adapterPosition])
    }

    fun setValues(values: ArrayList<Value>) {
        this.items.clear()
        this.items.addAll(values)
        notifyDataSetChanged()
    }

    fun setOnValueClickListener(onValueClickListener: OnValueClickListener?) {
        this.onValueClickListener = onValueClickListener
    }

    fun cleanup() {
        items.clear()
        onValueClickListener = null
    }
}
