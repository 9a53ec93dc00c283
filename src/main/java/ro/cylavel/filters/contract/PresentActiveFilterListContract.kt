/*
 * Pairs a view that receives the list of active filters with an action that asks for them to be
 * loaded.
 */
package ro.cylavel.filters.contract

import ro.cylavel.filters.data.models.PresentActiveFilter
import java.util.ArrayList

class PresentActiveFilterListContract {
    interface View {
        fun showActiveFilters(activeFilters: ArrayList<PresentActiveFilter>)
    }

    interface ViewActions {
        fun loadActiveFilters()
    }
}
