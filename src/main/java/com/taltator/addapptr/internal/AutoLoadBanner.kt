/*
 * Keeps one banner placement refreshed on a timer by drawing ads from a one-slot banner cache and
 * handing each ad to a subclass for display. Every assignment to loadingState runs the matching
 * switch routine, so lifecycle calls (startAutoReload, onPause, onResume, stopAutoReload) act only
 * by setting that state. While autoreloading, each tick counts an ad space, consumes a cached
 * banner or marks the placement as waiting, and then schedules the next tick. Cache callbacks fill
 * a waiting slot as soon as an ad arrives. Statistics, impression and display callbacks from the
 * inner placement are passed on with this object as the placement.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitImpression
import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestDelegate
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.InfeedBannerPlacement
import com.taltator.addapptr.InfeedBannerPlacementListener
import com.taltator.addapptr.NoAdListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer

/**
 * Subclasses supply presentAd and notifyListenerWithSuccessfulLoad; everything else, including
 * cache creation, is handled here.
 */
internal abstract class AutoLoadBanner(
    val placementName: String,
    val size: BannerSize
) : Placement,
    BannerCacheInternalDelegate,
    BannerRequestDelegate,
    InfeedBannerPlacementListener,
    BannerRefreshConfigDelegate,
    ImpressionListener,
    AATKit.StatisticsListener {

    internal var displayListener: AdDisplayListener? = null
    internal var noAdListener: NoAdListener? = null

    var statisticsListener: AATKit.StatisticsListener? = null
    var impressionListener: ImpressionListener? = null

    var targetingInfo: Map<String, List<String>>? = null
    var contentTargetingUrl: String? = null

    /**
     * Set by the first load or reported failure, so that only a failure before any load reaches
     * the no-ad listener.
     */
    private var didNotifyWithFirstLoad = false

    private var bannerCache: BannerCacheImplementation? = null
    /**
     * Milliseconds between consumes; validateRefreshInterval raises values below
     * AUTORELOAD_INTERVAL_MIN, so 5000 becomes 10000.
     */
    private var autoReloadIntervals: Long = 30000L
    private var autoReloadTimer: Timer? = null
    private val bannerCacheRetryInterval = 4000

    /**
     * Starts false, so startAutoReload before the first onResume only parks the placement in
     * AUTORELOADING_PAUSED.
     */
    private var isActivityResumed = false
    /**
     * True when the last consume found the cache empty; bannerAdLoaded then consumes right away
     * instead of waiting for the next tick.
     */
    private var isAwaitingAd = false

    private enum class LoadingState {
        IDLE,
        AUTORELOADING,
        AUTORELOADING_PAUSED
    }

    /**
     * The setter runs updateLoadingState even when the value does not change, so assigning
     * AUTORELOADING again rebuilds the timer and consumes again.
     */
    private var loadingState = LoadingState.IDLE
        set(value) {
            field = value
            updateLoadingState()
        }

    /**
     * Idle drops the timer and also pauses the cache, so no new ads are loaded.
     */
    private fun switchToIdleState() {
        autoReloadTimer?.destroy()
        autoReloadTimer = null
        bannerCache?.onPause()
    }

    /**
     * Pausing autoreload keeps the cache running and only stops the consume timer, so ads can
     * still be cached while the activity is in the background.
     */
    private fun switchToAutoReloadPausedState() {
        autoReloadTimer?.destroy()
        autoReloadTimer = null
    }

    /**
     * Ad space is counted before each consume attempt, whether or not an ad is ready.
     */
    private fun switchToAutoReloadState() {
        prepareBannerCache()
        bannerCache?.bannerPlacement?.countAdSpace()
        if (cacheHasAd()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "")
            }
            consumeFromCache()
        } else {
            // Marks the slot as waiting so the cache's next load callback fills it at once.
            isAwaitingAd = true
            resumeCache()
        }
        // Starts the first timer only if the state is still AUTORELOADING; otherwise it falls back
        // to IDLE.
        validateAutoReloadState()
    }

    private fun updateLoadingState() {
        when (loadingState) {
            LoadingState.IDLE -> {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this, "Placement $placementName switching to idle state")
                }
                switchToIdleState()
            }
            LoadingState.AUTORELOADING_PAUSED -> {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this, "Placement $placementName switching to pause autoreload state.")
                }
                switchToAutoReloadPausedState()
            }
            LoadingState.AUTORELOADING -> {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this, "Placement $placementName switching to autoreloading state")
                }
                switchToAutoReloadState()
            }
        }
    }

    /**
     * Each tick schedules the next through validateAutoReloadState, which gives a repeating cycle
     * built from single timers. Any older timer is destroyed first so that only one timer is live.
     */
    private fun prepareAutoReloadConsumeTimer(timeInterval: Long) {
        autoReloadTimer?.destroy()
        autoReloadTimer = Timer(timeInterval, {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Placement $placementName auto-reload time passed. Consume banner if available.")
            }
            bannerCache?.bannerPlacement?.countAdSpace()
            consumeFromCache()
            validateAutoReloadState()
        }, false, false)
        autoReloadTimer?.start()
    }

    private fun consumeFromCache() {
        val bannerPlacement = bannerCache?.bannerPlacement
        if (bannerPlacement == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Banner cache for placement $placementName has no placement")
            }
            return
        }
        // An empty cache returns null, and that is reported as a failed load.
        val banner = bannerCache?.consume(false, true)
        if (banner == null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Trying to consume a banner for placement $placementName ad but the cache is empty")
            }
            // The no-ad listener is called on every empty consume, so it can fire once per tick
            // while no ads are available.
            notifyListenerWithFailedLoad()
            isAwaitingAd = true
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Consumed banner ad for placement $placementName")
            }
            isAwaitingAd = false
            // The banner is shown before listeners hear of the load, so a listener already sees it
            // in place.
            presentAd(banner)
            notifyListenerWithSuccessfulLoad(bannerPlacement, banner)
        }
    }

    /**
     * Notify listener about successful ad load.
     *
     * @param placement Placement object that launched this cache.
     * @param adView    Current ad view.
     */
    internal abstract fun notifyListenerWithSuccessfulLoad(placement: Placement, adView: BannerPlacementLayout)
    internal abstract fun presentAd(bannerView: BannerPlacementLayout)

    private fun notifyListenerWithFailedLoad() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Failed to load ad for placement $placementName")
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling no ad listener method: onNoAd($this)")
        }
        noAdListener?.onNoAd(this)
    }

    /**
     * While the activity is paused, the request is stored as AUTORELOADING_PAUSED and onResume
     * turns it into AUTORELOADING.
     */
    fun startAutoReload() {
        if (!isPreparedForLoad()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Activity is paused, autoreloading for placement $placementName will be started after onActivityResume call.")
            }
            loadingState = LoadingState.AUTORELOADING_PAUSED
            return
        }

        if (loadingState == LoadingState.AUTORELOADING) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Cannot start autoreloading for placement $placementName, it is already started")
            }
            return
        }

        // The interval is checked again here because autoReloadIntervals can be set through
        // configUpdatedWithRefreshTime.
        autoReloadIntervals = validateRefreshInterval(autoReloadIntervals)
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Will start autoreloading for placement $placementName with interval: ${autoReloadIntervals/1000}")
        }
        loadingState = LoadingState.AUTORELOADING
    }

    /**
     * Only an active autoreload is kept for later; every other state becomes IDLE, which also
     * pauses the cache.
     */
    fun onPause() {
        isActivityResumed = false
        loadingState = if (loadingState == LoadingState.AUTORELOADING) {
            LoadingState.AUTORELOADING_PAUSED
        } else {
            LoadingState.IDLE
        }
    }

    /**
     * Resuming starts autoreload again only when it was paused by onPause or requested by
     * startAutoReload. In any other case the placement is set to IDLE.
     */
    fun onResume() {
        isActivityResumed = true
        if (loadingState != LoadingState.AUTORELOADING_PAUSED) {
            loadingState = LoadingState.IDLE
            return
        }
        loadingState = LoadingState.AUTORELOADING
    }

    /**
     * The cache is only resumed while the activity is in the foreground; otherwise the placement
     * stays waiting until a later switch to AUTORELOADING.
     */
    private fun resumeCache() {
        if (isActivityResumed) {
            bannerCache?.onResume()
        } else if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Will not resume cache for placement $placementName, activity is paused")
        }
    }

    fun stopAutoReload() {
        loadingState = LoadingState.IDLE
    }

    /**
     * Called after each consume. It either schedules the next tick or, if autoreload was stopped
     * meanwhile, resets the state to IDLE.
     */
    private fun validateAutoReloadState() {
        if (loadingState != LoadingState.AUTORELOADING) {
            loadingState = LoadingState.IDLE
            return
        }
        prepareAutoReloadConsumeTimer(autoReloadIntervals)
    }

    /**
     * Only a lower bound is applied. For example, 3000 becomes 10000, while 60000 is returned
     * unchanged.
     */
    private fun validateRefreshInterval(timeinterval: Long): Long {
        var interval = timeinterval

        if (timeinterval < AUTORELOAD_INTERVAL_MIN) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Set reload interval $interval is too low. Min allowed interval: 10s will be used instead.")
            }
            interval = AUTORELOAD_INTERVAL_MIN
        }
        return interval
    }

    // BannerRequestDelegate methods
    override fun shouldUseTargeting(request: BannerRequest, network: AdNetwork): Boolean {
        // Targeting is allowed for every request and network, so targetingInfo and
        // contentTargetingUrl always apply.
        return true
    }

    // BannerCacheInternalDelegate methods
    override fun firstBannerLoaded() {
        didNotifyWithFirstLoad = true
        consumeFromCache()
    }

    override fun bannerAdLoaded() {
        didNotifyWithFirstLoad = true
        // Loads that arrive while an ad is already shown stay in the cache until the next tick.
        if (isAwaitingAd) {
            consumeFromCache()
        }
    }

    override fun bannerAdFailedToLoad() {
        // Later failures are ignored here; after the first load or failure, empty consumes are
        // reported through consumeFromCache instead.
        if (!didNotifyWithFirstLoad) {
            val placement = bannerCache?.bannerPlacement
            if (placement == null) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Banner cache for $placementName has no placement")
                }
                return
            }
            didNotifyWithFirstLoad = true
            notifyListenerWithFailedLoad()
        }
    }

    // BannerRefreshConfigDelegate methods
    override fun configUpdatedWithRefreshTime(refreshTime: Long) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Got new refresh time: ${refreshTime/1000} for banner placement $placementName")
        }
        autoReloadIntervals = validateRefreshInterval(refreshTime)
    }

    // StatisticsListener methods
    override fun countedAdSpace(placement: Placement) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling statistics listener method: countedAdSpace($this)")
        }
        statisticsListener?.countedAdSpace(this)
    }

    override fun countedImpression(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling statistics listener method: countedImpression($this, $network)")
        }
        statisticsListener?.countedImpression(this, network)
    }

    override fun countedVimpression(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling statistics listener method: countedVimpression($this, $network)")
        }
        statisticsListener?.countedVimpression(this, network)
    }

    override fun countedNimpression(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling statistics listeneer method: countedNimpression($this, $network)")
        }
        statisticsListener?.countedNimpression(this, network)
    }

    override fun countedClick(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling statistics listener method: countedClick($this, $network)")
        }
        statisticsListener?.countedClick(this, network)
    }

    override fun countedRequest(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling statistics listener method: countedRequest($this, $network)")
        }
        statisticsListener?.countedRequest(this, network)
    }

    override fun countedResponse(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling statistics listener method: countedResponse($this, $network)")
        }
        statisticsListener?.countedResponse(this, network)
    }

    override fun countedDirectDealImpression(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling statistics listener method: countedDirectDealImpression($this, $network)")
        }
        statisticsListener?.countedDirectDealImpression(this, network)
    }

    override fun countedMediationCycle(placement: Placement) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling statistics listener method: countedMediationCycle($this)")
        }
        statisticsListener?.countedMediationCycle(this)
    }

    // Implementation of ImpressionListener interface
    override fun didCountImpression(placement: Placement, impression: AATKitImpression) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling impression listener method: " + "didCountImpression($this, $impression)")
        }
        impressionListener?.didCountImpression(this, impression)
    }

    // InfeedBannerPlacementListener methods
    override fun onPauseForAd(placement: Placement) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling ad display listener method: onPauseForAd($this)")
        }
        displayListener?.onPauseForAd(this)
    }

    override fun onResumeAfterAd(placement: Placement) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Calling ad display listener method: onResumeAfterAd($this)")
        }
        displayListener?.onResumeAfterAd(this)
    }

    /**
     * The cache is created at most once per lifetime and reused after pauses; destroy clears it so
     * a later switch to AUTORELOADING builds a new one. targetingInfo and contentTargetingUrl are
     * read only here, when the request is built.
     */
    private fun prepareBannerCache() {
        if (bannerCache != null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Will reuse the current banner cache for placement $placementName")
            }
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Creating new banner cache for placement $placementName")
        }

        // MultipleSizes needs its own configs handler; every other size uses the single-size
        // handler.
        val handler = if (size == BannerSize.MultipleSizes) AutoLoadMultiSizeConfigsHandler() else AutoLoadConfigsHandler()
        bannerCache = BannerCacheImplementation(
            prepareBannerCacheConfiguration(),
            InfeedPlacementData(handler, size, true, false, this)
        )
        bannerCache?.setStatisticsListener(this)
        bannerCache?.setImpressionListener(this)
        // This retry interval is separate from the consume interval autoReloadIntervals.
        bannerCache?.retryInterval = bannerCacheRetryInterval
        bannerCache?.bannerPlacement?.setListener(this)
    }

    private fun prepareBannerCacheConfiguration(): BannerCacheConfiguration {
        // A cache size of 1 with no extra ad at start keeps at most one ad ready between ticks.
        val configuration = BannerCacheConfiguration(placementName, 1)
        configuration.setShouldCacheAdditionalAdAtStart(false)
        configuration.setDelegate(this)
        configuration.setRequestConfiguration(prepareBannerRequest())
        return configuration
    }

    private fun prepareBannerRequest(): BannerRequest {
        val bannerRequest = BannerRequest(this)
        bannerRequest.setTargetingInformation(targetingInfo)
        bannerRequest.setContentTargetingUrl(contentTargetingUrl)
        bannerRequest.setBannerSizes(listOf(size))
        return bannerRequest
    }

    private fun cacheHasAd(): Boolean {
        // A missing cache counts as empty.
        val loadedBanners = bannerCache?.loadedBanners ?: return false
        return loadedBanners.isNotEmpty()
    }

    private fun isPreparedForLoad(): Boolean {
        return isActivityResumed
    }

    /**
     * Frees the timer and cache but leaves loadingState unchanged.
     */
    fun destroy() {
        autoReloadTimer?.destroy()
        autoReloadTimer = null
        bannerCache?.destroy()
        bannerCache = null
    }

    companion object {
        /**
         * Lower limit for the consume interval in milliseconds, matching the 10s named in the
         * warning log.
         */
        private const val AUTORELOAD_INTERVAL_MIN = 10000L
    }
}
