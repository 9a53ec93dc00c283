/*
 * Sends one save or unsave request for an ad, chosen from its isFav at call time. On a confirmed
 * reply it updates the ad, then the local favorite table, then the caller. The chosen action is
 * held in save, so the ad and the local table follow the request that was sent.
 */
package ro.cylavel.favorite.data.repository

import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.utilities.api.interfaces.GenericCallback

/**
 * Saves the ad to (or removes it from) the user's saved ads. As in the favourites screen, only an
 * answer with response=true changes the ad and the local favourites; onDone then gets the new state.
 */
object FavoriteAdToggle {

    fun toggle(ad: Ad, onDone: (Boolean) -> Unit, onError: (Exception) -> Unit) {
        val save = !ad.isFav
        val params = HashMap<String, String>()
        params["ad_id"] = ad.id
        val callback = object : GenericCallback<String> {
            override fun success(result: String) {
                try {
                    // A reply without response=true, or one that is not JSON, returns here, so
                    // neither onDone nor onError is called.
                    if (!JSONObject(result).optBoolean("response", false)) {
                        return
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }
                ad.isFav = save
                val favoriteRepository = FavoriteRepository.FavoriteAdRepositoryFactory.builder().build()
                if (save) {
                    favoriteRepository.insertAdAsFavorite(ad)
                } else {
                    // A saved ad is stored under its numeric id, so that id is also the row to
                    // delete; a non-numeric id skips the local delete.
                    ad.id.toIntOrNull()?.let { favoriteRepository.deleteWhereId(it) }
                }
                onDone(save)
            }

            override fun failure(error: Exception) {
                onError(error)
            }
        }
        if (save) {
            App.mApiInstance.addFavoriteAd(params, callback)
        } else {
            App.mApiInstance.removeSavedAd(params, callback)
        }
    }
}
