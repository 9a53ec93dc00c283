/*
 * A single shared map of the fields of the ad being posted. set replaces every field, put merges
 * new fields in, and clear empties the map. getInstance creates the holder on first use.
 */
package ro.cylavel.ads.data.utils

/**
 * Holds the fields of the ad being posted, as sent to the add endpoint.
 */
class AddAdUtils private constructor() {

    private val addFields = HashMap<String, String>()

    /** Replaces every field with the given ones. */
    fun setAddFields(fields: HashMap<String, String>) {
        // Clears first, so fields that are not in the new map are dropped.
        addFields.clear()
        addFields.putAll(fields)
    }

    /**
     * Merges the given fields in: keys already present take the new values and other keys stay.
     */
    fun putAddFields(fields: HashMap<String, String>) {
        addFields.putAll(fields)
    }

    fun putAddField(key: String, value: String) {
        addFields[key] = value
    }

    /**
     * Returns the live map; a caller that changes it changes the shared state.
     */
    fun getAddFields(): HashMap<String, String> {
        return addFields
    }

    fun clearAddFields() {
        addFields.clear()
    }

    companion object {
        private var instance: AddAdUtils? = null

        fun getInstance(): AddAdUtils {
            // Created on the first call and returned on every later call.
            return instance ?: AddAdUtils().also { instance = it }
        }
    }
}
