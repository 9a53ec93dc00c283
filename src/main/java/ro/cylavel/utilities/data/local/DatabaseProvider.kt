/*
 * Builds and caches one Room AppDatabase on the file cylavel.db, and builds it again once the
 * cached one reports closed. The lock on the object keeps concurrent callers from building two
 * instances. Destructive migration drops data on a schema change, and queries are allowed on the
 * main thread.
 */
package ro.cylavel.utilities.data.local

import androidx.room.Room

import ro.cylavel.App

object DatabaseProvider {
    private var instance : AppDatabase? = null

    fun database(): AppDatabase{
        synchronized(this) {
            // Rebuild the database when the cached one has been closed
            if (instance?.isOpen == false)
                instance = Room.databaseBuilder(
                    App.getAppContext(),
                    AppDatabase::class.java, "cylavel.db"
                ).fallbackToDestructiveMigration().allowMainThreadQueries().build()
            else if (instance == null)
                instance = Room.databaseBuilder(
                    App.getAppContext(),
                    AppDatabase::class.java, "cylavel.db"
                ).fallbackToDestructiveMigration().allowMainThreadQueries().build()
            return instance ?: throw UninitializedPropertyAccessException("instance")
        }
    }
}
