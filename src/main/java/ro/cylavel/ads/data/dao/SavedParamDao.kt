/*
 * Room access to the table that holds the ad draft: read every row, upsert one row, or empty the
 * table.
 */
package ro.cylavel.ads.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ro.cylavel.ads.data.model.SavedParam

@Dao
interface SavedParamDao {

    @Query("select * from saved_params")
    fun all(): List<SavedParam>

    /**
     * The primary key is (key, target), so saving the same input again overwrites its earlier
     * value rather than adding a row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(savedParam: SavedParam)

    @Query("delete from saved_params")
    fun clearTable()
}
