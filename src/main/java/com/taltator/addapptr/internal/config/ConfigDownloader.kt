/*
 * Fetches the rules JSON over HTTP on a background thread, trying the servers ConfigApiManager
 * offers in turn. On the main thread, a body that parses is stored with a timestamp in
 * ConfigCacheManager and then applied. Applying sends server-log events, server keywords, ADCOLONY
 * ad ids, placement configs and rules, and the consent opt-in flag to their holders. The cache
 * replaces the network when its state says cache first, and serves as fallback when the state says
 * API first and every server failed.
 */
package com.taltator.addapptr.internal.config

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.MediationType
import com.taltator.addapptr.internal.AdController
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.ad.networkhelpers.AdColonyHelper
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ManagedConsentManager
import com.taltator.addapptr.internal.module.ServerLogger
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Downloads the rules from the server that ConfigApiManager picks, keeps them in
 * ConfigCacheManager and hands them to the placements.
 */
internal object ConfigDownloader {
    /**
     * Set from the start configuration: a server that stands for every default rules server (the
     * default server's host and path are appended to it).
     */
    var rulesUrl: String? = null
    /**
     * Results are posted here, so the running flag and everything apply touches change on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Stops overlapping downloads. It is read and set without a lock, and its reset is posted to
     * the main thread.
     */
    private var running = false

    /**
     * Parsed form of one rules body; rules keeps the order of the JSON array.
     */
    class Rules(
        val placementConfigs: Map<String, List<PlacementConfig>>,
        val rules: ArrayList<AdConfig>,
        val keywords: Map<String, List<String>>?,
        val consentOptIn: Boolean,
        val serverLogEvents: Set<String>
    )

    fun download() {
        if (running) {
            return
        }
        /**
         * Cache first returns before the running flag is set, so no request is made at all.
         */
        val cacheState = ConfigCacheManager.getTimeStampRules()
        if (cacheState == ConfigCacheManager.ConfigCacheState.USE_CACHE_FIRST) {
            applyCachedRules()
            return
        }
        running = true
        ConfigApiManager.updateRetryCounters()
        Thread {
            val downloaded = downloadFromServers()
            mainHandler.post {
                running = false
                if (downloaded != null) {
                    ConfigCacheManager.writeRules(downloaded.first)
                    ConfigCacheManager.writeTimeStamp()
                    apply(downloaded.second)
                } else if (cacheState == ConfigCacheManager.ConfigCacheState.USE_API_FIRST) {
                    applyCachedRules()
                }
            }
        }.start()
    }

    private fun downloadFromServers(): Pair<String, Rules>? {
        // Loops until a server yields a body that parses. A failed request and a body that does
        // not parse both move on to the next server. The loop ends with null only when
        // canDownloadFromAnotherServer returns null.
        while (true) {
            val url = ConfigApiManager.chooseRequestURL()
            val body = get(requestUrl(url))
            val rules = body?.let { parse(it) }
            if (body != null && rules != null) {
                ConfigApiManager.onDownloadingFinished()
                return Pair(body, rules)
            }
            if (ConfigApiManager.canDownloadFromAnotherServer() == null) {
                return null
            }
        }
    }

    private fun requestUrl(serverUrl: String): String {
        val base = rulesUrl?.let { it.trimEnd('/') + "/" + serverUrl.substringAfter("://") } ?: serverUrl
        // The linked map keeps the query parameters in this order, and a missing test bundle is
        // sent as an empty value.
        val params = linkedMapOf(
            "appid" to AdRequestParams.appID,
            "testid" to AdRequestParams.testAppId.toString(),
            "bundle" to (AdRequestParams.testAppBundle ?: ""),
            "model" to AdRequestParams.model,
            "sdk" to Version.FULL_NAME
        )
        return base + "?" + params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    }

