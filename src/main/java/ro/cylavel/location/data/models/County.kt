/*
 * Room entity for the counties table, keyed by id; title and label both return name.
 */
package ro.cylavel.location.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "counties")
data class County(
    @PrimaryKey val id: Int,
    val name: String,
    val code: String
) : Serializable {
    val title: String
        get() = name

    val label: String
        get() = name
}
