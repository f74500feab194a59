/*
 * Passes every request config through unchanged and accepts an ad config when it has no banner
 * size, when its size equals the placement's, or when a 320x53 config meets a 320x50 placement.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

internal open class AutoLoadConfigsHandler : InfeedBannerConfigsHandler {
    override fun filterRequestConfigs(
        configs: List<AbstractAdConfig>,
        request: BannerRequest
    ): List<AbstractAdConfig> {
        return configs
    }

    override fun isConfigSupported(
        config: AdConfig,
        placementBannerSize: BannerSize?
    ) = config.bannerSize == null
            || config.bannerSize == placementBannerSize
            || (config.bannerSize == BannerSize.Banner320x53 && placementBannerSize == BannerSize.Banner320x50)
}