    private fun get(url: String): String? {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Ten seconds each for connecting and for reading.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                // Any status outside 200..299 is logged and gives null, and disconnect runs in
                // both cases.
                if (connection.responseCode in 200..299) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.w(this, "Rules server $url answered ${connection.responseCode}")
                    }
                    null
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Rules download from $url failed", e)
            }
            null
        }
    }

    private fun applyCachedRules() {
        // A missing or unparsable cache applies nothing.
        ConfigCacheManager.readCacheRules()?.let { parse(it) }?.let { apply(it) }
    }

    private fun apply(rules: Rules) {
        ServerLogger.switchedOnEvents = rules.serverLogEvents
        GlobalTargetingInformation.keywordTargetingFromServer = rules.keywords
        // Each ADCOLONY rule's ad id is reported before AdController receives the rules.
        for (rule in rules.rules) {
            if (rule.network == AdNetwork.ADCOLONY) {
                AdColonyHelper.onNewAdIdDownloaded(rule.adId)
            }
        }
        AdController.onRulesDownloaded(rules.placementConfigs, rules.rules)
        ManagedConsentManager.consentOptIn = rules.consentOptIn
    }

    /**
     * Reads the rules JSON; null when it is not valid. Rules naming an unknown network, ad type or
     * size are skipped.
     */
    fun parse(body: String): Rules? {
        // A missing required field or a wrong JSON type throws and makes the whole result null. An
        // unknown enum value only drops its own rule.
        return try {
            val json = JSONObject(body)
            val placementConfigs = HashMap<String, List<PlacementConfig>>()
            json.optJSONObject("placements")?.let { placements ->
                for (placementName in placements.keys()) {
                    val list = placements.getJSONArray(placementName)
                    placementConfigs[placementName] = (0 until list.length()).map { parsePlacementConfig(list.getJSONObject(it)) }
                }
            }
            val rules = ArrayList<AdConfig>()
            json.optJSONArray("rules")?.let { array ->
                for (i in 0 until array.length()) {
                    parseRule(array.getJSONObject(i))?.let { rules.add(it) }
                }
            }
            val keywords = json.optJSONObject("keywords")?.let { keywords ->
                keywords.keys().asSequence().associateWith { key -> strings(keywords.getJSONArray(key)) }
            }
            // A missing serverLog array gives an empty set, which replaces any earlier set when
            // the rules are applied.
            val serverLog = json.optJSONArray("serverLog")?.let { strings(it).toSet() } ?: emptySet()
            Rules(placementConfigs, rules, keywords, json.optBoolean("consentOptIn", false), serverLog)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot parse rules", e)
            }
            null
        }
    }

    private fun strings(array: JSONArray) = (0 until array.length()).map { array.getString(it) }

    /**
     * Absent fields fall back to share 100, delay 0, general rules accepted, and 0 for every cap
     * and interval; name is required.
     */
    private fun parsePlacementConfig(json: JSONObject) = PlacementConfig(
        json.getString("name"),
        json.optInt("share", 100),
        json.optLong("initialDelay", 0),
        json.optBoolean("acceptsGeneralRules", true),
        json.optInt("maxImpressionsPerSession", 0),
        json.optInt("maxImpressionsPerHour", 0),
        json.optInt("maxImpressionsPerDay", 0),
        json.optInt("maxImpressionsPerWeek", 0),
        json.optInt("maxImpressionPerMonth", 0),
        json.optInt("minTimeBetweenImpressions", 0),
        json.optLong("bannerRefreshInterval", 0)
    )

    private fun parseRule(json: JSONObject): AdConfig? {
        // optString gives an empty string for a missing key, which matches no enum name, so the
        // rule is skipped.
        val network = enumValueOrNull<AdNetwork>(json.optString("network")) ?: return null
        val adType = enumValueOrNull<AdType>(json.optString("adType")) ?: return null
        // A present but unknown size skips the rule, while an absent size becomes null. Unknown
        // supported sizes are simply dropped.
        val bannerSize = if (json.has("bannerSize")) {
            bannerSize(json.getString("bannerSize")) ?: return null
        } else {
            null
        }
        val supportedSizes = json.optJSONArray("supportedPlacementSizes")?.let { strings(it).mapNotNull { name -> bannerSize(name) } } ?: emptyList()
        // adId is required and throws when missing. An empty placementName or extraInfo becomes
        // null, and an unknown mediation type becomes WATERFALL.
        return AdConfig(
            network,
            json.getString("adId"),
            adType,
            bannerSize,
            json.optString("placementName").takeIf { it.isNotEmpty() },
            json.optInt("priority", 0),
            json.optInt("percentage", 0),
            json.optBoolean("rta", false),
            json.optBoolean("directDeal", false),
            enumValueOrNull<MediationType>(json.optString("mediationType")) ?: MediationType.WATERFALL,
            json.optDouble("rtaPriceFactor", 1.0),
            json.optString("extraInfo").takeIf { it.isNotEmpty() },
            supportedSizes
        )
    }

    /**
     * Matches the server's configName, not the enum constant's name.
     */
    private fun bannerSize(configName: String) = BannerSize.values().firstOrNull { it.configName == configName }

    /**
     * Exact, case-sensitive match on name; unlike valueOf, it returns null instead of throwing.
     */
    private inline fun <reified T : Enum<T>> enumValueOrNull(name: String): T? =
        enumValues<T>().firstOrNull { it.name == name }
}
