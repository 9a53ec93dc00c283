/*
 * Shows one bullet line inside a bundle card, with a title, a bullet icon and an optional tooltip
 * icon. setContent stores whether the tip is active and applies the initial selection. The owning
 * card later calls updateSelectedState on its own to recolour the row. An inactive tip hides its
 * whole container whatever the selection is.
 */
package ro.cylavel.promotion.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import ro.cylavel.R

class NewPromoBundleTipItemView : LinearLayout {

    private val container: View
    private val mTitle: TextView
    private val mBullet: ImageView
    private val mToolTip: ImageView
    /**
     * Stays true until setContent sets it, and updateSelectedState reads it on every call.
     */
    private var isActive: Boolean = true

    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.new_promo_bundle_tip_item_view, this)

        container = findViewById(R.id.container)
        mTitle = findViewById(R.id.title)
        mBullet = findViewById(R.id.bullet_icon)
        mToolTip = findViewById(R.id.ivTooltip)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.new_promo_bundle_tip_item_view, this)

        container = findViewById(R.id.container)
        mTitle = findViewById(R.id.title)
        mBullet = findViewById(R.id.bullet_icon)
        mToolTip = findViewById(R.id.ivTooltip)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(getContext(), R.layout.new_promo_bundle_tip_item_view, this)

        container = findViewById(R.id.container)
        mTitle = findViewById(R.id.title)
        mBullet = findViewById(R.id.bullet_icon)
        mToolTip = findViewById(R.id.ivTooltip)
    }

    fun setContent(title: String, isSelected: Boolean, isActive: Boolean, toolTip: String?) {
        mTitle.text = title
        // Must be stored before updateSelectedState runs below, because that method decides
        // visibility from this field.
        this.isActive = isActive
        updateSelectedState(isSelected)
        // A null or empty tooltip hides the icon, and in that case no tooltip text or click
        // listener is attached.
        mToolTip.visibility =
            if (toolTip != null && toolTip.isNotEmpty()) View.VISIBLE else View.GONE
        if (toolTip?.isNotEmpty() == true) {
            TooltipCompat.setTooltipText(mToolTip, toolTip)
            // a plain tap shows the tooltip as well
            mToolTip.setOnClickListener {
                it.performLongClick()
            }
        }
    }

    /**
     * When the tip is inactive, only the container is hidden and the colours are left untouched.
     * When it is active, white is used on the selected primary card background, and black text
     * with a primary-coloured bullet is used otherwise.
     */
    fun updateSelectedState(isSelected: Boolean) {
        if (isActive) {
            container.visibility = View.VISIBLE
            if (isSelected) {
                val colorWhite = ResourcesCompat.getColor(resources, R.color.white, null)
                mTitle.setTextColor(colorWhite)
                // mutate() gives this row its own drawable state, so the tint does not spread to
                // other views sharing the same bullet drawable.
                DrawableCompat.setTint(mBullet.drawable.mutate(), colorWhite)
            } else {
                val colorBlack = ResourcesCompat.getColor(resources, R.color.black, null)
                mTitle.setTextColor(colorBlack)
                val colorPrimary = ResourcesCompat.getColor(resources, R.color.primary, null)
                DrawableCompat.setTint(mBullet.drawable.mutate(), colorPrimary)
            }
        } else {
            container.visibility = View.GONE
        }
    }
}
