/*
 * Holds a category id and name, and is parcelled so that it can be nested inside a package through
 * writeParcelable.
 */
package ro.cylavel.profile.data.models

import android.os.Parcel
import android.os.Parcelable

data class PackageCategory(
    var id: Int?,
    var name: String?
) : Parcelable {
    /**
     * The read order must match writeToParcel, and id uses readValue so that a null id stays null
     * instead of becoming 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageCategory> {
        override fun createFromParcel(parcel: Parcel): PackageCategory {
            return PackageCategory(parcel)
        }

        override fun newArray(size: Int): Array<PackageCategory?> {
            return arrayOfNulls(size)
        }
    }
}
