/*
 * Shows filter service tabs as a list whose rows change look according to selection state.
 * Submitted lists are diffed by id and state, so only rows whose state changed are bound again.
 * Each bind sets the data-binding variable, styles the row and passes clicks on to the callback
 * along with the tapped view.
 */
package ro.cylavel.main.services.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.R
import ro.cylavel.databinding.AdapterFilterServiceBinding
import ro.cylavel.main.services.data.TabData
import ro.cylavel.main.services.data.TabItemState

class FilterServiceAdapter(private val filterServiceCallback: FilterServiceCallback) :
    ListAdapter<TabData, FilterServiceAdapter.FilterServiceViewHolder>(FilterServiceDiffUtil()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterServiceViewHolder {
        return FilterServiceViewHolder.from(parent)
    }

    override fun onBindViewHolder(holder: FilterServiceViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, filterServiceCallback)
    }

    class FilterServiceViewHolder private constructor(private val dataBinding: AdapterFilterServiceBinding) :
        RecyclerView.ViewHolder(dataBinding.root) {

        /**
         * Holders are reused, so the listener, background and text color are all set again on
         * every bind.
         */
        fun bind(filterService: TabData, callback: FilterServiceCallback) {
            dataBinding.filterService = filterService
            dataBinding.root.setOnClickListener {
                callback.selectService(it, filterService)
            }
            // Every branch sets a background, so a reused row never keeps the previous item's
            // drawable. Selected gives the selected drawable with white text, Selecting gives the
            // selecting drawable with black text, and any other state gives a transparent
            // background with white text.
            val color = when (filterService.state) {
                TabItemState.Selected -> {
                    dataBinding.root.setBackgroundResource(R.drawable.background_adapter_filter_service_item_selected)
                    Color.WHITE
                }
                TabItemState.Selecting -> {
                    dataBinding.root.setBackgroundResource(R.drawable.background_adapter_filter_service_item_selecting)
                    Color.BLACK
                }
                else -> {
                    dataBinding.root.setBackgroundColor(Color.TRANSPARENT)
                    Color.WHITE
                }
            }
            dataBinding.tvFilterService.setTextColor(color)
            // Applies the binding now rather than on the next frame, so the row shows the new item
            // before it is measured and drawn.
            dataBinding.executePendingBindings()
        }

        companion object {

            fun from(parent: ViewGroup): FilterServiceViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                // Inflated without a parent, so layout params set on the root in the layout XML
                // are not applied.
                val binding = AdapterFilterServiceBinding.inflate(inflater)
                return FilterServiceViewHolder(binding)
            }
        }

    }

    class FilterServiceDiffUtil : DiffUtil.ItemCallback<TabData>() {
        override fun areItemsTheSame(oldItem: TabData, newItem: TabData): Boolean {
            // The id marks the same tab across old and new lists.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: TabData, newItem: TabData): Boolean {
            // Contents are compared by id and state, so a changed state with the same id is
            // detected and the item is redrawn.
            return oldItem.id == newItem.id && oldItem.state == newItem.state
        }
    }

    interface FilterServiceCallback {
        /**
         * view is the tapped row, handed over so the receiver can position something against it.
         */
        fun selectService(view: View, filterService: TabData)
    }
}
