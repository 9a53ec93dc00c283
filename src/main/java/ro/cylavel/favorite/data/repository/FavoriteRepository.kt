/*
 * Wraps the Room DAO for favourites kept on the device. A saved ad is stored with type TYPE_AD and
 * its ad id as both the primary key and fav_id. A single insert skips an ad that is already
 * stored. A full replace swaps every ad row for a given list and leaves rows of other types alone.
 */
package ro.cylavel.favorite.data.repository

import ro.cylavel.ads.data.model.Ad
import ro.cylavel.favorite.data.model.Favorite
import ro.cylavel.utilities.data.local.DatabaseProvider

/**
 * The favourites kept on the device (table favorite). A saved ad is stored under its own id, so it
 * can be found and deleted by the ad id.
 */
class FavoriteRepository private constructor() {

    private val favoriteDao = DatabaseProvider.database().favoriteDao()

    fun insertAdAsFavorite(ad: Ad) {
        val adId = ad.id.toIntOrNull() ?: return
        if (favoriteDao.getWhereId(adId) == null) {
            // Room inserts a non-zero value in an autoGenerate key as given, so the row's id is
            // the ad id.
            favoriteDao.insert(Favorite(adId, adId, TYPE_AD))
        }
    }

    fun deleteWhereId(id: Int) {
        favoriteDao.deleteWhereId(id)
    }

    fun isFavorite(adId: Int): Boolean = favoriteDao.getWhereId(adId) != null

    /**
     * Makes the saved ads the given ids, as the server lists them.
     */
    fun replaceFavoriteAds(adIds: List<Int>) {
        favoriteDao.delete(*favoriteDao.getWhereType(TYPE_AD).toTypedArray())
        // distinct drops repeated ids, so [5, 7, 5] inserts rows 5 and 7 and the same key is never
        // inserted twice.
        favoriteDao.insert(*adIds.distinct().map { Favorite(it, it, TYPE_AD) }.toTypedArray())
    }

    class FavoriteAdRepositoryFactory private constructor() {
        fun build(): FavoriteRepository = FavoriteRepository()

        companion object {
            fun builder(): FavoriteAdRepositoryFactory = FavoriteAdRepositoryFactory()
        }
    }

    companion object {
        const val TYPE_AD = 1
    }
}
