/*
 * Builds a price-range filter chip from the price_from, price_to and currency entries.
 * FiltersUtils.getPriceLabel writes the label text.
 */
package ro.cylavel.filters.data.models

import android.content.Context
import ro.cylavel.filters.data.utils.FiltersUtils

class PricePresentActiveFilter private constructor() : PresentActiveFilter() {

    companion object {
        fun build(context: Context, data: HashMap<String, String>?): PricePresentActiveFilter? {
            val from = data?.get("price_from")
            val to = data?.get("price_to")
            val currency = data?.get("currency")

            // The result is null when both bounds are null or empty, which includes a null map, so
            // no price chip appears. One bound on its own is enough to build the chip.
            return if (from.isNullOrEmpty() && to.isNullOrEmpty()) {
                null
            } else {
                val activeFilter = PricePresentActiveFilter()
                val priceLabel = FiltersUtils.getPriceLabel(context, from, to, currency)

                activeFilter.apply {
                    setIconResource(-1)
                    setLabel(priceLabel)
                }
            }
        }
    }
}
