/*
 * Declares the Room database of five tables (favorites, message notification counts, cities,
 * counties and saved parameters) at schema version 1 with no exported schema; each abstract
 * accessor returns the DAO for one table, and AppDatabase_Impl supplies their bodies.
 */
package ro.cylavel.utilities.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import ro.cylavel.ads.data.dao.SavedParamDao
import ro.cylavel.ads.data.model.SavedParam
import ro.cylavel.favorite.data.dao.FavoriteDao
import ro.cylavel.favorite.data.model.Favorite
import ro.cylavel.location.data.dao.CityDao
import ro.cylavel.location.data.dao.CountyDao
import ro.cylavel.location.data.models.City
import ro.cylavel.location.data.models.County
import ro.cylavel.messenger.data.dao.MessageNotificationDao
import ro.cylavel.messenger.data.models.MessageNotification

@Database(
    entities = [Favorite::class, MessageNotification::class, City::class, County::class, SavedParam::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun favoriteDao(): FavoriteDao

    abstract fun messageNotificationDao(): MessageNotificationDao

    abstract fun cityDao(): CityDao

    abstract fun countyDao(): CountyDao

    abstract fun savedParamDao(): SavedParamDao
}
