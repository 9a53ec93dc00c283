/*
 * Declares the favorites screen's contract: the view shows filters for a category, toggles a
 * filters badge and opens authentication, while its actions set the category, open filters,
 * refresh the badge and check authentication.
 */
package ro.cylavel.favorite.contract

import ro.cylavel.filters.data.models.Filter
import ro.cylavel.utilities.interfaces.BaseView

class FavoriteContract {

    interface View : BaseView {
        fun showFilters(filters: ArrayList<Filter>, categoryId: String)
        fun updateFiltersBadgeVisibility(visible: Boolean)
        fun showAuth()
    }

    interface ViewActions {
        fun setCategory(categoryId: String)
        fun openFilters()
        fun updateFiltersBadge()
        fun checkAuth()
    }
}
