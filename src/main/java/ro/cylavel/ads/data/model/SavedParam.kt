package ro.cylavel.ads.data.model

import androidx.room.Entity

/**
 * One input of the ad draft saved while posting: target 0 for the ad params, 1 for the extra
 * params.
 */
@Entity(tableName = "saved_params", primaryKeys = ["key", "target"])
data class SavedParam(val key: String, val value: String?, val target: Int)
