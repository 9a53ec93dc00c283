/*
 * Room entity for the cities table, keyed by id. countyCode is stored in the column county_code,
 * and label simply returns title.
 */
package ro.cylavel.location.data.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "cities")
data class City(
    @PrimaryKey val id: Int,
    val title: String,
    @ColumnInfo(name = "county_code") val countyCode: String,
    val importance: Int,
    val lat: Double,
    val lng: Double
) : Serializable {
    val label: String
        get() = title
}
