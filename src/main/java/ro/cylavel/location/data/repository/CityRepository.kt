/*
 * Reads cities through the city DAO and fetches the database from DatabaseProvider on every call.
 * Both constructors are private, so instances come only from
 * CityRepositoryFactory.builder().build().
 */
package ro.cylavel.location.data.repository

import ro.cylavel.location.data.models.City
import ro.cylavel.utilities.data.local.DatabaseProvider

class CityRepository private constructor() {

    /**
     * The DAO call runs on the calling thread, and its result is passed back unchanged.
     */
    fun getWhereId(id: Int): City? = DatabaseProvider.database().cityDao().getWhereId(id)

    fun getWhereCountyCodeOrderByImportanceAndTitle(countyCode: String): List<City> =
        DatabaseProvider.database().cityDao().getWhereCountyCodeOrderByImportanceAndTitle(countyCode)

    class CityRepositoryFactory private constructor() {

        fun build(): CityRepository {
            return CityRepository()
        }

        companion object {
            fun builder(): CityRepositoryFactory {
                return CityRepositoryFactory()
            }
        }
    }
}
