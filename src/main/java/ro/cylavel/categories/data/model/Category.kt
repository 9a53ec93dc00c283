/*
 * Holds one category as received from the API and adapts it to the Item interface. Item's name,
 * value, label and description are derived from the constructor fields, so their setters discard
 * any assignment. Icon, colour and selection are the only mutable parts.
 */
package ro.cylavel.categories.data.model

import java.io.Serializable

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.utilities.data.model.Item

class Category(val id: Int,
               val title: String,
               val slug: String,
               val numberOfAds: Int,
               val parentId: Int = 0,
               // Only used by mobile client application (not received from API)
               var iconResource: Int = R.drawable.ic_cube_outline_primary_36dp,
               var color: Int = R.color.primary) : Item, Serializable {

    private var selected = false

    /**
     * Pads hyphens with spaces, e.g. "Auto-Moto" becomes "Auto - Moto".
     */
    val titleFormatted: String
        get() = title.replace("-", " - ")

    val totalAdsCountFormatted: String
        get() {
            var formattedAdsCount = ""

            val adsCountString = numberOfAds.toString()
            for (index in 0 until adsCountString.length) {
                // Distance of this digit from the end of the string; a comma goes before every
                // digit whose distance is a multiple of three, except the first digit. For 1234567
                // the distances run 7 down to 1, so commas land before 2 and 5, giving
                // "1,234,567"; 999 gets none.
                val currentNumberIndex = adsCountString.length - index
                formattedAdsCount += if (currentNumberIndex % 3 == 0 && currentNumberIndex != 0 && currentNumberIndex != adsCountString.length) {
                    "," + adsCountString[index]
                } else {
                    adsCountString[index].toString()
                }
            }

            return formattedAdsCount
        }

    override var name: String
        get() = "category"
        set(value) {

        }

    override var value: String
        get() = id.toString()
        set(value) {

        }

    override var label: String
        get() = title
        set(value) {

        }

    /**
     * Localised ads-count text, built by inserting the comma-grouped count into the ads_count
     * string resource.
     */
    override var description: String
        get() = App.getAppContext().getString(R.string.ads_count, totalAdsCountFormatted)
        set(value) {

        }

    override fun getIconRes(): Int? {
        return iconResource
    }

    override fun setIconRes(iconResource: Int) {
        this.iconResource = iconResource
    }

    override fun getColorRes(): Int? {
        return color
    }

    override fun setColorRes(colorResource: Int) {
        this.color = colorResource
    }

    override fun isSelected(): Boolean {
        return selected
    }

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
