/*
 * Restricts multi-size placements to configs that carry a banner size. Combined configs are
 * rebuilt with the same priority and only their sized inner configs, and are dropped if none
 * remain. Other configs survive only when they are an AdConfig with a size.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

internal class AutoLoadMultiSizeConfigsHandler: AutoLoadConfigsHandler() {
    override fun filterRequestConfigs(
        configs: List<AbstractAdConfig>,
        request: BannerRequest
    ): List<AbstractAdConfig> {
        val filteredConfigs = mutableListOf<AbstractAdConfig>()
        for (config in configs) {
            if (config is CombinedRtaAdConfig) {
                // A new combined config is built instead of editing the input, so the original
                // keeps all entries; three inner configs with one unsized yield a copy of two.
                val filteredRtaConfig = CombinedRtaAdConfig(config.priority)
                config.adConfigs.forEach { rtaConfig ->
                    if (rtaConfig.bannerSize != null) {
                        filteredRtaConfig.addConfig(rtaConfig)
                    }
                }
                if (filteredRtaConfig.adConfigs.isNotEmpty()) {
                    filteredConfigs.add(filteredRtaConfig)
                }
            } else if (config is AdConfig && config.bannerSize != null) {
                filteredConfigs.add(config)
            }
        }
        return filteredConfigs
    }

    override fun isConfigSupported(
        config: AdConfig,
        placementBannerSize: BannerSize?
    ) = config.bannerSize != null
}
