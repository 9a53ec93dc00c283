/*
 * Room data access for the counties table, with a bulk insert, lookups by id or code, and the
 * whole table in name order.
 */
package ro.cylavel.location.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ro.cylavel.location.data.models.County

@Dao
interface CountyDao {

    /**
     * With REPLACE, a county whose id already exists is overwritten instead of making the insert
     * fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(counties: List<County>)

    @Query("select * from counties where id=:id")
    fun getWhereId(id: Int): County?

    @Query("select * from counties where code=:code")
    fun getWhereCode(code: String): County?

    @Query("select * from counties order by name")
    fun all(): List<County>
}
