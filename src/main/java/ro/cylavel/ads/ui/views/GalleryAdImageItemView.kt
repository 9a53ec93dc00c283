/*
 * Shows one ad image in a frame and can lay contact actions over it. The layout is inflated in
 * init and the child views are looked up once. setContent either loads the plain image, or loads
 * it with a BlurTransform and shows a contact panel. Taps on the panel's call and message buttons
 * go to an optional listener, together with the ad.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.utilities.network.ImageLoaderUtils
import ro.cylavel.utilities.views.transforms.BlurTransform

class GalleryAdImageItemView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // The layout has to be inflated before the child views below are looked up
    init {
        View.inflate(context, R.layout.gallery_ad_image_item_view, this)
    }

    private val image: ImageView = findViewById(R.id.image)
    private val contactWrapper: ConstraintLayout = findViewById(R.id.contact_wrapper)
    private val call: LinearLayout = findViewById(R.id.call)
    private val message: LinearLayout = findViewById(R.id.message)

    fun setContent(imageUrl: String, showContact: Boolean, ad: Ad, onAdItemViewActionsListener: AdItemView.OnAdItemViewActionsListener? = null) {
        if (showContact) {
            ImageLoaderUtils.loadImage(context, imageUrl, image, true, BlurTransform(), null, null, null)
            contactWrapper.visibility = VISIBLE

            // The call button shows only when the ad has a user, that user has not set hidePhone,
            // and the phone is neither null nor empty; for example, hidePhone true hides it even
            // when a number is present.
            if (ad.user != null && !ad.user.hidePhone && !ad.user.phone.isNullOrEmpty()) {
                call.visibility = VISIBLE
                call.setOnClickListener { onAdItemViewActionsListener?.call(ad) }
            } else {
                call.visibility = GONE
            }

            // Messaging stays available whatever the phone state, and when no listener is given
            // the taps do nothing.
            message.setOnClickListener { onAdItemViewActionsListener?.message(ad) }
        } else {
            ImageLoaderUtils.loadImage(context, imageUrl, image, true, null, null, null)
            contactWrapper.visibility = GONE
        }
    }
}
