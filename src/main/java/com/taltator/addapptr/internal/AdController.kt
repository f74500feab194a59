/*
 * AATKit.init passes in the application, and placements, auto-load banners and banner caches then
 * sit in separate lists. onActivityResume stores the activity, walks placements, auto-load banners
 * and caches, and then calls the lifecycle and debug helpers. onActivityPause walks the same
 * parties in reverse order and clears the activity, so a non-null activity means resumed.
 * Downloaded rules and placement configs are kept, and only the placement list receives them.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.app.Application
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.config.ConfigCacheManager
import com.taltator.addapptr.internal.config.ConfigDownloader
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.DebugScreenHelper
import com.taltator.addapptr.internal.module.LifecycleHelper

/**
 * Holds the app, the resumed activity and every placement, banner and cache the app created, and
 * hands them the rules and the activity lifecycle.
 */
internal object AdController : DebugScreenHelper.Delegate {
    private var app: Application? = null
    override val application: Application
        get() = app!!
    private val allPlacements = ArrayList<PlacementImplementation>()
    override val placements: List<PlacementImplementation>
        get() = allPlacements
    override var activity: Activity? = null
        private set
    val isActivityResumed: Boolean
        get() = activity != null
    val networkWhitelistForTargeting: MutableSet<AdNetwork> = LinkedHashSet()
    private val autoLoadBanners = ArrayList<AutoLoadBanner>()
    private val bannerCaches = ArrayList<BannerCacheImplementation>()
    var debugScreenHelper: DebugScreenHelper? = null
        private set
    private var lastPlacementConfigs: Map<String, List<PlacementConfig>>? = null
    private var lastRules: ArrayList<AdConfig>? = null

    fun init(application: Application) {
        app = application
        debugScreenHelper = DebugScreenHelper(this)
    }

    fun addPlacement(placement: PlacementImplementation) {
        allPlacements.add(placement)
        val rules = lastRules
        if (rules != null) {
            applyRules(placement, lastPlacementConfigs ?: emptyMap(), rules)
        }
        // Resuming comes after the rules, so the placement starts with them. Without an activity,
        // it waits for onActivityResume.
        activity?.let { placement.onResume(it) }
    }

    fun removePlacement(placement: PlacementImplementation) {
        allPlacements.remove(placement)
    }

    fun addAutoLoadBanner(banner: AutoLoadBanner) {
        autoLoadBanners.add(banner)
        if (activity != null) {
            banner.onResume()
        }
    }

    fun addBannerCache(cache: BannerCacheImplementation) {
        bannerCaches.add(cache)
    }

    fun removeBannerCache(cache: BannerCacheImplementation) {
        bannerCaches.remove(cache)
    }

    fun onActivityResume(activity: Activity) {
        this.activity = activity
        // Each list is copied with toList() before the loop, so callbacks that add or remove
        // entries do not disturb the iteration.
        allPlacements.toList().forEach { it.onResume(activity) }
        autoLoadBanners.toList().forEach { it.onResume() }
        bannerCaches.toList().forEach { it.onResume() }
        LifecycleHelper.handleActivityResume()
        debugScreenHelper?.handleActivityResume()
        debugScreenHelper?.onActivityResume(activity)
        // Rules are downloaded again on every resume unless the cache state is USE_CACHE_FIRST.
        if (ConfigCacheManager.getTimeStampRules() != ConfigCacheManager.ConfigCacheState.USE_CACHE_FIRST) {
            ConfigDownloader.download()
        }
    }

    fun onActivityPause() {
        debugScreenHelper?.handleActivityPause()
        LifecycleHelper.handleActivityPause()
        bannerCaches.toList().forEach { it.onPause() }
        autoLoadBanners.toList().forEach { it.onPause() }
        allPlacements.toList().forEach { it.onPause() }
        // The activity is cleared last, so isActivityResumed still reads true during the pause
        // callbacks above.
        activity = null
    }

    fun onRulesDownloaded(placementConfigs: Map<String, List<PlacementConfig>>, rules: ArrayList<AdConfig>) {
        // The rules are stored before they are applied. A placement added while the loop runs is
        // missing from the copied list, but it still gets these rules through addPlacement.
        lastPlacementConfigs = placementConfigs
        lastRules = rules
        allPlacements.toList().forEach { applyRules(it, placementConfigs, rules) }
    }

    private fun applyRules(placement: PlacementImplementation, placementConfigs: Map<String, List<PlacementConfig>>, rules: ArrayList<AdConfig>) {
        // A name with no entry gives null configs. The placement then filters the full rule list
        // and is told the configs are finished, in that order.
        placement.onConfigDownloaded(placementConfigs[placement.realName])
        PlacementGeneralConfigsHandler.filterAdConfigs(placement, rules)
        placement.configsFinishedDownloading()
    }
}
