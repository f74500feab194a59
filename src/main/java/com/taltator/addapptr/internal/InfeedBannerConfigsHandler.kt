/*
 * Strategy for choosing which ad configs an in-feed banner may use, both filtering a request's
 * config list and checking a single config.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

internal interface InfeedBannerConfigsHandler {

    fun filterRequestConfigs(
        configs: List<AbstractAdConfig>,
        request: BannerRequest
    ): List<AbstractAdConfig>

    fun isConfigSupported(config: AdConfig, placementBannerSize: BannerSize?): Boolean
}
