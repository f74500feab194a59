/*
 * Every public call is a @JvmStatic function on this singleton. init sets up the internal modules
 * once, in a fixed order, and starts the rules download. Most later calls first pass
 * checkInitialized, so before init they return null or do nothing. Placement creators build an
 * implementation and register it with the internal AdController. Those added through addPlacement
 * get the stored rules at once and, when an activity is resumed, an immediate onResume. Targeting,
 * consent, network and mute setters write straight into shared modules without that check.
 */
package com.taltator.addapptr

import android.app.Activity
import android.util.Log
import android.util.Pair
import com.taltator.addapptr.internal.AdController
import com.taltator.addapptr.internal.AdCollapsableBannerLoader
import com.taltator.addapptr.internal.AutoLoadBannerPlacementImplementation
import com.taltator.addapptr.internal.AutoLoadMultiSizeBannerPlacementImplementation
import com.taltator.addapptr.internal.BannerCacheImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.FullscreenPlacementImplementation
import com.taltator.addapptr.internal.InfeedBannerPlacementImplementation
import com.taltator.addapptr.internal.InfeedConfigsHandler
import com.taltator.addapptr.internal.InfeedPlacementData
import com.taltator.addapptr.internal.NativePlacementImplementation
import com.taltator.addapptr.internal.PlacementImplementation
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.ConfigDownloader
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.InitialInstallManager
import com.taltator.addapptr.internal.module.LifecycleHelper
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper

/**
 * The start of the mediation SDK: init once with the app's configuration, pass on the activity's
 * resume and pause, and create placements.
 */
object AATKit {

    interface StatisticsListener {
        fun countedAdSpace(placement: Placement)
        fun countedMediationCycle(placement: Placement)
        fun countedRequest(placement: Placement, network: AdNetwork)
        fun countedResponse(placement: Placement, network: AdNetwork)
        fun countedImpression(placement: Placement, network: AdNetwork)
        fun countedVimpression(placement: Placement, network: AdNetwork)
        fun countedNimpression(placement: Placement, network: AdNetwork)
        fun countedDirectDealImpression(placement: Placement, network: AdNetwork)
        fun countedClick(placement: Placement, network: AdNetwork)
    }

    /**
     * Only init sets this flag and nothing here clears it, so a second init with a different
     * configuration is ignored.
     */
    private var initialized = false

