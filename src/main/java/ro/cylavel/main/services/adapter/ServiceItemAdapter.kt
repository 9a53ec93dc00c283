/*
 * Lists remote services as rows with a title, description and image, and reports a tap as the
 * tapped ServiceRemote. Submitted lists are diffed through ServiceRemoteDiff. Each holder looks up
 * its views when it binds an item.
 */
package ro.cylavel.main.services.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.R
import ro.cylavel.main.services.data.ServiceRemote
import ro.cylavel.utilities.network.ImageLoaderUtils

class ServiceItemAdapter(private val itemClick: ServiceItemClick) :
    ListAdapter<ServiceRemote, ServiceItemAdapter.ServiceItemViewHolder>(ServiceRemoteDiff()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_service_item, parent, false)
        return ServiceItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ServiceItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, itemClick)
    }

    class ServiceItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(serviceRemote: ServiceRemote, itemClick: ServiceItemClick) {
            // Views are looked up on every bind rather than cached in the holder.
            val tvName = itemView.findViewById<TextView>(R.id.tvServiceName)
            val tvDescription = itemView.findViewById<TextView>(R.id.tvServiceDescription)
            val imgService = itemView.findViewById<ImageView>(R.id.imgService)
            tvName.text = serviceRemote.title
            tvDescription.text = serviceRemote.description
            ImageLoaderUtils.loadImage(itemView.context, serviceRemote.image,
                    imgService, false, null, null, R.drawable.ic_logo_promo_32dp)
            // The listener is replaced on each bind, so a reused row reports the item it currently
            // shows.
            itemView.setOnClickListener {
                itemClick.onClick(serviceRemote)
            }
        }
    }

    class ServiceRemoteDiff : DiffUtil.ItemCallback<ServiceRemote>() {
        override fun areItemsTheSame(oldItem: ServiceRemote, newItem: ServiceRemote): Boolean {
            // The name serves as the item's key when old and new lists are matched.
            return oldItem.name == newItem.name
        }

        override fun areContentsTheSame(oldItem: ServiceRemote, newItem: ServiceRemote): Boolean {
            return oldItem.name == newItem.name
        }
    }

    interface ServiceItemClick {
        fun onClick(serviceRemote: ServiceRemote)
    }
}
