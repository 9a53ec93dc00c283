/*
 * Stateless helpers that turn lists of Value items into label lists, independent copies,
 * comma-joined strings, indexed field names and a JSON array string.
 */
package ro.cylavel.utilities.inputs.utils

import org.json.JSONObject
import ro.cylavel.utilities.inputs.Value

object InputsUtils {

    fun generateLabelStringArrayFromValues(values: ArrayList<Value>): ArrayList<String> {
        val labels = ArrayList<String>()

        values.forEach { value ->
            value?.let {
                labels.add(it.label)
            }
        }

        return labels
    }
    /**
     * Builds new Value objects from id and label and carries over isSelected, so toggling
     * selection on a copy leaves the source items unchanged.
     */
    fun cloneValuesArray(values: ArrayList<Value>): ArrayList<Value> {
        val clonedValues = ArrayList<Value>()

        values.forEach { value ->
            value?.let {
                clonedValues.add(
                        Value(value.id, value.label).apply { isSelected = value.isSelected }
                )
            }
        }

        return clonedValues
    }

    fun generateStringValueFromArray(values: ArrayList<String>): String {
        var string = ""

        values.forEach { value ->
            string += "$value,"
        }

        // Drops the trailing comma: ["a", "b"] builds "a,b," and returns "a,b", while an empty
        // list returns "".
        if (values.size > 0) {
            string = string.substring(0, string.length - 1)
        }

        return string
    }

    fun generateNameWithIndex(name: String, index: Int): String {
        // Every "[]" is replaced with the index, so ("tags[]", 2) and ("tags", 2) both give
        // "tags[2]".
        return if (name.contains("[]")) {
            name.replace("[]", "[$index]")
        } else {
            "$name[$index]"
        }
    }

    fun generateJsonArrayStringFromValuesArray(values: ArrayList<Value>): String {
        var string = "["

        values.forEach { value ->
            if (value.id.isNotEmpty()) {
                string += "{\"id\":${value.id}},"
            } else if (value.label.isNotEmpty()) {
                string += "{\"title\":${JSONObject.quote(value.label)}},"
            }
        }

        if (values.isNotEmpty()) {
            string = string.substring(0, string.length - 1)
        }

        string += "]"

        return string
    }
}
