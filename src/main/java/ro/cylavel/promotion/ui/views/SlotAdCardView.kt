/*
 * Renders one slot ad as a card with the ad photo, a transaction type label, price, title, agent
 * avatar and name, and an optional check box. The init block inflates the layout and caches every
 * child view once. setContent then fills those views from a SlotAd, loads both images through
 * ImageLoaderUtils and hands the type label to setType. The check box is hidden unless the caller
 * asks for it. Its checked state is written on every call, so a reused card does not keep an
 * earlier selection.
 */
package ro.cylavel.promotion.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.squareup.picasso.Callback
import de.hdodenhof.circleimageview.CircleImageView
import ro.cylavel.R
import ro.cylavel.promotion.data.models.SlotAd
import ro.cylavel.utilities.network.ImageLoaderUtils

class SlotAdCardView : FrameLayout {
    private val adImage: ImageView
    private val type: TextView
    private val price: TextView
    private val title: TextView
    private val userAvatar: CircleImageView
    private val userName: TextView
    private val check: CheckBox

    init {
        inflate(context, R.layout.layout_slot_ad_card, this)
        adImage = findViewById(R.id.ad_image)
        type = findViewById(R.id.type)
        price = findViewById(R.id.price)
        title = findViewById(R.id.title)
        userAvatar = findViewById(R.id.user_avatar)
        userName = findViewById(R.id.user_name)
        check = findViewById(R.id.check)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    fun setContent(slotAd: SlotAd, showCheck: Boolean = false, isSelected: Boolean = false) {
        ImageLoaderUtils.loadImage(context, slotAd.image, adImage, false)
        ImageLoaderUtils.loadImage(
            context, slotAd.agentPhoto, userAvatar, false,
            callback = object : Callback {
                override fun onSuccess() {}
                // If the agent photo fails to load, a generic account icon is shown instead. The
                // empty success handler leaves the loaded image in place.
                override fun onError() {
                    userAvatar.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_account_circle,
                            null
                        )
                    )
                }
            }
        )
        title.text = slotAd.title
        price.text = slotAd.price
        userName.text = slotAd.agentName
        setType(slotAd.transactionType)

        check.visibility = if (showCheck) View.VISIBLE else View.GONE
        check.isChecked = isSelected
    }

    /**
     * The text is lowercased before the comparison, so "Vânzare" and "VÂNZARE" both get the green
     * background. Any other value, including an empty string, gets blue. The label is always shown
     * uppercased in white.
     */
    private fun setType(t: String) {
        if (t.lowercase() == "vânzare") {
            type.setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.forest_green, null)
            )
        } else {
            type.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.blue, null))
        }
        type.text = t.uppercase()
        type.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
    }
}
