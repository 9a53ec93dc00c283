/*
 * Turns a JSON array string into a CityResponse holding City objects. The private constructor
 * means instances come only from CityParserFactory.builder().build(). Each element is parsed
 * separately, and an element missing a required field is logged and skipped, so it does not fail
 * the whole parse.
 */
package ro.cylavel.location.data.parser

import ro.cylavel.location.data.api.response.CityResponse
import ro.cylavel.location.data.models.City
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CityParser
private constructor() {

    class CityParserFactory
    private constructor() {

        companion object {
            fun builder(): CityParserFactory {
                return CityParserFactory()
            }
        }

        fun build(): CityParser {
            return CityParser()
        }
    }

    fun parseCities(result: String): CityResponse {
        val cities = arrayListOf<City>()

        try {
            val jsonArray = JSONArray(result)

            // An empty array makes this loop run zero times, which yields success with an empty
            // list.
            for (i in 0..(jsonArray.length() - 1)) {
                val cityJS = jsonArray.getJSONObject(i)
                val city = parseCity(cityJS)

                if (city != null) {
                    cities.add(city)
                }
            }

            return CityResponse(success = true, message = "", data = cities)
        } catch (e: JSONException) {
            e.printStackTrace()
            return CityResponse(success = false, message = "Something went wrong", data = cities)
        }
    }

    private fun parseCity(cityJS: JSONObject): City? {
        try {
            return City(
                cityJS.getInt("id"),
                cityJS.getString("name"),
                cityJS.getString("county_code"),
                cityJS.getInt("importance"),
                cityJS.getString("lat").toDoubleOrNull() ?: 0.0,
                cityJS.getString("lng").toDoubleOrNull() ?: 0.0
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }
}
