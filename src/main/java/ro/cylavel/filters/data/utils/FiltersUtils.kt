/*
 * Helpers for the filter screens: a price-range label built from optional bounds, and a search
 * through parsed filters for the category id.
 */
package ro.cylavel.filters.data.utils

import android.content.Context
import ro.cylavel.R
import ro.cylavel.fields.data.models.Field
import ro.cylavel.filters.data.models.Filter

object FiltersUtils {

    /**
     * "from - to CUR", "from X CUR" or "until Y CUR"; the currency is left out when unknown.
     */
    @JvmStatic
    fun getPriceLabel(context: Context, from: String?, to: String?, currency: String?): String {
        // For example from "100", to "500" and currency "EUR" give "100 - 500 EUR"; with both
        // bounds empty the last branch still runs and gives the until text and a space.
        val label = if (!from.isNullOrEmpty() && !to.isNullOrEmpty()) {
            "$from - $to"
        } else if (!from.isNullOrEmpty()) {
            context.getString(R.string.from) + " " + from
        } else {
            context.getString(R.string.until) + " " + to.orEmpty()
        }
        return if (currency.isNullOrEmpty()) label else "$label $currency"
    }

    /**
     * The value of the "category_id" field found in the filters (or their children), null if none.
     */
    @JvmStatic
    fun getCategoryIdFromFiltersArray(filters: ArrayList<*>?): String? {
        filters?.forEach { filter ->
            if (filter is Filter) {
                // Each child heads a chain linked by child; the walk goes to the chain's end, and
                // the first field named category_id in list order wins, even with a null value.
                for (child in filter.children) {
                    var field: Field? = child
                    while (field != null) {
                        if (field.name == "category_id") {
                            return field.value
                        }
                        field = field.child
                    }
                }
            }
        }
        return null
    }
}
