/*
 * Builds a UsedAdsNotice from a response holding notice and details objects. It reads the details
 * strings and the categories array into UsedAdsCategory items, wraps them in UsedAdsDetails, then
 * adds the notice title and text. Every field uses the throwing getters, so any missing key raises
 * JSONException to the caller.
 */
package ro.cylavel.ads.data.parsers

import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.ads.data.model.UsedAdsCategory
import ro.cylavel.ads.data.model.UsedAdsDetails
import ro.cylavel.ads.data.model.UsedAdsNotice

object UsedAdsParser {
    @Throws(JSONException::class)
    @JvmStatic
    fun parseUsedAds(resultJson: JSONObject): UsedAdsNotice {
        val noticeJson = resultJson.getJSONObject("notice")
        val detailsJson = resultJson.getJSONObject("details")
        val categoriesJson = detailsJson.getJSONArray("categories")
        // The array is sized from the JSON length and filled by index, so categories keep their
        // JSON order.
        val categories = Array(categoriesJson.length()) { i ->
            val categoryJsonObject = categoriesJson.getJSONObject(i)
            val id = categoryJsonObject.getString("id")
            val name = categoryJsonObject.getString("name")
            val rightText = categoryJsonObject.getString("right_text")
            return@Array UsedAdsCategory(id, name, rightText)
        }

        val title = detailsJson.getString("title")
        val text = detailsJson.getString("text")
        val price = detailsJson.getString("price")
        val oldPrice = detailsJson.getString("old_price")

        val details = UsedAdsDetails(title, text, price, oldPrice, categories)
        val noticeTitle = noticeJson.getString("title")
        val noticeText = noticeJson.getString("text")
        // showNotice is true only when both title and text are non-empty; an empty text alone
        // hides the notice.
        return UsedAdsNotice(noticeTitle, noticeText, details, noticeTitle.isNotEmpty() && noticeText.isNotEmpty())
    }
}
