/*
 * Room access to the cities table: a bulk insert that replaces clashing rows, a lookup by id that
 * yields null when absent, and a county's cities by descending importance, then title.
 */
package ro.cylavel.location.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ro.cylavel.location.data.models.City

@Dao
interface CityDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(cities: List<City>)

    @Query("select * from cities where id=:id")
    fun getWhereId(id: Int): City?

    @Query("select * from cities where county_code=:countyCode order by importance desc, title")
    fun getWhereCountyCodeOrderByImportanceAndTitle(countyCode: String): List<City>
}
