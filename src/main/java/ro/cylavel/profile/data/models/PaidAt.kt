/*
 * Holds a payment timestamp as Gson receives it: a date string plus a timezone type and a timezone
 * name, all nullable and defaulting to null. It is parcelled field by field in declaration order.
 */
package ro.cylavel.profile.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaidAt(
    @SerializedName(value = "date")
    var date: String? = null,
    @SerializedName(value = "timezone_type")
    var timezoneType: Int? = null,
    @SerializedName(value = "timezone")
    var timezone: String? = null
) : Parcelable {
    /**
     * Reads date, timezoneType and timezone in the order writeToParcel writes them, and
     * timezoneType goes through readValue so that a null value survives.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeValue(timezoneType)
        parcel.writeString(timezone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaidAt> {
        override fun createFromParcel(parcel: Parcel): PaidAt {
            return PaidAt(parcel)
        }

        override fun newArray(size: Int): Array<PaidAt?> {
            return arrayOfNulls(size)
        }
    }
}
