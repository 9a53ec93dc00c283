/*
 * Model of a purchased package that Gson fills from JSON and that is passed on as a Parcelable.
 */
package ro.cylavel.profile.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A package the user bought (user-packages): the package itself, its slots and the ads placed in
 * it. Every field has a default, so Gson keeps the default for a key the JSON lacks.
 */
data class PackageAd(
    @SerializedName(value = "package")
    var packageBuy: PackageBuy? = null,
    @SerializedName(value = "package_slots")
    var packageSlots: Int = 0,
    @SerializedName(value = "ads")
    var ads: List<Any?> = ArrayList(),
    @SerializedName(value = "created_at")
    var createdAt: String? = null,
    @SerializedName(value = "expired_at")
    var expiredAt: PaidAt? = null
) : Parcelable {
    /**
     * Reads must follow the order of writeToParcel exactly: package, slots, ads, created_at,
     * expired_at. A swap would read one field's bytes as another field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PackageBuy::class.java.classLoader),
        parcel.readInt(),
        parcel.readArrayList(PackageAd::class.java.classLoader) ?: ArrayList<Any?>(),
        parcel.readString(),
        parcel.readParcelable(PaidAt::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(packageBuy, flags)
        parcel.writeInt(packageSlots)
        // writeList stores each element by its runtime type, so every element must be a type a
        // Parcel can write.
        parcel.writeList(ads)
        parcel.writeString(createdAt)
        parcel.writeParcelable(expiredAt, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<PackageAd> {
        override fun createFromParcel(parcel: Parcel): PackageAd = PackageAd(parcel)

        override fun newArray(size: Int): Array<PackageAd?> = arrayOfNulls(size)
    }
}
