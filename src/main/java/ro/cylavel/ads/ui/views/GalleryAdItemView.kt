/*
 * Gallery card. It sets the shared texts and badges, then gives the pager a new
 * GalleryAdImagesAdapter built for this ad, its owner flag and its listeners.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import androidx.viewpager.widget.ViewPager
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.ui.adapters.GalleryAdImagesAdapter

/**
 * Ad card of the gallery view type: a swipeable pager of the ad's images (ending, for other
 * people's ads, with a contact page), texts below.
 */
class GalleryAdItemView(context: Context) : LayoutAdItemView(context, R.layout.classifieds_gallery_item) {

    private val imagesPager: ViewPager = findViewById(R.id.images_pager)

    override fun setContent(ad: Ad, isMyAd: Boolean, resizeThumb: Boolean, onContactActionsListener: OnAdItemViewActionsListener?, onImageClickListener: OnClickListener?) {
        setCommonContent(ad, isMyAd, onContactActionsListener)
        // When the ad has no image list, a one-item list holding firstImage is used instead, so
        // the pager always gets at least one entry.
        val images = if (ad.images.isEmpty()) arrayListOf(ad.firstImage.orEmpty()) else ad.images
        val adapter = GalleryAdImagesAdapter(context, ad, isMyAd, onContactActionsListener, onImageClickListener)
        adapter.setImages(images)
        // A new adapter is set on every bind, so a recycled card never shows the previous ad's
        // images.
        imagesPager.adapter = adapter
    }
}
