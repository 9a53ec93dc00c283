/*
 * Feeds a ViewPager with one page per ad image, each a GalleryAdImageItemView given the ad, the
 * action listener and the image click listener. On ads that are not the user's own, one extra page
 * is added after the images. setImages replaces the list and calls notifyDataSetChanged, so the
 * pager recounts its pages through getCount.
 */
package ro.cylavel.ads.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.viewpager.widget.PagerAdapter

import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.ads.ui.views.GalleryAdImageItemView

class GalleryAdImagesAdapter(
    private val context: Context,
    private val ad: Ad,
    private val isMyAd: Boolean,
    private val onAdItemViewActionsListener: AdItemView.OnAdItemViewActionsListener?,
    private val onImageClickListener: View.OnClickListener?
) : PagerAdapter() {

    val images = ArrayList<String>()

    /**
     * instantiateItem returns the page view itself as its key, so comparing the two views is
     * enough here.
     */
    override fun isViewFromObject(view: View, secondView: Any) = view == secondView as View
    /**
     * Example: 3 images on someone else's ad give 4 pages, with position 3 as the extra page. On
     * the user's own ad they give 3 pages.
     */
    override fun getCount() = if (isMyAd) images.size else images.size + 1

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val adItemView = GalleryAdImageItemView(context)

        adItemView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // The extra last page reuses the first image and is flagged with true; with an empty list
        // it has no image but still shows the contact buttons.
        if (position == images.size && !isMyAd) {
            adItemView.setContent(images.firstOrNull().orEmpty(), true, ad, onAdItemViewActionsListener)
        } else {
            adItemView.setContent(images[position], false, ad, onAdItemViewActionsListener)
        }

        adItemView.setOnClickListener(onImageClickListener)
        container.addView(adItemView)
        return adItemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    fun setImages(images: ArrayList<String>) {
        this.images.clear()
        this.images.addAll(images)
        notifyDataSetChanged()
    }
}
