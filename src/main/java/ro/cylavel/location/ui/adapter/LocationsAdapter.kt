/*
 * Shows locations in a RecyclerView and reports a tapped row to the listener. The caller replaces
 * the whole list through setLocations.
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
 * Rows of counties (with an arrow, they open their cities) or cities.
 */
class LocationsAdapter(private val context: Context, private val listener: OnLocationClickListener) :
    RecyclerView.Adapter<LocationsAdapter.LocationViewHolder>() {

    interface OnLocationClickListener {
        fun onClick(location: Location)
    }

    /**
     * The adapter's own copy, so later changes to the caller's list do not show until setLocations
     * is called again.
     */
    private val locations = ArrayList<Location>()

    fun setLocations(locations: ArrayList<Location>?) {
        // A null list clears all rows, and notifyDataSetChanged rebinds every visible row.
        this.locations.clear()
        locations?.let { this.locations.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LocationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_location, parent, false))

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        val location = locations[position]
        holder.title.text = location.label
        // GONE rather than INVISIBLE, so rows without an arrow do not keep its space.
        holder.arrow.visibility = if (location.showArrow) View.VISIBLE else View.GONE
        // Set on every bind and capturing this row's location, so a recycled view reports the item
        // it now shows.
        holder.itemView.setOnClickListener { listener.onClick(location) }
    }

    override fun getItemCount() = locations.size

    class LocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.location_title)
        val arrow: ImageView = view.findViewById(R.id.location_arrow)
    }
}
