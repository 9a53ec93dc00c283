package ro.cylavel.ads.data.parsers

import org.json.JSONObject
import ro.cylavel.ads.data.model.ExtraService

object ExtraServicesParser {
    fun parseExtraServices(adJSONObject: JSONObject): ArrayList<ExtraService> {
        val extraServices = ArrayList<ExtraService>()
        // A missing or non-array "extra_services" gives an empty list instead of failing.
        val extraServicesJSONArray = adJSONObject.optJSONArray("extra_services") ?: return extraServices

        for (i in 0 until extraServicesJSONArray.length()) {
            // Throws JSONException if an element is not an object; the whole parse then fails.
            val extraServiceJsonObject = extraServicesJSONArray.getJSONObject(i)
            val parsedExtraService = parseExtraService(extraServiceJsonObject)
            // Entries without a title or url are dropped, so the list can be shorter than the
            // array.
            if (parsedExtraService != null) {
                extraServices.add(parsedExtraService)
            }
        }

        return extraServices
    }

    private fun parseExtraService(extraServiceJsonObject: JSONObject): ExtraService? {
        // Only title and url are required; the other three fields may stay null.
        val title = extraServiceJsonObject.optString("title", null)
        val url = extraServiceJsonObject.optString("url", null)
        val description = extraServiceJsonObject.optString("description", null)
        val subDescription = extraServiceJsonObject.optString("subdescription", null)
        val imageUrl = extraServiceJsonObject.optString("image_url", null)
        if (title == null || url == null) {
            println("Parse Extra Service: The title or the url is null!")
            return null
        }
        return ExtraService(title, url, description, subDescription, imageUrl)
    }
}
