/*
 * Turns the extra_services array of an ad JSON object into ExtraService items. parseExtraServices
 * walks the array and hands each element to parseExtraService. That method reads fields through
 * optStringOrNull and drops entries lacking a title or url. A missing or non-array extra_services
 * gives an empty list.
 */
package ro.cylavel.ads.data.parsers

import org.json.JSONObject
import ro.cylavel.ads.data.model.ExtraService

object ExtraServicesParser {
    fun parseExtraServices(adJSONObject: JSONObject): ArrayList<ExtraService> {
        val extraServices = ArrayList<ExtraService>()
        val extraServicesJSONArray = adJSONObject.optJSONArray("extra_services") ?: return extraServices

        for (i in 0 until extraServicesJSONArray.length()) {
            // getJSONObject throws JSONException if an element is not an object, which aborts the
            // whole parse.
            val extraServiceJsonObject = extraServicesJSONArray.getJSONObject(i)
            val parsedExtraService = parseExtraService(extraServiceJsonObject)
            if (parsedExtraService != null) {
                extraServices.add(parsedExtraService)
            }
        }

        return extraServices
    }

    private fun parseExtraService(extraServiceJsonObject: JSONObject): ExtraService? {
        val title = optStringOrNull(extraServiceJsonObject, "title")
        val url = optStringOrNull(extraServiceJsonObject, "url")
        val description = optStringOrNull(extraServiceJsonObject, "description")
        val subDescription = optStringOrNull(extraServiceJsonObject, "subdescription")
        val imageUrl = optStringOrNull(extraServiceJsonObject, "image_url")
        // Only title and url are required; description, subdescription and image_url may stay
        // null.
        if (title == null || url == null) {
            println("Parse Extra Service: The title or the url is null!")
            return null
        }
        return ExtraService(title, url, description, subDescription, imageUrl)
    }

    private fun optStringOrNull(jsonObject: JSONObject, key: String): String? =
        if (jsonObject.isNull(key)) null else jsonObject.optString(key, null)
}
