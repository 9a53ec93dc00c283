/*
 * Turns a JSON array string into a CountyResponse holding County objects, following the same
 * pattern as the city parser. Unlike that parser, the constructor here is public, so the factory
 * is not the only way to get an instance. A county missing id, name or code is logged and skipped.
 */
package ro.cylavel.location.data.parser

import ro.cylavel.location.data.api.response.CountyResponse
import ro.cylavel.location.data.models.County
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CountyParser {

    class CountyParserFactory
    private constructor() {

        companion object {
            fun builder(): CountyParserFactory {
                return CountyParserFactory()
            }
        }

        fun build(): CountyParser {
            return CountyParser()
        }
    }

    fun parseCounties(result: String): CountyResponse {
        val counties = arrayListOf<County>()

        try {
            val jsonArray = JSONArray(result)

            // An empty array makes this loop run zero times, which yields success with an empty
            // list.
            for (i in 0..(jsonArray.length() - 1)) {
                val countyJS = jsonArray.getJSONObject(i)
                val county = parseCounty(countyJS)

                if (county != null) {
                    counties.add(county)
                }
            }

            return CountyResponse(success = true, message = "", data = counties)
        } catch (e: JSONException) {
            e.printStackTrace()
            return CountyResponse(success = false, message = "Something went wrong", data = counties)
        }
    }

    /**
     * Returns null rather than throwing, which lets the loop in parseCounties keep going past a
     * bad entry.
     */
    private fun parseCounty(countyJS: JSONObject): County? {
        try {
            return County(
                    id = countyJS.getInt("id"),
                    name = countyJS.getString("name"),
                    code = countyJS.getString("code")
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }
}
