package com.taltator.addapptr.internal.config

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.MediationType

/**
 * One downloaded rule. Equal by value, without the try timestamp, so a rule kept across downloads
 * keeps its statistics.
 */
class AdConfig(
    val network: AdNetwork,
    val adId: String,
    val adType: AdType,
    val bannerSize: BannerSize?,
    val placementName: String?,
    priority: Int,
    percentage: Int,
    val isRtaRule: Boolean = false,
    val isDirectDeal: Boolean = false,
    val mediationType: MediationType? = MediationType.WATERFALL,
    val rtaPriceFactor: Double = 1.0,
    val extraInfo: String? = null,
    val supportedPlacementSizes: Collection<BannerSize> = emptyList()
) : AbstractAdConfig(priority, percentage) {

    // Every part of the key is a val, so it is built once.
    private val key = listOf(
        network, adId, adType, bannerSize, placementName, priority, percentage, isRtaRule, isDirectDeal,
        mediationType, rtaPriceFactor, extraInfo, supportedPlacementSizes.toSet()
    )

    /**
     * Supported sizes are compared as a set, so their order and duplicates do not matter.
     */
    override fun equals(other: Any?) = other is AdConfig && key == other.key

    override fun hashCode() = key.hashCode()

    /**
     * Prints only some fields, so two unequal rules can print alike.
     */
    override fun toString() = "AdConfig($network:$adId, $adType, $bannerSize, priority $priority, percentage $percentage)"
}
