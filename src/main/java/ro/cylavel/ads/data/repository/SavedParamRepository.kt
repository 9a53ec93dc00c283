/*
 * Gives access to stored SavedParam rows by forwarding each call to the savedParamDao of the
 * database from DatabaseProvider. Instances come only from
 * SavedRepositoryFactory.builder().build(), since both constructors are private.
 */
package ro.cylavel.ads.data.repository

import ro.cylavel.ads.data.model.SavedParam
import ro.cylavel.utilities.data.local.DatabaseProvider

/**
 * The Saved Param Repository
 */
class SavedParamRepository private constructor() {

    /**
     * Get all saved params
     */
    fun all(): ArrayList<SavedParam> {
        // The database is looked up on each call, and the DAO's list result is cast to ArrayList
        // for callers.
        return DatabaseProvider.database().savedParamDao().all() as ArrayList<SavedParam>
    }

    /**
     * Insert a saved param
     */
    fun insert(savedParam: SavedParam) {
        DatabaseProvider.database().savedParamDao().insert(savedParam)
    }

    /**
     * Insert multiple saved params
     */
    fun insertMulti(savedParams: ArrayList<SavedParam>) {
        // The database is fetched once, then each saved param is inserted with its own DAO call in
        // list order; an empty list inserts nothing.
        val database = DatabaseProvider.database()
        for (savedParam in savedParams) {
            database.savedParamDao().insert(savedParam)
        }
    }

    /**
     * Delete all content
     */
    fun deleteAllContent() {
        DatabaseProvider.database().savedParamDao().clearTable()
    }

    /**
     * The Saved Repository Factory
     */
    class SavedRepositoryFactory private constructor() {

        fun build(): SavedParamRepository {
            return SavedParamRepository()
        }

        companion object {

            fun builder(): SavedRepositoryFactory {
                return SavedRepositoryFactory()
            }

        }

    }

}
