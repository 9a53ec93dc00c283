/*
 * Lists the agency's candidate ads, with the chosen one shown as checked. Clicking a row only
 * reports that ad's id to the listener. The checked row moves only when setSelectedSlotAd is
 * called, so the owner decides what counts as selected.
 */
package ro.cylavel.promotion.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.promotion.data.models.SlotAd
import ro.cylavel.promotion.ui.views.SlotAdCardView

/**
 * The agency's ads to move a promotion to, each with a check that marks the chosen one.
 */
class AdsSlotsAdapter(private val listener: OnSlotAdSelectListener) :
        RecyclerView.Adapter<AdsSlotsAdapter.SlotAdViewHolder>() {

    interface OnSlotAdSelectListener {
        fun selectSlotAd(adId: String)
    }

    private val slotAds = ArrayList<SlotAd>()
    /**
     * An empty id matches no ad, so no row is checked until setSelectedSlotAd is called.
     */
    private var selectedAdId = ""

    /**
     * The rows are copied into the adapter's own list, so later changes to the caller's list don't
     * affect what is shown.
     */
    fun setSlotAds(slotAds: ArrayList<SlotAd>) {
        this.slotAds.clear()
        this.slotAds.addAll(slotAds)
        notifyDataSetChanged()
    }

    /**
     * The whole list is redrawn because both the previously checked row and the newly checked one
     * have to change.
     */
    fun setSelectedSlotAd(adId: String) {
        selectedAdId = adId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotAdViewHolder {
        val view = SlotAdCardView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return SlotAdViewHolder(view)
    }

    override fun onBindViewHolder(holder: SlotAdViewHolder, position: Int) {
        val slotAd = slotAds[position]
        // The checked state is decided by comparing ids on every bind, so it stays right when rows
        // are recycled.
        holder.view.setContent(slotAd, true, slotAd.id == selectedAdId)
        holder.view.setOnClickListener { listener.selectSlotAd(slotAd.id) }
    }

    override fun getItemCount() = slotAds.size

    class SlotAdViewHolder(val view: SlotAdCardView) : RecyclerView.ViewHolder(view)
}
