/*
 * Turns a backfill ad response in JSON text into an AdResponse: show_ad becomes a flag,
 * custom_options a string, and each object of the mediation array a MediationEntry built by
 * parseMediationEntry. A malformed entry is printed and skipped, so one bad entry does not fail
 * the whole response.
 */
package app.backfill

import app.util.JsonHelper
import model.AdResponse
import model.MediationEntry
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AdResponseParser {
    @Throws(JSONException::class)
    fun parseBackfillingResponse(backFillAdResponseAsString: String?): AdResponse {
        // A null string is parsed as empty text, which org.json rejects with a JSONException
        // thrown to the caller.
        val jObj = JSONObject(backFillAdResponseAsString ?: "")
        val showAd = jObj.has("show_ad") && jObj.getBoolean("show_ad")
        val customOptions: String = JsonHelper.optString(jObj, "custom_options")
        val mediations: JSONArray? = JsonHelper.optJsonArray(jObj, "mediation")
        // Stays null when the mediation array is missing or empty, so callers see null rather than
        // an empty list.
        var mediationEntryList: MutableList<MediationEntry>? = null
        if (mediations != null && mediations.length() > 0) {
            mediationEntryList = LinkedList()
            for (i in 0 until mediations.length()) {
                try {
                    val medEntry = mediations.getJSONObject(i)
                    mediationEntryList.add(parseMediationEntry(medEntry))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return AdResponse(customOptions, mediationEntryList, showAd)
    }

    @Throws(JSONException::class)
    fun parseMediationEntry(entryJson: JSONObject): MediationEntry {
        val className: String = JsonHelper.optString(entryJson, "className")
        val packageName: String = JsonHelper.optString(entryJson, "packageName")
        val label: String = JsonHelper.optString(entryJson, "label")
        var parameter: MutableMap<String?, String?> = HashMap()
        if (entryJson.has("parameter")) {
            val jParam: JSONObject = entryJson.getJSONObject("parameter")
            parameter = HashMap()
            val keys = jParam.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Values are read with getString; a failure throws out of this method and makes
                // parseBackfillingResponse drop the whole entry.
                parameter[key] = jParam.getString(key)
            }
        }
        return MediationEntry(className, packageName, label, parameter)
    }
}
