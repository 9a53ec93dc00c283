/*
 * Adapts a list of active filters to a RecyclerView, with one item view per filter, and reports a
 * tap on a row to the listener given at construction. The adapter owns its own list.
 * setActiveFilters replaces that list as a whole and redraws every row.
 */
package ro.cylavel.filters.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import ro.cylavel.filters.data.models.PresentActiveFilter
import ro.cylavel.filters.ui.view.PresentActiveFilterItemView
import ro.cylavel.utilities.listener.OnItemClickListener

class PresentActiveFilterAdapter(
    private val context: Context,
    private val onItemSelectListener: OnItemClickListener<PresentActiveFilter>
) : RecyclerView.Adapter<PresentActiveFilterAdapter.PresentActiveFilterViewHolder>() {

    private val activeFilters: ArrayList<PresentActiveFilter> = arrayListOf()

    class PresentActiveFilterViewHolder(
        view: PresentActiveFilterItemView
    ) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PresentActiveFilterViewHolder {
        val viewHolder = PresentActiveFilterViewHolder(
            PresentActiveFilterItemView(context)
        )
        // Each row sizes to its own content in both directions.
        viewHolder.itemView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        return viewHolder
    }

    override fun getItemCount(): Int {
        return activeFilters.size
    }

    override fun onBindViewHolder(holder: PresentActiveFilterViewHolder, position: Int) {
        // The filter is looked up by adapterPosition when the tap happens, not by the position
        // passed at bind time, so the tap reaches the filter at the row's current place.
        holder.itemView.setOnClickListener {
            onItemSelectListener.onItemClick(activeFilters[holder.adapterPosition])
        }
        (holder.itemView as PresentActiveFilterItemView).setContent(activeFilters[holder.adapterPosition])
    }

    /**
     * Copies the given filters into the adapter's own list. Later changes to the caller's list are
     * not shown until this is called again.
     */
    fun setActiveFilters(filters: ArrayList<PresentActiveFilter>) {
        activeFilters.clear()
        activeFilters.addAll(filters)
        notifyDataSetChanged()
    }

}
