/*
 * Builds FavUser objects from a JSON array, in array order.
 */
package ro.cylavel.favusers.data.parsers

import org.json.JSONArray
import ro.cylavel.favusers.data.models.FavUser

object FavUserParser {

    /**
     * Reads [{id, name, account_image}]; entries that are not objects are skipped.
     */
    @JvmStatic
    fun parseFavUsers(favUsers: JSONArray): ArrayList<FavUser> {
        val result = ArrayList<FavUser>()
        for (i in 0 until favUsers.length()) {
            val json = favUsers.optJSONObject(i) ?: continue
            // Missing keys give an id of 0 and an empty name or image, never null.
            result.add(FavUser(json.optLong("id"), json.optString("name"), json.optString("account_image")))
        }
        return result
    }
}
