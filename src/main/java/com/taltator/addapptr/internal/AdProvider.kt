/*
 * Wraps one AdLoader for a placement and forwards lifecycle calls to it. setListener creates the
 * loader, so load, resume, pause and destroy do nothing before it is called. load wraps the
 * targeting for the cycle, always with global targeting on, and passes on the collapsible-banner
 * loader set at that moment.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.module.TargetingInformation

/**
 * The single ad loader of a placement; a load while one runs is ignored.
 */
class AdProvider(
    private val adType: AdType,
    private val size: BannerSize?,
    private val stats: PlacementStats,
    private val placementName: String,
    @Suppress("UNUSED_PARAMETER") notifyOnMainThread: Boolean,
    @Suppress("UNUSED_PARAMETER") useCaching: Boolean
) {
    private var loader: AdLoader? = null
    private var collapsibleBannerLoader: AdCollapsableBannerLoader? = null

    val isLoading: Boolean
        get() = loader?.isLoading == true

    /**
     * Each call builds a fresh loader bound to the new delegate.
     */
    internal fun setListener(delegate: AdLoader.Delegate) {
        loader = AdLoader(adType, stats, delegate)
    }

    fun setCollapsibleBannerLoader(loader: AdCollapsableBannerLoader?) {
        collapsibleBannerLoader = loader
    }

    fun load(configs: List<AbstractAdConfig>, targetingInformation: TargetingInformation) {
        val adLoader = loader ?: return
        if (adLoader.isLoading) {
            return
        }
        adLoader.load(configs, size, PlacementTargetingInformationManager(targetingInformation), true, collapsibleBannerLoader)
    }

    fun onResume(activity: Activity) {
        loader?.resume(activity)
    }

    fun onPause() {
        loader?.pause()
    }

    /**
     * Stops the running cycle without any delegate callback.
     */
    fun destroy() {
        loader?.cancel()
    }

    override fun toString() = "AdProvider($placementName)"
}
