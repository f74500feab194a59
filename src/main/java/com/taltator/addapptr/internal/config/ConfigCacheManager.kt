/*
 * Caches the downloaded config text, a protocol version and a save time in shared preferences, and
 * turns the age of that save time into a cache policy. writeRules stores the response but not the
 * time, so writeTimeStamp must also be called; getTimeStampRules reads only that time, and without
 * it returns USE_API_ONLY.
 */
package com.taltator.addapptr.internal.config

import android.util.Log
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper

internal object ConfigCacheManager {

    /**
     * Ordered by cache age: under 36 hours use the cache first, under 14 days try the server
     * before the cache, and when older or unknown use the server only.
     */
    enum class ConfigCacheState {
        USE_CACHE_FIRST,
        USE_API_FIRST,
        USE_API_ONLY,
    }

    private const val SHARED_PREFERENCES_RULES_PROTOCOLVERSION_PREFIX = "aatkit_cached_rules_protocol_"
    private const val SHARED_PREFERENCES_RULES_TIMESTAMP_PREFIX = "aatkit_cached_rules_timestamp_"
    private const val SHARED_PREFERENCES_RULES_PREFIX = "aatkit_cached_rules_"
    private const val TIME_TO_TRY_DOWNLOAD_NEW_CONFIG = (1000 * 60 * 60 * 36).toLong()
    private const val TIME_TO_STOP_USING_CACHED_RULES = (1000 * 60 * 60 * 24 * 14).toLong()

    /**
     * The prefix constants are used as whole keys, so each call removes exactly one stored entry.
     */
    fun clearCacheRules() {
        SharedPreferencesHelper.remove(SHARED_PREFERENCES_RULES_TIMESTAMP_PREFIX)
        SharedPreferencesHelper.remove(SHARED_PREFERENCES_RULES_PREFIX)
        SharedPreferencesHelper.remove(SHARED_PREFERENCES_RULES_PROTOCOLVERSION_PREFIX)
    }

    fun getTimeStampRules(): ConfigCacheState {
        val cachedTimestamp = SharedPreferencesHelper.read(SHARED_PREFERENCES_RULES_TIMESTAMP_PREFIX, null)
        if (cachedTimestamp != null) {
            val cachedTime: Long

            try {
                cachedTime = cachedTimestamp.toLong()
            } catch (nfe: NumberFormatException) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Error parsing cached config timestamp: ${nfe.message}")
                }
                // A stored time that is not a number is treated the same as a missing one.
                return ConfigCacheState.USE_API_ONLY
            }

            // Example: a time saved 40 hours ago is past 36 hours but within 14 days, so
            // USE_API_FIRST is returned; a time in the future gives a negative difference and
            // USE_CACHE_FIRST.
            val timeDiff = System.currentTimeMillis() - cachedTime

            return if (timeDiff < TIME_TO_TRY_DOWNLOAD_NEW_CONFIG) {
                ConfigCacheState.USE_CACHE_FIRST
            } else if (timeDiff < TIME_TO_STOP_USING_CACHED_RULES) {
                ConfigCacheState.USE_API_FIRST
            } else {
                ConfigCacheState.USE_API_ONLY
            }
        }

        return ConfigCacheState.USE_API_ONLY
    }

    fun writeRules(response: String) {
        SharedPreferencesHelper.write(SHARED_PREFERENCES_RULES_PREFIX, response)
        // Stores a fixed protocol version next to the rules for readCacheProtocolVersion; the save
        // time is left unchanged.
        SharedPreferencesHelper.write(SHARED_PREFERENCES_RULES_PROTOCOLVERSION_PREFIX, "23")
    }

    fun writeTimeStamp() {
        SharedPreferencesHelper.write(SHARED_PREFERENCES_RULES_TIMESTAMP_PREFIX, System.currentTimeMillis().toString())
    }

    fun readCacheProtocolVersion() =
        SharedPreferencesHelper.read(SHARED_PREFERENCES_RULES_PROTOCOLVERSION_PREFIX, null)

    fun readCacheRules() =
        SharedPreferencesHelper.read(SHARED_PREFERENCES_RULES_PREFIX, null)
}
