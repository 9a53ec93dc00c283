/*
 * Renders one promotion bundle as a selectable card with a title, an icon, a price for the
 * currently selected payment type, a list of bullet tips and a "best deal" label. setContent fills
 * the card from a Promotion and a PromoBundle and appends a refresh callback to the caller's
 * shared updateViewsListenersArray. Tapping the card only changes the selection on the promotion
 * and calls promotionUpdateViewsListener.updateViews(). The card is redrawn when whoever holds the
 * array invokes its callback, which re-reads isChecked and the selected payment and passes the
 * selection down to each NewPromoBundleTipItemView child.
 */
package ro.cylavel.promotion.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children

import java.text.DecimalFormat

import ro.cylavel.R
import ro.cylavel.promotion.data.models.PromoBundle
import ro.cylavel.promotion.data.models.Promotion
import ro.cylavel.promotion.data.models.PromotionPackage
import ro.cylavel.promotion.data.models.PromotionPayment
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateViewsListener

class NewPromoBundleItemView : FrameLayout {

    /**
     * Each of these is looked up once from the inflated layout and kept for the life of the view.
     */
    private val mBundleCard: CardView
    private val mBundleIv: ImageView
    private val mBundleSelectedTv: TextView
    private val mBundleLineView: View
    private val mTitle: TextView
    private val mBulletTipsList: LinearLayout
    private val mBestDealLabel: TextView
    private val mPrice: TextView

    /**
     * The three constructors repeat the same inflation and lookups, so a changed layout id has to
     * be updated in all three.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.new_promo_bundle_item_view, this)

        mBundleCard = findViewById(R.id.bundle_card)
        mBundleIv = findViewById(R.id.bundle_iv)
        mBundleSelectedTv = findViewById(R.id.bundle_selected_tv)
        mBundleLineView = findViewById(R.id.bundle_line)
        mTitle = findViewById(R.id.bundle_title)
        mBulletTipsList = findViewById(R.id.bundle_bullet_tips_list)
        mBestDealLabel = findViewById(R.id.best_deal_label)
        mPrice = findViewById(R.id.bundle_start_price)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.new_promo_bundle_item_view, this)

        mBundleCard = findViewById(R.id.bundle_card)
        mBundleIv = findViewById(R.id.bundle_iv)
        mBundleSelectedTv = findViewById(R.id.bundle_selected_tv)
        mBundleLineView = findViewById(R.id.bundle_line)
        mTitle = findViewById(R.id.bundle_title)
        mBulletTipsList = findViewById(R.id.bundle_bullet_tips_list)
        mBestDealLabel = findViewById(R.id.best_deal_label)
        mPrice = findViewById(R.id.bundle_start_price)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.new_promo_bundle_item_view, this)

        mBundleCard = findViewById(R.id.bundle_card)
        mBundleIv = findViewById(R.id.bundle_iv)
        mBundleSelectedTv = findViewById(R.id.bundle_selected_tv)
        mBundleLineView = findViewById(R.id.bundle_line)
        mTitle = findViewById(R.id.bundle_title)
        mBulletTipsList = findViewById(R.id.bundle_bullet_tips_list)
        mBestDealLabel = findViewById(R.id.best_deal_label)
        mPrice = findViewById(R.id.bundle_start_price)
    }

    /**
     * Each call appends a new callback to updateViewsListenersArray, so calling it twice on the
     * same view registers two refreshers for this card.
     */
    fun setContent(
        promotion: Promotion,
        promotionPackage: PromotionPackage,
        promoBundle: PromoBundle,
        promotionUpdateViewsListener: PromotionUpdateViewsListener,
        updateViewsListenersArray: ArrayList<PromotionUpdateSpecificViewListener>
    ) {

        mTitle.text = promoBundle.title
        val selectedPayment = promotion.getSelectedPromotionPayment()

        setPrice(selectedPayment, promoBundle)
        updateSelectedState(promoBundle.isChecked)

        // The callback reads the selected payment again instead of reusing the value from the
        // outer scope, so a payment-type change made after setContent still reaches the price.
        val updateBundleView = PromotionUpdateSpecificViewListener {
            updateSelectedState(promoBundle.isChecked)
            val selectedPayment = promotion.getSelectedPromotionPayment()
            setPrice(selectedPayment, promoBundle)
            // Tip rows receive the new selection, but their isActive flags and text stay as they
            // were when the row was built.
            mBulletTipsList.children.forEach {
                if (it is NewPromoBundleTipItemView) it.updateSelectedState(promoBundle.isChecked)
            }
        }
        updateViewsListenersArray.add(updateBundleView)

        // Nothing here restyles this card directly, so its selected look depends on the refresh
        // callbacks being run after updateViews().
        mBundleCard.setOnClickListener {
            promotion.selectPromotionPackage(promotionPackage, promoBundle)
            promotionUpdateViewsListener.updateViews()
        }
        // The "standard" checks here and in setIcon are case-sensitive, but the "basic" check is
        // not. For example, a name "Standard" gets neither the heart icon nor the label.
        val name = promoBundle.name
        setIcon(name)
        addBulletTipsViews(promoBundle)
        // INVISIBLE rather than GONE keeps the label's space in the layout.
        mBestDealLabel.visibility = if (name.contains("standard")) View.VISIBLE else View.INVISIBLE

    }

