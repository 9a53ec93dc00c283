/*
 * Turns a JSON deep-link response into a flat string map. type starts as web_view. When success is
 * true, the data object supplies type, require_log_in, user_token and every params key/value pair.
 * A JSONException stops parsing and returns the map built so far.
 */
package ro.cylavel.utilities.deeplink

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

internal object DeepLinkResponseParser {

    const val TYPE = "type"
    const val MESSAGE = "message"
    const val PARAMS = "params"
    const val KEY = "key"
    const val VALUE = "value"
    const val WEB_VIEW_ACTIVITY = "web_view"
    const val REQUIRE_LOGIN = "require_log_in"
    const val USER_TOKEN = "user_token"

    fun parseDeepLinkResponse(jsonResponse: String): HashMap<String, String> {
        var hashMap = HashMap<String, String>()
        hashMap[TYPE] = WEB_VIEW_ACTIVITY
        try {
            val jsonMain = JSONObject(jsonResponse)
            // data is read before success and message, so a response without data keeps only the
            // default type.
            val jsonData = jsonMain.getJSONObject("data")
            val success = jsonMain.getBoolean("success")
            hashMap[MESSAGE] = jsonMain.optString(MESSAGE, "")

            if (success) {
                hashMap[TYPE] = jsonData.getString(TYPE)
                hashMap[REQUIRE_LOGIN] = jsonData.optString(REQUIRE_LOGIN, "false")
                hashMap[USER_TOKEN] = jsonData.optString(USER_TOKEN, "")

                val params = jsonData.optJSONArray(PARAMS)
                params?.let {
                    for (i in 0 until it.length()) {
                        val jsonParamObj = params.getJSONObject(i)
                        val key = jsonParamObj.getString(KEY)
                        val value = jsonParamObj.getString(VALUE)
                        // Params share the map with the fixed keys, so a param named type or
                        // message overwrites them.
                        hashMap[key] = value
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return hashMap
    }
}
