package ro.cylavel.favorite.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A locally kept favourite: favId is the ad id, type what kind of favourite it is.
 */
@Entity(tableName = "favorite")
data class Favorite(
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(name = "fav_id") val favId: Int,
    val type: Int
)
