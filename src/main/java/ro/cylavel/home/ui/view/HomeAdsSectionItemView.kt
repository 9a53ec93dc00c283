/*
 * Builds one home ads section: the header comes from the inflated layout, and each setContent call
 * empties the ad row and refills it with one cell per ad. Taps leave through
 * HomeAdsSectionClickListeners with the section id as text, so the host decides what opening a
 * category or an ad does, while per-ad actions go to the separate actions listener.
 */
package ro.cylavel.home.ui.view

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.data.model.HomeAdsSection
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.ads.ui.views.GalleryAdItemView
import ro.cylavel.ads.ui.views.GridAdItemView
import ro.cylavel.ads.ui.views.ListAdItemView

/**
 * One home section: a header with the section's category (a tap opens the ads list filtered by
 * it) over a horizontal row of its ads, drawn in the cell type of the given view type.
 */
class HomeAdsSectionItemView(context: Context) : LinearLayout(context) {

    interface HomeAdsSectionClickListeners {
        fun categoryOnClick(categoryId: String)
        fun adOnClick(ad: Ad, categoryId: String)
    }

    private val icon: ImageView
    private val title: TextView
    private val count: TextView
    private val showAll: View
    private val adsList: LinearLayout

    init {
        // The layout is inflated with this view as parent before the lookups below, which need its
        // children to be in place.
        View.inflate(context, R.layout.home_ads_section_item_view, this)
        orientation = VERTICAL
        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title)
        count = findViewById(R.id.count)
        showAll = findViewById(R.id.show_all)
        adsList = findViewById(R.id.ads_list)
    }

    fun setContent(
        homeAdsSection: HomeAdsSection, viewType: Int, resizeThumb: Boolean,
        clickListeners: HomeAdsSectionClickListeners,
        actionsListener: AdItemView.OnAdItemViewActionsListener
    ) {
        val categoryId = homeAdsSection.id.toString()
        title.text = homeAdsSection.name
        count.text = context.getString(R.string.ads_count, homeAdsSection.countFormatted)
        // Icon id 0 leaves the image untouched. mutate gives this drawable its own state, so the
        // tint does not recolour other uses of the same resource.
        if (homeAdsSection.iconResource != 0) {
            val drawable = ResourcesCompat.getDrawable(resources, homeAdsSection.iconResource, null)?.mutate()
            drawable?.setColorFilter(
                ResourcesCompat.getColor(resources, homeAdsSection.colorResource, null), PorterDuff.Mode.SRC_IN
            )
            icon.setImageDrawable(drawable)
        }
        val openCategory = OnClickListener { clickListeners.categoryOnClick(categoryId) }
        title.setOnClickListener(openCategory)
        showAll.setOnClickListener(openCategory)

        // Emptied first so calling setContent again does not append a second set of cells.
        adsList.removeAllViews()
        val width = resources.getDimensionPixelSize(R.dimen.home_ad_item_width)
        for (ad in homeAdsSection.ads) {
            // Gallery and grid types get their own cells; any other value falls back to
            // ListAdItemView.
            val adView: AdItemView = when (viewType) {
                AdsListUtilities.GALLERY_VIEW_TYPE -> GalleryAdItemView(context)
                AdsListUtilities.GRID_VIEW_TYPE -> GridAdItemView(context)
                else -> ListAdItemView(context)
            }
            // Every cell gets the same fixed width with an end margin, so cells line up in the row
            // whatever their content.
            val params = LayoutParams(width, LayoutParams.WRAP_CONTENT)
            params.marginEnd = resources.getDimensionPixelSize(R.dimen.home_ad_item_margin)
            adView.layoutParams = params
            val openAd = OnClickListener { clickListeners.adOnClick(ad, categoryId) }
            // The same listener goes to the cell's content and to the cell itself, so a tap on
            // either opens the ad.
            adView.setContent(ad, false, resizeThumb, actionsListener, openAd)
            adView.setOnClickListener(openAd)
            adsList.addView(adView)
        }
    }
}
