/*
 * Fills a vertical list with one ListAdItemView per similar ad, hides each row's share and
 * favorite icons, and passes a tap on a row to the given listener with that row's ad.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.Utils
import ro.cylavel.utilities.listener.OnItemClickListener

class SimilarAdsView : LinearLayout {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    // The layout has to be inflated before the list view below is looked up
    init {
        inflate(context, R.layout.similar_ads_view, this)
    }

    private val similarAdsList: LinearLayout = findViewById(R.id.similar_ads_list)

    fun setSimilarAds(ads: ArrayList<Ad>, onItemClickListener: OnItemClickListener<Ad>) {
        // Rows are added after whatever the list already holds, so each call adds more rows; an
        // empty list adds nothing.
        ads.forEach { ad ->
            val view = ListAdItemView(context)
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                // Leaves 16dp of space below each row, converted to pixels.
                bottomMargin = Utils.dpToPx(16f)
            }
            similarAdsList.addView(view)

            // An ad counts as the user's own only when someone is signed in and the ad has a user
            // whose id matches the signed-in id; in every other case this is false.
            val userIsAdAuthor = if (UserUtils.isAuthenticated() && ad.user != null) {
                ad.user.id == UserUtils.getUserId()
            } else false

            view.setContent(ad, userIsAdAuthor, false, null, null)
            view.setOnClickListener { onItemClickListener.onItemClick(ad) }
            view.setShareIconVisibility(GONE)
            view.setFavoriteIconVisibility(GONE)
        }
    }
}
