/*
 * Lists the agency's promotion slots, one PromotionSlotItemView per slot. Each row's two buttons
 * report the slot's id and its ad's id to the listener, one to transfer the promotion and one to
 * stop it.
 */
package ro.cylavel.promotion.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.promotion.data.models.PromotionSlot
import ro.cylavel.promotion.ui.views.PromotionSlotItemView

class SlotsAdapter(private val listener: PromotionSlotItemView.OnActionButtonsClickListeners) :
        RecyclerView.Adapter<SlotsAdapter.SlotViewHolder>() {

    private val slots = ArrayList<PromotionSlot>()

    /**
     * The slots are copied into the adapter's own list and fully redrawn, so each call replaces
     * the previous contents.
     */
    fun setData(slots: ArrayList<PromotionSlot>) {
        this.slots.clear()
        this.slots.addAll(slots)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotViewHolder {
        val view = PromotionSlotItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return SlotViewHolder(view)
    }

    override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
        val slot = slots[position]
        // Both callbacks pass the slot id first and the ad id second, the same order as
        // removePromotion and loadAds take.
        holder.view.setContent(slot,
                { listener.onTransferPromotionListener(slot.id, slot.slotAd.id) },
                { listener.onStopPromotionListener(slot.id, slot.slotAd.id) })
    }

    override fun getItemCount() = slots.size

    class SlotViewHolder(val view: PromotionSlotItemView) : RecyclerView.ViewHolder(view)
}
