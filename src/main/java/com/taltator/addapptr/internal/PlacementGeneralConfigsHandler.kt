/*
 * Matches server ad configs to one placement: filterAdConfigs walks the config list and keeps only
 * configs whose ad type equals the placement's. Banner configs then pass a size check. Classic
 * banners need their size listed in the config. Infeed banners ask their own request config
 * handler. Native, rewarded and fullscreen configs skip the size check. Every surviving config
 * goes through matchPlacementWithConfig, which adds it to the placement when the config names that
 * placement, or when it names none and the placement accepts general rules.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.Logger

object PlacementGeneralConfigsHandler {

    /**
     * Infeed banners leave the size decision to the placement's request config handler instead of
     * checking supportedPlacementSizes directly.
     */
    private fun filterInfeedBannerPlacement(
        config: AdConfig,
        placement: InfeedBannerPlacementImplementation
    ) {
        if (placement.requestConfigHandler.isConfigSupported(config, placement.size)) {
            matchPlacementWithConfig(placement, config)
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "No matching sizes for config: $config and placement: $placement")
            }
        }
    }

    /**
     * Accepts the config only if the classic banner's single size appears in the config's
     * supportedPlacementSizes.
     */
    private fun filterStickyBannerPlacement(
        config: AdConfig,
        placement: ClassicBannerPlacementAbstract
    ) {
        if (config.supportedPlacementSizes.contains(placement.size)) {
            matchPlacementWithConfig(placement, config)
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "No matching sizes for config: $config and placement: $placement")
            }
        }
    }

    private fun filterWithBannerAdConfig(
        placement: PlacementImplementation,
        config: AdConfig
    ) {
        // The classic banner type is tested first, so a placement matching both types takes the
        // sticky path.
        if (placement is ClassicBannerPlacementAbstract) {
            filterStickyBannerPlacement(config, placement)
        } else if (placement is InfeedBannerPlacementImplementation) {
            filterInfeedBannerPlacement(config, placement)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Invalid placement type $placement")
            }
        }
    }

    private fun matchPlacementWithConfig(
        placement: PlacementImplementation,
        config: AdConfig
    ) {
        //add config which targets specific placement
        if (config.placementName != null && config.placementName.isNotEmpty()) {
            if (config.placementName == placement.reportingName) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this, "Add config: $config - placement: $placement")
                }
                // A named config that matches a different placement falls through silently, with
                // nothing logged.
                placement.addConfig(config)
            }
        } else if (placement.isAcceptsGeneralRules) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    this,
                    "(acceptsGeneralRules) Add config: $config - placement: $placement"
                )
            }
            placement.addConfig(config)
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Ignoring config: $config for placement: $placement")
            }
        }
    }

    /**
     * Each matching config in the list is handed on separately, so the order of the list is the
     * order in which addConfig is called.
     */
    fun filterAdConfigs(placement: PlacementImplementation, configs: ArrayList<AdConfig>) {
        for (adConfig in configs) {
            if (placement.adType == adConfig.adType) {
                when (placement.adType) {
                    AdType.BANNER -> filterWithBannerAdConfig(placement, adConfig)
                    AdType.NATIVE, AdType.REWARDED, AdType.FULLSCREEN -> {
                        matchPlacementWithConfig(placement, adConfig)
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
