/*
 * List row: the shared content, the first image, and a share icon that passes the ad to the
 * listener.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.widget.ImageView
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad

/**
 * Ad row of the list view type: thumbnail on the left, texts and icons on the right.
 */
class ListAdItemView(context: Context) : LayoutAdItemView(context, R.layout.classifieds_list_item) {

    /**
     * Safe to look up here because the base init, which inflates classifieds_list_item, runs
     * before this initializer.
     */
    private val share: ImageView = findViewById(R.id.share)

    override fun setContent(ad: Ad, isMyAd: Boolean, resizeThumb: Boolean, onContactActionsListener: OnAdItemViewActionsListener?, onImageClickListener: OnClickListener?) {
        setCommonContent(ad, isMyAd, onContactActionsListener)
        loadThumbnail(ad, resizeThumb)
        share.setOnClickListener { onContactActionsListener?.share(ad) }
    }

    /**
     * Lets a list hide sharing, as SimpleAdsListAdapter does.
     */
    fun setShareIconVisibility(visibility: Int) {
        share.visibility = visibility
    }
}
