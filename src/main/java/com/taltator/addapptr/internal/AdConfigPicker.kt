/*
 * Chooses which ad configuration of a placement to request next, using a replaceable list of
 * configs and the placement's statistics. pickAd scans the configs, skips AdConfig entries whose
 * network is disabled, and keeps a running best by priority, then a share-based factor, then
 * percentage, response rate and oldest try. pickAdConfig stores its result in pickedConfig,
 * canPickConfig only checks whether a pick exists, and removeConfig drops a config so later picks
 * leave it out.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

import java.util.ArrayList

internal class AdConfigPicker {
    var configurations: ArrayList<AbstractAdConfig>? = null
        set(value) {
            pickedConfig = null
            field = value
        }

    var pickedConfig: AbstractAdConfig? = null
        private set

    // Picks the config with the best priority; ties are broken by impression share, percentage,
    // response rate and the least recent try.
    private fun pickAd(configs: ArrayList<AbstractAdConfig>, stats: PlacementStats): AbstractAdConfig? {
        // Lower priority numbers win, so this high starting value lets the first eligible config
        // with a lower number be taken.
        var maxPriority = 999999
        var maxPercentage = 0
        var maxPriorityFactor = 0.0f
        var maxLastTryTimestamp = 0L
        var bestConfig: AbstractAdConfig? = null
        for (currentConfig in configs) {
            if (currentConfig is AdConfig && !SupportedNetworks.isNetworkEnabled(currentConfig.network)) {
                continue
            }
            // The factor compares the share a config should get with what it got. With 100 total
            // impressions, 30 percent and 20 own impressions it is 100*30/100/20 = 1.5. Before any
            // impressions it is 30/50 = 0.6, and 0 percent gives 0.
            val priorityFactor: Float = if (currentConfig.percentage == 0) {
                0.0f
            } else {
                if (stats.totalImpressionsCount == 0) {
                    currentConfig.percentage.toFloat() / 50.0f
                } else {
                    var currentNetworkImpressions = stats.getImpressionsCount(currentConfig).toFloat()
                    if (currentNetworkImpressions == 0.0f) {
                        // Replacing zero avoids a division by zero and gives an unserved config a
                        // high score, such as 100*30/100/0.8 = 37.5.
                        currentNetworkImpressions = 0.8f
                    }
                    stats.totalImpressionsCount * currentConfig.percentage / 100.0f / currentNetworkImpressions
                }
            }

            var choose = false
            if (currentConfig.priority < maxPriority) {
                choose = true
            }
            // A higher factor also wins at an equal priority, not only at a lower one.
            if (priorityFactor > maxPriorityFactor && currentConfig.priority <= maxPriority) {
                choose = true
            }
            if (currentConfig.priority == maxPriority && priorityFactor == maxPriorityFactor && currentConfig.percentage > maxPercentage) {
                choose = true
            }

            // Both rates default to 100 percent when no requests are recorded. They use integer
            // division, so 2 responses to 3 requests gives 66.
            var responseRate = 100
            var bestResponseRate = 100
            if (currentConfig.priority == maxPriority && priorityFactor == maxPriorityFactor && currentConfig.percentage == maxPercentage) {
                val currentNetworkStat = stats.totalNetworksStatistics[currentConfig]
                val bestNetworkStat: AdNetworkStatistics? = bestConfig?.let { stats.totalNetworksStatistics[it] }

                if (currentNetworkStat != null && currentNetworkStat.numRequests > 0) {
                    responseRate = 100 * currentNetworkStat.numResponses / currentNetworkStat.numRequests
                }
                if (bestNetworkStat != null && bestNetworkStat.numRequests > 0) {
                    bestResponseRate = 100 * bestNetworkStat.numResponses / bestNetworkStat.numRequests
                }
                if (responseRate > bestResponseRate) {
                    choose = true
                }
            }
            // The last tie-break favours the config tried least recently.
            if (currentConfig.priority == maxPriority && priorityFactor == maxPriorityFactor && currentConfig.percentage == maxPercentage && responseRate == bestResponseRate && currentConfig.lastTryTimestamp < maxLastTryTimestamp) {
                choose = true
            }

            if (choose) {
                bestConfig = currentConfig
                maxPriority = bestConfig.priority
                maxPriorityFactor = priorityFactor
                maxPercentage = bestConfig.percentage
                maxLastTryTimestamp = bestConfig.lastTryTimestamp
            }
        }
        return bestConfig
    }

    /**
     * Runs the same selection without storing the result in pickedConfig.
     */
    fun canPickConfig(stats: PlacementStats): Boolean {
        val allConfigs = configurations ?: return false
        return pickAd(allConfigs, stats) != null
    }

    fun pickAdConfig(stats: PlacementStats): AbstractAdConfig? {
        val allConfigs = configurations ?: return null
        pickedConfig = pickAd(allConfigs, stats)
        return pickedConfig
    }

    fun removeConfig(config: AbstractAdConfig?) {
        if (config != null) {
            configurations?.remove(config)
        }
    }
}
