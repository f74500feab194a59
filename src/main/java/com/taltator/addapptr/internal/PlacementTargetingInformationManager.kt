/*
 * Builds the targeting information for one ad. Without global targeting it returns the placement's
 * own information unchanged. With global targeting, placement keywords win over global ones,
 * server keywords are merged on top, and the content URL falls back from placement to global.
 * Subclasses can override getSpecificTargetingInformation to supply per-network data.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.TargetingInformation

open class PlacementTargetingInformationManager(
    private val placementTargetingInformation: TargetingInformation?
) {

    fun extractTargetingInfo(ad: Ad, useGlobalTargeting: Boolean): TargetingInformation? {
        val placementTargetingInf = getSpecificTargetingInformation(ad.config.network)
        return if (useGlobalTargeting) {
            // placementTargetingMap, globalTargetingMap and fromServerTargetingMap can all be null,
            // so we have to support nullable values
            val targetingMap = if (AdController.networkWhitelistForTargeting
                    .isNotEmpty() && !AdController.networkWhitelistForTargeting
                    .contains(ad.config.network)
            ) {
                // skip whole iteration
                null
            } else {
                val placementTargetingMap = placementTargetingInf?.keywordTargetingMap
                val globalTargetingMap = GlobalTargetingInformation.keywordTargetingMap
                // placement keywords take precedence over global ones
                var keywordMap: Map<String, List<String>>? = when {
                    // isNullOrEmpty means an empty placement map counts as absent, so the global
                    // map is used instead.
                    !placementTargetingMap.isNullOrEmpty() -> placementTargetingMap
                    !globalTargetingMap.isNullOrEmpty() -> globalTargetingMap
                    else -> null
                }
                val fromServerTargetingMap = GlobalTargetingInformation.keywordTargetingFromServer
                if (!fromServerTargetingMap.isNullOrEmpty()) {
                    val localMap = keywordMap
                    keywordMap = if (!localMap.isNullOrEmpty()) {
                        // merge server keywords into the local ones, key by key
                        localMap.keys.plus(fromServerTargetingMap.keys).associateWith {
                            (localMap[it] ?: listOf()) + (fromServerTargetingMap[it]
                                ?: listOf())
                        }
                    } else {
                        fromServerTargetingMap
                    }
                }
                keywordMap
            }
            val contentTargetingUrl = placementTargetingInf?.contentTargetingUrl
                ?: GlobalTargetingInformation.contentTargetingUrl
            // Returns null rather than an empty object when neither keywords nor a content URL
            // exist.
            if (targetingMap == null && contentTargetingUrl == null) {
                null
            } else {
                TargetingInformation(targetingMap, contentTargetingUrl)
            }
        } else {
            placementTargetingInf
        }
    }

    /**
     * The base version ignores the network and always returns the constructor value, which may be
     * null.
     */
    open fun getSpecificTargetingInformation(
        @Suppress("UNUSED_PARAMETER") network: AdNetwork
    ): TargetingInformation? {
        return placementTargetingInformation
    }
}
