/*
 * Counts a placement's ad spaces, mediation cycles, requests, responses, impressions and clicks,
 * with per-rule tallies for requests, responses and impressions. Each count is also forwarded,
 * with the placement, to an optional StatisticsListener. AdLoader reports the requests and
 * responses.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

/**
 * Lifetime counters of one placement, per rule; each count is also told to the statistics
 * listener.
 */
class PlacementStats(private val placement: PlacementImplementation) {
    private var statisticsListener: AATKit.StatisticsListener? = null
    /**
     * Keyed by single rules only; a group's count is summed on demand from its members.
     */
    private val impressions = HashMap<AdConfig, Int>()
    private val networkStatistics = HashMap<AbstractAdConfig, AdNetworkStatistics>()
    private var adSpaces = 0
    private var mediationCycles = 0
    private var clicks = 0

    var totalImpressionsCount: Int = 0
        private set

    /**
     * Exposes the live map rather than a copy, so it changes as requests and responses come in.
     */
    val totalNetworksStatistics: Map<AbstractAdConfig, AdNetworkStatistics>
        get() = networkStatistics

    fun setStatisticsListener(listener: AATKit.StatisticsListener?) {
        statisticsListener = listener
    }

    fun getStatisticsListener(): AATKit.StatisticsListener? = statisticsListener

    /**
     * A group of RTA rules counts the impressions of all its rules.
     */
    fun getImpressionsCount(config: AbstractAdConfig): Int = when (config) {
        is CombinedRtaAdConfig -> config.adConfigs.sumOf { impressions[it] ?: 0 }
        is AdConfig -> impressions[config] ?: 0
        else -> 0
    }

    fun reportMediationCycle() {
        mediationCycles++
        statisticsListener?.countedMediationCycle(placement)
    }

    fun reportAdspace() {
        adSpaces++
        statisticsListener?.countedAdSpace(placement)
    }

    fun reportRequest(config: AdConfig) {
        // The entry is created on the rule's first request or response, with both counts starting
        // at zero.
        networkStatistics.getOrPut(config) { AdNetworkStatistics() }.numRequests++
        statisticsListener?.countedRequest(placement, config.network)
    }

    fun reportResponse(config: AdConfig) {
        networkStatistics.getOrPut(config) { AdNetworkStatistics() }.numResponses++
        statisticsListener?.countedResponse(placement, config.network)
    }

    /**
     * Counts per rule and in total, then tells the listener of either a direct-deal impression or
     * a plain one, depending on the rule.
     */
    fun reportImpression(config: AdConfig) {
        impressions[config] = (impressions[config] ?: 0) + 1
        totalImpressionsCount++
        if (config.isDirectDeal) {
            statisticsListener?.countedDirectDealImpression(placement, config.network)
        } else {
            statisticsListener?.countedImpression(placement, config.network)
        }
    }

    /**
     * Network and viewable impressions go only to the listener; no counter here keeps them.
     */
    fun reportNetworkImpression(config: AdConfig) {
        statisticsListener?.countedNimpression(placement, config.network)
    }

    fun reportViewableImpression(config: AdConfig) {
        statisticsListener?.countedVimpression(placement, config.network)
    }

    fun reportClick(config: AdConfig) {
        clicks++
        statisticsListener?.countedClick(placement, config.network)
    }

    /**
     * Reporter logs this text; per-rule figures print through AdNetworkStatistics.toString.
     */
    override fun toString() =
        "adspaces $adSpaces, mediation cycles $mediationCycles, impressions $totalImpressionsCount, clicks $clicks, networks $networkStatistics"
}
