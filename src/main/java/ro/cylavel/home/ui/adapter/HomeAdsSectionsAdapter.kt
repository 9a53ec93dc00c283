/*
 * Feeds a RecyclerView with home ad sections, one row per section, each drawn by a
 * HomeAdsSectionItemView. The adapter keeps its own list of sections. setHomeAdsSections replaces
 * that list and redraws everything, while updateAd swaps a single ad by id and refreshes only the
 * rows that held it. Display options and listeners are fixed at construction and handed to each
 * row on every bind.
 */
package ro.cylavel.home.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.data.model.HomeAdsSection
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.home.ui.view.HomeAdsSectionItemView

class HomeAdsSectionsAdapter : RecyclerView.Adapter<HomeAdsSectionsAdapter.HomeAdsSectionViewHolder> {
    class HomeAdsSectionViewHolder(val view: HomeAdsSectionItemView) : RecyclerView.ViewHolder(view)

    private val context: Context
    private val viewType: Int
    private val resizeThumb: Boolean
    private val homeAdsSectionClickListeners: HomeAdsSectionItemView.HomeAdsSectionClickListeners
    private val onContactActionsListener: AdItemView.OnAdItemViewActionsListener
    /**
     * Callers' lists are copied in here, so later changes to a caller's list do not reach the
     * adapter.
     */
    private val homeAdsSections = ArrayList<HomeAdsSection>()

    /**
     * viewType and resizeThumb have defaults, so callers using named arguments can pass only the
     * context and the two listeners.
     */
    constructor( context: Context, viewType: Int = AdsListUtilities.GALLERY_VIEW_TYPE, resizeThumb: Boolean = true, homeAdsSectionClickListeners: HomeAdsSectionItemView.HomeAdsSectionClickListeners, onContactActionsListener: AdItemView.OnAdItemViewActionsListener) : super() {
        this.context = context
        this.viewType = viewType
        this.resizeThumb = resizeThumb
        this.homeAdsSectionClickListeners = homeAdsSectionClickListeners
        this.onContactActionsListener = onContactActionsListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAdsSectionViewHolder {
        val itemView = HomeAdsSectionItemView(context)
        val marginLayoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Every row fills the list's width, wraps its content height and gets a bottom margin that
        // spaces stacked sections apart.
        marginLayoutParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.default_view_elements_vertical_double_margin)
        itemView.layoutParams = marginLayoutParams
        return HomeAdsSectionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: HomeAdsSectionViewHolder, position: Int) {
        val itemView = holder.view
        val homeAdsSection = homeAdsSections[position]
        itemView.setContent(homeAdsSection, viewType, resizeThumb, homeAdsSectionClickListeners, onContactActionsListener)
    }

    override fun getItemCount(): Int {
        return homeAdsSections.size
    }

    fun setHomeAdsSections(homeAdsSections: ArrayList<HomeAdsSection>) {
        this.homeAdsSections.clear()
        this.homeAdsSections.addAll(homeAdsSections)
        notifyDataSetChanged()
    }

    fun updateAd(ad: Ad) {
        for (homeAdsSectionPos in homeAdsSections.indices) {
            // Each section must have non-null ads, because the !! throws otherwise.
            for (adPos in homeAdsSections[homeAdsSectionPos].ads!!.indices) {
                if (homeAdsSections[homeAdsSectionPos].ads!![adPos].id == ad.id) {
                    homeAdsSections[homeAdsSectionPos].ads!![adPos] = ad
                    notifyItemChanged(homeAdsSectionPos)
                    // The break ends the scan of this section after its first match, but the outer
                    // loop continues, so an ad found in sections 0 and 2 is replaced in both and
                    // rows 0 and 2 are notified.
                    break
                }
            }
        }
    }
}
