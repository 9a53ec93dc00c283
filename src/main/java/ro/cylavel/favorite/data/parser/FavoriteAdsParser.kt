/*
 * Turns a JSON array of saved ads into Ad objects and appends them to the caller's list, which is
 * not cleared first.
 */
package ro.cylavel.favorite.data.parser

import org.json.JSONArray
import org.json.JSONException
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.utilities.parsers.ParseJson

object FavoriteAdsParser {

    /**
     * Adds the saved ads to the list: the ad keys of any ads list plus the user's note. Every ad
     * listed here is saved, whatever its is_favorite says. A bad entry is skipped.
     */
    fun parseFavoriteAds(jsonAds: JSONArray, ads: ArrayList<Ad>) {
        for (i in 0 until jsonAds.length()) {
            try {
                val jsonAd = jsonAds.getJSONObject(i)
                val ad = ParseJson.parseAd(jsonAd)
                ad.isFav = true
                // optString with a default gives an empty note rather than null when the key is
                // missing.
                ad.observation = jsonAd.optString("note", "")
                ads.add(ad)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
