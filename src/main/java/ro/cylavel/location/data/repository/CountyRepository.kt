/*
 * Reads counties through CountyDao and fetches the database from DatabaseProvider on every call.
 * Both constructors are private, so instances come only from
 * CountyRepositoryFactory.builder().build().
 */
package ro.cylavel.location.data.repository

import ro.cylavel.location.data.models.County
import ro.cylavel.utilities.data.local.DatabaseProvider

class CountyRepository private constructor() {

    fun getWhereId(id: Int): County? = DatabaseProvider.database().countyDao().getWhereId(id)

    /**
     * Returns null when no county has that code; all() gives an empty list for an empty table.
     */
    fun getWhereCode(code: String): County? = DatabaseProvider.database().countyDao().getWhereCode(code)

    fun all(): List<County> = DatabaseProvider.database().countyDao().all()

    class CountyRepositoryFactory private constructor() {

        fun build(): CountyRepository {
            return CountyRepository()
        }

        companion object {
            fun builder(): CountyRepositoryFactory {
                return CountyRepositoryFactory()
            }
        }
    }
}
