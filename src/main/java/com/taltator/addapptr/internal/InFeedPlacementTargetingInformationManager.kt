/*
 * Builds per-network targeting for an in-feed placement from its BannerRequest instead of from
 * placement-level data.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

/**
 * A targeting information manager that retrieves targeting information based on provided BannerRequest.
 */
internal class InFeedPlacementTargetingInformationManager(
    private val request: BannerRequest?
) : PlacementTargetingInformationManager(null) {

    override fun getSpecificTargetingInformation(network: AdNetwork): TargetingInformation? {
        if (request == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Request is null, cannot get targeting information")
            }
            return null
        }

        // Keyword targeting is kept only if the request's delegate approves this network; without
        // a delegate the global whitelist decides, and an empty whitelist allows every network.
        val targetingInfo = request.takeIf {
            when (it.delegate) {
                null -> {
                    val whitelist = AdController.networkWhitelistForTargeting
                    whitelist.isEmpty() || whitelist.contains(network)
                }
                else -> it.delegate?.shouldUseTargeting(it, network) ?: false
            }
        }?.targetingInformation

        // A content URL alone still yields a TargetingInformation; null is returned only when both
        // parts are missing.
        return when {
            (targetingInfo != null || request.contentTargetingUrl != null) -> TargetingInformation(
                targetingInfo,
                request.contentTargetingUrl
            )
            else -> null
        }
    }
}
