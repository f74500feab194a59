/*
 * Reads JSON fields with fallbacks, returning an empty array or empty string instead of throwing
 * when the key is absent.
 */
package app.util

import org.json.JSONArray
import org.json.JSONObject

object JsonHelper {

    fun optJsonArray(jsonObject: JSONObject, key: String): JSONArray {
        if (jsonObject.has(key)) {
            return jsonObject.getJSONArray(key)
        }
        return JSONArray()
    }

    fun optString(jsonObject: JSONObject, key: String): String {
        if (jsonObject.has(key)) {
            return jsonObject.getString(key)
        }
        return ""
    }
}
