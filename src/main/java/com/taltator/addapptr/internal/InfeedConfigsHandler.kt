/*
 * Filters ad configs for an in-feed banner request by banner size. When the request lists sizes, a
 * config passes if its size is among them, and a Banner320x53 config also passes for a 320x50
 * request; without listed sizes, any config that has a size passes. Combined configs are rebuilt
 * holding only their passing entries.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

/**
 * Default implementation of configs handler for in-feed placements.
 */
internal class InfeedConfigsHandler : InfeedBannerConfigsHandler {

    override fun filterRequestConfigs(
        configs: List<AbstractAdConfig>,
        request: BannerRequest
    ): List<AbstractAdConfig> {
        val acceptedConfigs = mutableListOf<AbstractAdConfig>()
        // The let block yields Unit, never null, so the run branch executes only when bannerSizes
        // is null.
        request.bannerSizes?.let { bannerSizes ->
            for (config in configs) {
                when (config) {
                    is CombinedRtaAdConfig -> {
                        // Passing entries go into a new combined config with the same priority
                        // rather than into the input one.
                        val acceptedAdConfigsForCombined = CombinedRtaAdConfig(config.priority)
                        for (adConfig in config.adConfigs) {
                            if (bannerSizes.contains(adConfig.bannerSize) || (adConfig.bannerSize == BannerSize.Banner320x53 && bannerSizes.contains(
                                    BannerSize.Banner320x50
                                ))
                            ) {
                                acceptedAdConfigsForCombined.addConfig(adConfig)
                            }
                        }

                        // A combined config with no passing entry is dropped entirely.
                        if (acceptedAdConfigsForCombined.adConfigs.isNotEmpty()) {
                            acceptedConfigs.add(acceptedAdConfigsForCombined)
                        }
                    }
                    is AdConfig -> {
                        if (bannerSizes.contains(config.bannerSize) || (config.bannerSize == BannerSize.Banner320x53 && bannerSizes
                                .contains(
                                    BannerSize.Banner320x50
                                ))
                        ) {
                            acceptedConfigs.add(config)
                        }
                    }
                }
            }
        } ?: run {
            for (config in configs) {
                when (config) {
                    is CombinedRtaAdConfig -> {
                        val acceptedAdConfigsForCombined = CombinedRtaAdConfig(config.priority)
                        for (adConfig in config.adConfigs) {
                            // With no requested sizes, only entries lacking a banner size are left
                            // out.
                            if (adConfig.bannerSize != null) {
                                acceptedAdConfigsForCombined.addConfig(adConfig)
                            }
                        }

                        if (acceptedAdConfigsForCombined.adConfigs.isNotEmpty()) {
                            acceptedConfigs.add(acceptedAdConfigsForCombined)
                        }
                    }
                    is AdConfig -> {
                        if (config.bannerSize != null) {
                            acceptedConfigs.add(config)
                        }
                    }
                }
            }
        }
        return acceptedConfigs
    }

    /**
     * placementBannerSize is ignored, so any config with a banner size is supported.
     */
    override fun isConfigSupported(config: AdConfig, placementBannerSize: BannerSize?): Boolean {
        return config.bannerSize != null
    }
}