    /**
     * The first matching branch wins. A name matching none of the three leaves whatever drawable
     * the image view already had.
     */
    private fun setIcon(name: String) {
        if (name.contains("basic", true)) {
            mBundleIv.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_star_b2c,
                    null
                )
            )
        } else if (name.contains("standard")) {
            mBundleIv.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_heart_b2c,
                    null
                )
            )
        } else if (name.contains("premium")) {
            mBundleIv.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_crown_b2c,
                    null
                )
            )
        }
    }

    /**
     * The type "sms" picks smsPrice and "card" picks cardPrice, and any other type, including an
     * unexpected one, falls back to accountPrice. DecimalFormat() uses the default locale's
     * pattern, so the separators follow the device locale. With the separator hidden, a whole
     * value such as 5.0 prints as "5", and 4.5 prints as "4.5".
     */
    private fun setPrice(selectedPayment: PromotionPayment, bundle: PromoBundle) {
        val decimalFormat = DecimalFormat()
        decimalFormat.isDecimalSeparatorAlwaysShown = false
        mPrice.text = when (selectedPayment.type) {
            "sms" -> context.getString(
                R.string.euro_price,
                decimalFormat.format(bundle.smsPrice)
            )

            "card" -> context.getString(
                R.string.euro_price,
                decimalFormat.format(bundle.cardPrice)
            )

            else -> context.getString(
                R.string.euro_price,
                decimalFormat.format(bundle.accountPrice)
            )
        }
    }

    /**
     * The two branches swap primary and white. The card background takes one colour while the
     * title, icon, line and status text take the other. The price text is inverted again against
     * its own round background.
     */
    private fun updateSelectedState(isSelected: Boolean) {
        val colorPrimary = resources.getColor(R.color.primary)
        val colorWhite = resources.getColor(R.color.white)

        if (isSelected) {
            mBundleCard.setCardBackgroundColor(colorPrimary)
            mTitle.setTextColor(colorWhite)
            mPrice.setTextColor(colorPrimary)
            mPrice.background = ResourcesCompat.getDrawable(resources,
                R.drawable.primary_action_textview_round_background_selected,null
                )
            mBundleIv.setColorFilter(colorWhite)
            mBundleLineView.setBackgroundColor(colorWhite)
            mBundleSelectedTv.setTextColor(colorWhite)
            mBundleSelectedTv.text = resources.getString(R.string.bundle_item_selected_b2c)
        } else {
            mBundleCard.setCardBackgroundColor(colorWhite)
            mTitle.setTextColor(colorPrimary)
            mPrice.setTextColor(colorWhite)
            mPrice.background = ResourcesCompat.getDrawable(resources,
                R.drawable.primary_action_textview_round_background,null
            )
            mBundleIv.setColorFilter(colorPrimary)
            mBundleLineView.setBackgroundColor(colorPrimary)
            mBundleSelectedTv.setTextColor(colorPrimary)
            mBundleSelectedTv.text = resources.getString(R.string.bundle_item_not_selected_b2c)
        }
    }

    /**
     * Clearing first keeps repeated calls from stacking duplicate rows. Inactive tips are still
     * added, but they hide themselves inside their own updateSelectedState.
     */
    private fun addBulletTipsViews(promoBundle: PromoBundle) {
        mBulletTipsList.removeAllViews()
        promoBundle.tips.forEach {
            val bulletItemView = NewPromoBundleTipItemView(context)
            bulletItemView.layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // The row text joins count and title with a space, so a count of 3 and the title
            // "photos" give "3 photos".
            bulletItemView.setContent(
                "${it.count} ${it.title}",
                promoBundle.isChecked,
                it.isActive,
                it.toolTip
            )
            mBulletTipsList.addView(bulletItemView)
        }
    }
}
