/*
 * Shows the history chips and passes both a tap and a tap on the remove icon to the listener.
 * onRemove only notifies the listener; the row stays until removeLocation is called.
 */
package ro.cylavel.location.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.R
import ro.cylavel.location.data.models.Location

/**
 * The horizontal row of recently picked locations; each chip can be picked or removed.
 */
class LocationsHistoryAdapter(private val context: Context, private val listener: OnLocationHistoryClickListener) :
    RecyclerView.Adapter<LocationsHistoryAdapter.HistoryViewHolder>() {

    interface OnLocationHistoryClickListener {
        fun onRemove(location: Location)
        fun onClick(location: Location)
    }

    /**
     * The adapter's own copy of the list; setLocations replaces it and removeLocation edits it.
     */
    private val locations = ArrayList<Location>()

    fun setLocations(locations: ArrayList<Location>?) {
        this.locations.clear()
        locations?.let { this.locations.addAll(it) }
        notifyDataSetChanged()
    }

    fun removeLocation(location: Location?) {
        // Matches by id only and takes the first match. With a null location it matches an entry
        // whose id is null, and when nothing matches it does nothing.
        val index = locations.indexOfFirst { it.id == location?.id }
        if (index >= 0) {
            locations.removeAt(index)
            // notifyItemRemoved updates just this row instead of rebinding the whole list.
            notifyItemRemoved(index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_location_history, parent, false))

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val location = locations[position]
        holder.title.text = location.label
        // Both listeners capture the location rather than the position, so after a removal the
        // remaining rows still report their own items.
        holder.itemView.setOnClickListener { listener.onClick(location) }
        holder.remove.setOnClickListener { listener.onRemove(location) }
    }

    override fun getItemCount() = locations.size

    class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.location_history_title)
        val remove: ImageView = view.findViewById(R.id.location_history_remove)
    }
}
