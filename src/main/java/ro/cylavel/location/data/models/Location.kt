/*
 * Mutable record for one location entry in the picker.
 */
package ro.cylavel.location.data.models

data class Location(
    var id: Int? = null,
    var cityId: Int? = null,
    var countyId: Int? = null,
    var label: String? = null,
    var createdAt: Long = 0L,
    var updatedAt: Long = 0L
) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy all ignore it.
     */
    var showArrow: Boolean = false
}
