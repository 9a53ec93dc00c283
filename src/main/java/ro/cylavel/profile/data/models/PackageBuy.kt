/*
 * Holds one purchasable package as Gson maps it from JSON keys, and flattens it into an Android
 * Parcel so it can be passed between components. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means changing both.
 */
package ro.cylavel.profile.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PackageBuy(
    @SerializedName(value = "id")
    val id: Int,
    @SerializedName(value = "slots")
    val slots: Int,
    @SerializedName(value = "price")
    val price: Float,
    @SerializedName(value = "price_sms")
    val priceSms: Float,
    @SerializedName(value = "category")
    var category: PackageCategory?,
    @SerializedName(value = "specialOfferImageURL")
    var specialOfferImageUrl: String?,
    @SerializedName(value = "can_be_purchased")
    var canBePurchased: Boolean?,
    var isSelected: Boolean? = false
) : Parcelable {
    /**
     * Nullable booleans are read with readValue, so a null written by writeValue comes back as
     * null rather than false.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        slots = parcel.readInt(),
        price = parcel.readFloat(),
        priceSms = parcel.readFloat(),
        category = parcel.readParcelable(PackageCategory::class.java.classLoader),
        specialOfferImageUrl = parcel.readString(),
        canBePurchased = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        isSelected = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(slots)
        parcel.writeFloat(price)
        parcel.writeFloat(priceSms)
        // writeParcelable stores the class name along with the data, which lets a null category
        // round-trip as null.
        parcel.writeParcelable(category, flags)
        parcel.writeString(specialOfferImageUrl)
        parcel.writeValue(canBePurchased)
        parcel.writeValue(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator for this class through this companion, which is named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<PackageBuy> {
        override fun createFromParcel(parcel: Parcel): PackageBuy {
            return PackageBuy(parcel)
        }

        override fun newArray(size: Int): Array<PackageBuy?> {
            return arrayOfNulls(size)
        }
    }
}