    @JvmStatic
    fun init(configuration: AATKitConfiguration) {
        if (initialized) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Already initialized, ignoring init call")
            }
            return
        }
        // The flag is set before any module starts. If one of the init calls below throws, later
        // init calls are still ignored and checked calls go ahead.
        initialized = true
        val application = configuration.application
        // AdController goes first because it stores the application that the banner creators and
        // addInfeedPlacement read. Its application getter fails on null until this call.
        AdController.init(application)
        SharedPreferencesHelper.init(application)
        InitialInstallManager.init()
        AdRequestParams.init(application, configuration.testModeAccountId, configuration.alternativeBundleId)
        BannerCacheImplementation.init(application)
        LifecycleHelper.init(application)
        // The URL is assigned before download() so that the first download already uses it.
        ConfigDownloader.rulesUrl = configuration.rulesUrl
        ConfigDownloader.download()
    }

    @JvmStatic
    fun onActivityResume(activity: Activity) {
        if (checkInitialized("onActivityResume")) {
            AdController.onActivityResume(activity)
        }
    }

    @JvmStatic
    fun onActivityPause(activity: Activity) {
        if (checkInitialized("onActivityPause")) {
            AdController.onActivityPause()
        }
    }

    @JvmStatic
    fun createAutoLoadBannerPlacement(name: String, size: BannerSize): AutoLoadBannerPlacement? {
        if (!checkInitialized("createAutoLoadBannerPlacement")) {
            return null
        }
        // This placement is registered only through addAutoLoadBanner. It is resumed and paused
        // with the activity, but it is not in the list that AdController.onRulesDownloaded walks.
        // The multi-size variant below is handled the same way, without the application.
        val placement = AutoLoadBannerPlacementImplementation(name, size, AdController.application)
        AdController.addAutoLoadBanner(placement)
        return placement
    }

    @JvmStatic
    fun createAutoLoadMultiSizeBannerPlacement(name: String): AutoLoadMultiSizeBannerPlacement? {
        if (!checkInitialized("createAutoLoadMultiSizeBannerPlacement")) {
            return null
        }
        val placement = AutoLoadMultiSizeBannerPlacementImplementation(name)
        AdController.addAutoLoadBanner(placement)
        return placement
    }

    @JvmStatic
    fun createInfeedBannerPlacement(name: String, configuration: BannerConfiguration?): InfeedBannerPlacement? {
        if (!checkInitialized("createInfeedBannerPlacement")) {
            return null
        }
        // A plain in-feed placement gets its own configs handler and the MultipleSizes size. A
        // null configuration becomes a default one with manual ad-space counting off.
        val data = InfeedPlacementData(InfeedConfigsHandler(), BannerSize.MultipleSizes, false, false)
        return addInfeedPlacement(name, data, configuration ?: BannerConfiguration(), null)
    }

    @JvmStatic
    fun createBannerCache(configuration: BannerCacheConfiguration): BannerCache? {
        if (!checkInitialized("createBannerCache")) {
            return null
        }
        // This only constructs the cache. AdController lists a cache for lifecycle calls only
        // through createBannerPlacementForCache, and only when its data sets appendToCaches.
        return BannerCacheImplementation(configuration)
    }

    /**
     * Fullscreen and rewarded placements share one implementation class and differ only in the
     * AdType passed.
     */
    @JvmStatic
    fun createFullscreenPlacement(name: String): FullscreenPlacement? =
        createPlacement("createFullscreenPlacement") { FullscreenPlacementImplementation(name, AdType.FULLSCREEN) }

    @JvmStatic
    fun createRewardedVideoPlacement(name: String): FullscreenPlacement? =
        createPlacement("createRewardedVideoPlacement") { FullscreenPlacementImplementation(name, AdType.REWARDED) }

    @JvmStatic
    fun createNativeAdPlacement(name: String): NativeAdPlacement? =
        createPlacement("createNativeAdPlacement") { NativePlacementImplementation(name) }

    /**
     * The factory lambda runs only after the check, so nothing is built before init.
     * createNativeAdPlacement("feed") then returns null and leaves AdController untouched.
     */
    private fun <T : PlacementImplementation> createPlacement(method: String, create: () -> T): T? {
        if (!checkInitialized(method)) {
            return null
        }
        val placement = create()
        AdController.addPlacement(placement)
        return placement
    }

    /**
     * The setters from here to setVideoAdsMuted skip checkInitialized and therefore work before
     * init.
     */
    @JvmStatic
    fun setTargetingInfo(info: Map<String, List<String>>?) {
        GlobalTargetingInformation.keywordTargetingMap = info
    }

    @JvmStatic
    fun setContentTargetingUrl(url: String?) {
        GlobalTargetingInformation.contentTargetingUrl = url
    }

    @JvmStatic
    fun addAdNetworkForKeywordTargeting(network: AdNetwork) {
        // The whitelist is a LinkedHashSet, so adding a network twice keeps one entry and removing
        // an absent one does nothing.
        AdController.networkWhitelistForTargeting.add(network)
    }

    @JvmStatic
    fun removeAdNetworkForKeywordTargeting(network: AdNetwork) {
        AdController.networkWhitelistForTargeting.remove(network)
    }

    @JvmStatic
    fun setIsChildDirected(childDirected: Boolean) {
        ChildNetworkStopList.isChildDirected = childDirected
    }

    @JvmStatic
    fun setConsentForNetwork(network: AdNetwork, consent: NonIABConsent) {
        ConsentHelper.setConsentForNetwork(network, consent)
    }

    @JvmStatic
    fun setNetworkEnabled(network: AdNetwork, enabled: Boolean) {
        if (enabled) {
            SupportedNetworks.disabledNetworks.remove(network)
        } else {
            SupportedNetworks.disabledNetworks.add(network)
        }
    }

    @JvmStatic
    fun setVideoAdsMuted(muted: Boolean) {
        Ad.setMuteVideoAds(muted)
    }

    @JvmStatic
    fun enableDebugScreen() {
        if (checkInitialized("enableDebugScreen")) {
            // The helper is created in AdController.init. isActivityResumed tells it whether an
            // activity is present at this moment.
            AdController.debugScreenHelper?.enableDebugScreen(AdController.isActivityResumed)
        }
    }

    @JvmStatic
    fun disableDebugScreen() {
        if (checkInitialized("disableDebugScreen")) {
            AdController.debugScreenHelper?.disableDebugScreen()
        }
    }

    /**
     * The in-feed placement behind a banner cache. Null before init; the second value tells whether
     * the activity is resumed.
     */
    @JvmStatic
    internal fun createBannerPlacementForCache(
        name: String,
        configuration: BannerConfiguration,
        cache: BannerCacheImplementation,
        data: InfeedPlacementData
    ): Pair<InfeedBannerPlacement, Boolean>? {
        if (!checkInitialized("createBannerPlacementForCache")) {
            return null
        }
        // The cache is handed to the placement. AdController lists the cache for onResume and
        // onPause only when appendToCaches is set.
        val placement = addInfeedPlacement(name, data, configuration, cache)
        if (data.appendToCaches) {
            AdController.addBannerCache(cache)
        }
        // addPlacement has already resumed the placement if an activity is present, and the
        // Boolean reports that same state to the caller.
        return Pair(placement, AdController.isActivityResumed)
    }

    @JvmStatic
    internal fun destroyBannerCache(cache: BannerCacheImplementation) {
        // The cache is unlisted first, so it gets no more lifecycle calls. Its placement is
        // destroyed and unregistered only when it is a PlacementImplementation, and no init check
        // is made here.
        AdController.removeBannerCache(cache)
        (cache.bannerPlacement as? PlacementImplementation)?.let {
            it.destroy()
            AdController.removePlacement(it)
        }
    }

    private fun addInfeedPlacement(
        name: String,
        data: InfeedPlacementData,
        configuration: BannerConfiguration,
        cache: BannerCacheImplementation?
    ): InfeedBannerPlacementImplementation {
        // The collapse loader is set before addPlacement, because addPlacement may at once apply
        // stored rules and call onResume on the placement.
        val placement = InfeedBannerPlacementImplementation(name, data, configuration, cache)
        placement.collapseBannerLoader = AdCollapsableBannerLoader(AdController.application, name)
        AdController.addPlacement(placement)
        return placement
    }

    private fun checkInitialized(method: String): Boolean {
        // Whether the error is logged depends on the ERROR level being loggable, but the returned
        // flag does not.
        if (!initialized && Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Not initialized, cannot call $method")
        }
        return initialized
    }
}
