/*
 * Pairs a slot's "promotion_id" with the ad shown in that slot.
 */
package ro.cylavel.promotion.data.models

data class PromotionSlot(
        val id: String,
        val slotAd: SlotAd
)
