/*
 * Builds a Field from a JSON callback string by reading the object at add.<fieldName>. It copies
 * that object's type, name and label, plus its default_values entries as key/value pairs. Any
 * missing key or wrong JSON type throws a JSONException, which is printed and turned into a null
 * result.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet.parser

import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.fields.data.models.Field
import ro.cylavel.fields.data.models.Value

object FieldParser {

    fun parseFieldFromCallback(jsonString: String, fieldName: String): Field? {
        try {
            val jsonData = JSONObject(jsonString)
            val addData = jsonData.getJSONObject("add")
            val itemData = addData.getJSONObject(fieldName)
            val type = itemData.getString("type")
            val name = itemData.getString("name")
            val label = itemData.getString("label")
            val defaultValuesJson = itemData.getJSONArray("default_values")
            // The defaults are collected first, so a malformed entry aborts the parse before any
            // Field is created.
            val defaultValues = ArrayList<Value>()
            for (i in 0 until defaultValuesJson.length()) {
                val defaultValuesData = defaultValuesJson.getJSONObject(i)
                val key = defaultValuesData.getString("key")
                val value = defaultValuesData.getString("value")
                defaultValues.add(Value(key, value))
            }
            val field = Field()
            field.label = label
            field.name = name
            field.type = type
            // A fresh list is assigned and then filled, so the Field does not share the local
            // defaultValues list.
            field.defaultValues = ArrayList()
            field.defaultValues.addAll(defaultValues)
            return field
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }
}
