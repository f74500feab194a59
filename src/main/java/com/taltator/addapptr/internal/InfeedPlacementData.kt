/*
 * Value holder for an in-feed placement's config filter, banner size, targeting and cache flags,
 * and refresh delegate.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerSize

internal data class InfeedPlacementData(
    val configHandler: InfeedBannerConfigsHandler,
    val size: BannerSize,
    val useGlobalTargeting: Boolean,
    val appendToCaches: Boolean,
    val refreshConfigDelegate: BannerRefreshConfigDelegate? = null
)
