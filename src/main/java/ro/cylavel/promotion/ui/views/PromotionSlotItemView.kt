/*
 * Shows one promotion slot as a row: an ad card plus transfer and stop buttons. The init block
 * inflates the layout into this view and caches the three child views before any constructor body
 * runs. Because of that, setContent can be called on any constructed instance. setContent passes
 * the slot's ad to the card and attaches the caller's click listeners.
 */
package ro.cylavel.promotion.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import ro.cylavel.R
import ro.cylavel.promotion.data.models.PromotionSlot

class PromotionSlotItemView : LinearLayout {
    private val slotAdCard : SlotAdCardView
    private val transferPromotionBtn : Button
    private val stopPromotionBtn : Button

    init {
        LinearLayout.inflate(context, R.layout.layout_promotion_slot_item_view, this)
        slotAdCard = findViewById(R.id.slot_ad_card)
        transferPromotionBtn = findViewById(R.id.transfer_promotion)
        stopPromotionBtn = findViewById(R.id.stop_promotion)
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Each call replaces the listeners set before, so rebinding the same view does not stack
     * handlers. The card is filled with its default arguments, so its check box stays hidden and
     * unchecked.
     */
    fun setContent(promotionSlot : PromotionSlot,
                   onTransferPromotionClickListener : OnClickListener,
                   onStopPromotionClickListener : OnClickListener) {
        slotAdCard.setContent(promotionSlot.slotAd)
        transferPromotionBtn.setOnClickListener(onTransferPromotionClickListener)
        stopPromotionBtn.setOnClickListener(onStopPromotionClickListener)
    }

    /**
     * Callback contract that carries a promotion id and an ad id for each of the two button
     * actions.
     */
    interface OnActionButtonsClickListeners {
        fun onTransferPromotionListener(promotionId : String, adId : String)
        fun onStopPromotionListener(promotionId : String, adId : String)
    }
}
