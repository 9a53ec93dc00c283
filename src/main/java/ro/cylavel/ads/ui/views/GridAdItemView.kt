/*
 * Grid cell. It binds the shared texts and badges, then loads the first image, passing resizeThumb
 * on to the image loader.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad

/**
 * Ad cell of the staggered grid view type: image on top, texts below.
 */
class GridAdItemView(context: Context) : LayoutAdItemView(context, R.layout.classifieds_staggered_grid_item) {

    override fun setContent(ad: Ad, isMyAd: Boolean, resizeThumb: Boolean, onContactActionsListener: OnAdItemViewActionsListener?, onImageClickListener: OnClickListener?) {
        setCommonContent(ad, isMyAd, onContactActionsListener)
        loadThumbnail(ad, resizeThumb)
    }
}
