/*
 * Extends the flavour list adapter with thumbnail resizing turned off and ad slots inserted while
 * items are added. It also adds a way to redraw the saved-search row. Both constructors only pass
 * their arguments to the base class.
 */
package ro.cylavel.ads.ui.adapters

import android.content.Context
import android.view.View

import ro.cylavel.ads.data.model.GoogleAd
import ro.cylavel.ads.ui.utils.LocalAdsUtils
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.favorite.data.model.FavoriteSearchType
import ro.cylavel.filters.data.models.PresentActiveFilter
import ro.cylavel.utilities.interfaces.OnItemTouchListener
import ro.cylavel.utilities.listener.OnItemClickListener

class MainAdsListAdapter : FlavourBaseMainAdsListAdapter {

    constructor(context: Context?, list: ArrayList<Any>?, itemLayoutId: Int, listener: OnItemTouchListener?)
            : super(context, list, itemLayoutId, listener)

    constructor(
        context: Context?,
        list: ArrayList<Any>?,
        itemLayoutId: Int,
        listener: OnItemTouchListener?,
        activeFilterOnItemClickListener: OnItemClickListener<PresentActiveFilter>,
        onFavoriteSearchClickListener: View.OnClickListener?,
        onAdItemViewActionsListener: AdItemView.OnAdItemViewActionsListener?
    ) : super(
        context,
        list,
        itemLayoutId,
        listener,
        activeFilterOnItemClickListener,
        onFavoriteSearchClickListener,
        onAdItemViewActionsListener
    )

    override fun resizeThumb(): Boolean {
        return false
    }

    /**
     * Inserts an ad only at index 17 and every ninth index after it (26, 35, ...), since 17 % 9 ==
     * 8. The first such slot gets one random local 300x250 ad and sets mLocalAdAdded, and every
     * later slot gets a GoogleAd.
     */
    override fun addAd(addIndex: Int) {
        if (addIndex > 16 && addIndex % 9 == 8) {
            if (mLocalAdAdded) {
                mAllItems.add(GoogleAd())
            } else {
                mAllItems.add(LocalAdsUtils.getRandomAd300x250())
                mLocalAdAdded = true
            }
        }
    }

    /**
     * Stores the flag and redraws only the first FavoriteSearchType item found. With no such item
     * nothing changes, not even the flag.
     */
    fun updateFavoriteFiltersItem(saved: Boolean) {
        for ((index, item) in mAllItems.withIndex()) {
            if (item is FavoriteSearchType) {
                filtersSavedToFavorites = saved
                notifyItemChanged(index)
                break
            }
        }
    }
}
