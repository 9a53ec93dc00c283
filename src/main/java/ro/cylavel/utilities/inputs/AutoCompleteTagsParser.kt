/*
 * Reads a JSON response into Value entries: the status must be "success", and each object in its
 * data array is kept only if it has an id.
 */
package ro.cylavel.utilities.inputs

import org.json.JSONException
import org.json.JSONObject

internal class AutoCompleteTagsParser {

    /**
     * Returns an empty list for invalid JSON, for a missing or non-"success" status, or for a
     * missing data array. Array entries that are not objects are skipped.
     */
    fun parseTags(jsonString: String): ArrayList<Value> {
        val tags = ArrayList<Value>()

        try {
            val dataJson = JSONObject(jsonString)
            val status = dataJson.optString("status", "error")
            if (status == "success") {
                val jsonTags = dataJson.optJSONArray("data")
                if (jsonTags != null) {
                    val length = jsonTags.length()
                    for (i in 0 until length) {
                        val jsonValue = jsonTags.optJSONObject(i)

                        val value = if (jsonValue != null) parseTag(jsonValue) else null
                        if (value != null) {
                            tags.add(value)
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        return tags

    }

    private fun parseTag(jsonValue: JSONObject): Value? {
        val id = jsonValue.optString("id", "")
        val label = jsonValue.optString("name", "")

        // A missing or empty id yields null, so parseTags drops the entry. A missing name becomes
        // an empty label.
        return if (id.isNotEmpty()) Value(id, label) else null

    }

}
