/*
 * Keeps a FIFO queue of preloaded banner layouts for one placement and tops it up to the
 * configured size. fillCache works out how many slots are missing and calls requestAd once per
 * slot. Each request's completion listener either enqueues the layout and calls fillCache again,
 * or posts a delayed retry on the handler. consume takes the head of the queue, subject to
 * frequency caps and a minimum delay between calls, and then refills the cache. onPause cancels
 * outstanding work, onResume resets the failure count and refills, and the queue, request lists
 * and counters are changed under this instance's monitor.
 */
package com.taltator.addapptr.internal

import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.Log
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerCache
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.InfeedBannerPlacement
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer
import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue

/**
 * Frequency capping is set up only when infeedPlacementData.appendToCaches is true; the placement
 * itself is created through AATKit in init.
 */
internal class BannerCacheImplementation(cacheConfiguration: BannerCacheConfiguration, infeedPlacementData: InfeedPlacementData = InfeedPlacementData(InfeedConfigsHandler(), BannerSize.MultipleSizes, false, true)) :
    BannerCache, ConfigUpdateListener {
    /**
     * Built from the caller's configuration in init; destroy clears its delegate and
     * requestConfiguration, and updateRequestConfiguration replaces the latter.
     */
    private val configuration: BannerCacheConfiguration
    /**
     * Null when appendToCaches is false; every use is null-checked, so all capping checks are then
     * skipped.
     */
    private val frequencyCapHandler: FrequencyCappingHandler?
    private var consumptionTimestamp: Long = 0
    /**
     * Oldest banner is served first by poll; handleAdExpired removes entries out of order.
     */
    internal val loadedBanners: Queue<BannerPlacementLayout> = LinkedList<BannerPlacementLayout>()
    /**
     * Bound to the constructing thread's looper, or the main looper when that thread has none;
     * retry runnables run here.
     */
    private val handler: Handler
    /**
     * Requests handed to the placement that have not completed; the completion listener and
     * cancelRunningRequests remove them.
     */
    private val runningRequests: MutableList<BannerRequest>
    private var destroyed = false
    internal val bannerPlacement: InfeedBannerPlacement?
    internal val bannerReloadRunnables: MutableList<Runnable>
    /**
     * Failed loads since the last success or resume; requestAd uses it to stop stacking retries.
     */
    private var noFills = 0
    /**
     * True until a banner loads, and again after a refreshing updateRequestConfiguration, so
     * firstBannerLoaded fires once per fill cycle.
     */
    private var shouldNotifyDelegate = true
    /**
     * Delayed fillCache scheduled for when a frequency cap lifts.
     */
    var fillCacheFCTimer: Timer? = null
    /**
     * Retry delay in milliseconds, copied from the companion at construction, so init(application)
     * only affects caches created after it runs.
     */
    internal var retryInterval: Int

    init {
        configuration = BannerCacheConfiguration(cacheConfiguration)
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        runningRequests = ArrayList<BannerRequest>()
        bannerReloadRunnables = ArrayList<Runnable>()
        retryInterval = onFailedBannerReloadInterval
        val bannerConfiguration = BannerConfiguration()
        // Manual counting lets consume decide when an ad space is counted (only when
        // shouldCountAdSpace is true).
        bannerConfiguration.setManualAdSpaceCounting(true)
        frequencyCapHandler = if (infeedPlacementData.appendToCaches) FrequencyCappingHandler(cacheConfiguration.placementName) else null
        // The pair's second value tells whether the cache should start filling right away.
        val placementAndResumedPair = AATKit.createBannerPlacementForCache(cacheConfiguration.placementName, bannerConfiguration, this, infeedPlacementData)
        if (placementAndResumedPair == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(
                    this,
                    "Failed to create banner placement with name:" + cacheConfiguration.placementName + " for banner cache:" + this + ", cache will not work.",
                )
            }
            bannerPlacement = null
        } else {
            bannerPlacement = placementAndResumedPair.first
            // With a null placement every public method bails out through
            // checkDestroyedOrFailedToInitialize.
            if (bannerPlacement == null) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(
                        this,
                        "Failed to create banner placement with name:" + cacheConfiguration.placementName + " for banner cache:" + this + ", cache will not work.",
                    )
                }
            } else if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Created banner cache:" + this + " with placement name:" + cacheConfiguration.placementName)
            }

            val shouldResume = placementAndResumedPair.second
            if (shouldResume) {
                onResume()
            }
        }
    }

    @Synchronized
    private fun cancelRunningRequests() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Canceling running requests")
        }
        // Iterating a copy of a list that is already cleared means the loop never walks a list
        // that code triggered by cancel might change.
        val requests: List<BannerRequest> = ArrayList(runningRequests)
        runningRequests.clear()
        for (request in requests) {
            bannerPlacement?.cancel(request)
        }
        // Dropping posted retries keeps any from firing after a pause, refresh or destroy.
        for (runnable in bannerReloadRunnables) {
            handler.removeCallbacks(runnable)
        }
        bannerReloadRunnables.clear()
    }

    /**
     * Returns true when the caller must skip its work: the placement is missing (logged as an
     * error) or the cache is destroyed (logged as a warning).
     */
    private fun checkDestroyedOrFailedToInitialize(methodName: String): Boolean {
        if (bannerPlacement == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot execute method $methodName, BannerCache was not created properly.")
            }
            return true
        }
        if (destroyed) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Cannot execute method $methodName, BannerCache is already destroyed!")
            }
        }
        return destroyed
    }

    @Synchronized
    private fun clearCache() {
        for (loadedBanner in loadedBanners) {
            loadedBanner.destroy()
        }
        loadedBanners.clear()
    }

    @Synchronized
    private fun fillCache() {
        // While the cap blocks loading, a timer is armed instead, so filling resumes on its own.
        if (frequencyCapHandler != null && !frequencyCapHandler.canLoadAdsForCache()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Frequency cap reached, ads will not be loaded")
            }
            prepareFrequencyCapTimer()
            return
        }
        // The cast requires the placement to be a PlacementImplementation; nothing is requested
        // while its activity is paused.
        if (bannerPlacement != null && !(bannerPlacement as PlacementImplementation).isActivityResumed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Cannot fill cache, activity is paused")
            }
            return
        }
        // Example: size 5, 2 loaded, 1 running, 1 retry pending gives 1; if the extra-at-start
        // flag is set it becomes 2.
        var numberOfAdsToBeRequested = configuration.size - loadedBanners.size - runningRequests.size - bannerReloadRunnables.size
        if (numberOfAdsToBeRequested > 0) {
            if (configuration.shouldCacheAdditionalAdAtStart()) {
                numberOfAdsToBeRequested++
            }
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Banner cache $this will request:$numberOfAdsToBeRequested banners.")
            }
            // The extra ad is added only on the first fill that actually has a shortfall.
            configuration.setShouldCacheAdditionalAdAtStart(false)
            for (i in 0 until numberOfAdsToBeRequested) {
                requestAd()
            }
        }
    }

    /**
     * Called from the expiration listener set on load; requests one replacement only while the
     * activity is resumed.
     */
    @Synchronized
    internal fun handleAdExpired(layout: BannerPlacementLayout) {
        if (destroyed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Ad expiration ignored, banner cache has been destroyed")
            }
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Ad has expired ad will be removed from cache")
        }
        loadedBanners.remove(layout)
        layout.destroy()
        if (bannerPlacement != null && (bannerPlacement as PlacementImplementation).isActivityResumed) {
            requestAd()
        }
    }

    private fun prepareFrequencyCapTimer() {
        if (frequencyCapHandler != null) {
            val endsAfter = frequencyCapHandler.frequencyCapEndsAfter()
            if (endsAfter != null) {
                // Fires one minute before the cap ends; example: endsAfter 300000 gives 240000 ms,
                // logged as 240s.
                val fillDelay = endsAfter - DateUtils.MINUTE_IN_MILLIS
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this, "Will try filling the cache after " + fillDelay / 1000 + "s")
                }
                // Destroying the previous timer leaves at most one pending fill.
                fillCacheFCTimer?.destroy()
                fillCacheFCTimer = Timer(fillDelay, { fillCache() }, false, false)
                fillCacheFCTimer?.start()
            }
        }
    }

    @Synchronized
    internal fun requestAd() {
        if (bannerPlacement != null && !(bannerPlacement as PlacementImplementation).isActivityResumed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Cannot request ad, activity is paused")
            }
            return
        }
        if (destroyed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Cannot request ad, cache is destroyed")
            }
            return
        }
        // Example: size 3, noFills 3 and one retry pending means no new request. A retry runnable
        // removes itself before calling here, so it can still go ahead when nothing else is
        // outstanding.
        if (noFills >= configuration.size && runningRequests.size + bannerReloadRunnables.size >= 1) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    this,
                    "Ad will not be requested due to number of failed requests:" + noFills + " and reload request already being posted (Running requests: " + runningRequests.size + ", reload runnables posted: " + bannerReloadRunnables.size + ").",
                )
            }
            return
        }
        // Each load gets a fresh request copied from the current requestConfiguration; after
        // destroy these values are null.
        val request = BannerRequest(configuration.requestConfiguration?.delegate)
        request.setBannerSizes(configuration.requestConfiguration?.bannerSizes)
        request.setTargetingInformation(configuration.requestConfiguration?.targetingInformation)
        request.setContentTargetingUrl(configuration.requestConfiguration?.contentTargetingUrl)
        // Registered before the placement call so that fillCache counts it and the completion
        // listener finds it to remove.
        runningRequests.add(request)
        bannerPlacement?.requestAd(request, createRequestCompletionListener(request))
    }

    @Synchronized
    override fun consume(): BannerPlacementLayout? {
        return consume(false)
    }

    /**
     * Holds no lock of its own; both public overloads call it while holding the monitor.
     */
    internal fun consume(shouldCountAdSpace: Boolean, force: Boolean): BannerPlacementLayout? {
        if (checkDestroyedOrFailedToInitialize("consume")) {
            return null
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Called consume method with param force=$force")
        }
        if (frequencyCapHandler != null && frequencyCapHandler.isImpressionFrequencyCapReached()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Frequency cap reached, consume method returning null")
            }
            return null
        }
        var layout: BannerPlacementLayout? = null
        val currentTime = System.currentTimeMillis()
        // Example: minDelayMillis 5000, last banner served at t, call at t+3000 returns null
        // unless force is set; the timestamp moves only when a banner is returned.
        if (currentTime - consumptionTimestamp < configuration.minDelayMillis && !force) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Minimum delay between \"consume\" calls not reached, returning null")
            }
        } else {
            // The ad space is counted even if the queue turns out to be empty, unless the adspace
            // cap is reached.
            if (shouldCountAdSpace) {
                if (null == frequencyCapHandler || !frequencyCapHandler.isAdspaceFrequencyCapReached()) {
                    bannerPlacement?.countAdSpace()
                    frequencyCapHandler?.onNewAdspaceDuringSession()
                    frequencyCapHandler?.onNewAdspace()
                }
            }
            layout = loadedBanners.poll()
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Consuming banner from cache:" + this + ", returning:" + layout)
            }
            if (layout != null) {
                // Clearing the listener stops a consumed banner's expiry from removing or
                // destroying it through the cache.
                layout.setExpirationListener(null)
                consumptionTimestamp = currentTime
                frequencyCapHandler?.handleAdShown()
            }
            // Runs after every consume that passes the delay check, whether or not a banner was
            // returned.
            fillCache()
        }
        return layout
    }

    /**
     * Unregisters from AATKit first, then stops requests and the timer, destroys queued banners
     * and drops delegate references before marking the cache destroyed.
     */
    override fun destroy() {
        if (checkDestroyedOrFailedToInitialize("destroy")) {
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Destroying cache:$this")
        }
        AATKit.destroyBannerCache(this)
        cancelRunningRequests()
        fillCacheFCTimer?.destroy()
        clearCache()
        configuration.delegate = null
        configuration.requestConfiguration = null
        destroyed = true
    }

    /**
     * Leaves queued banners in place; only in-flight requests, retries and the cap timer are
     * stopped.
     */
    internal fun onPause() {
        frequencyCapHandler?.onPause()

        cancelRunningRequests()
        fillCacheFCTimer?.destroy()
        fillCacheFCTimer = null
    }

    internal fun onResume() {
        frequencyCapHandler?.onResume()

        // Resetting the failure count keeps the requestAd throttle from blocking the first loads
        // after resume.
        noFills = 0
        fillCache()
    }

    override fun setImpressionListener(listener: ImpressionListener) {
        if (checkDestroyedOrFailedToInitialize("setImpressionListener")) {
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Setting impression listener $listener for cache $this")
        }
        bannerPlacement?.impressionListener = listener
    }

    override val impressionListener: ImpressionListener?
        get() = bannerPlacement?.impressionListener

    override fun setStatisticsListener(listener: AATKit.StatisticsListener?) {
        if (checkDestroyedOrFailedToInitialize("setStatisicsListener")) {
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Setting statistics listener $listener for cache $this.")
        }
        bannerPlacement?.setStatisticsListener(listener)
    }

    override val statisticsListener: AATKit.StatisticsListener?
        get() = bannerPlacement?.statisticsListener

    override fun toString(): String {
        return "BannerCache{configuration=$configuration}"
    }

    /**
     * The new configuration applies to later requests; with shouldRefresh, queued banners and
     * outstanding work are dropped, the cache refills, and firstBannerLoaded is armed again.
     */
    override fun updateRequestConfiguration(configuration: BannerRequest, shouldRefresh: Boolean) {
        if (checkDestroyedOrFailedToInitialize("updateRequestConfiguration")) {
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Updating request configuration with configuration:$configuration, shouldRefresh:$shouldRefresh for cache:$this")
        }
        this.configuration.requestConfiguration = configuration
        if (shouldRefresh) {
            shouldNotifyDelegate = true
            clearCache()
            cancelRunningRequests()
            fillCache()
        }
    }

    /**
     * True while any load is in flight or any retry is pending.
     */
    internal val isRunning: Boolean
        get() = !runningRequests.isEmpty() || !bannerReloadRunnables.isEmpty()

    @Synchronized
    override fun consume(force: Boolean): BannerPlacementLayout? {
        return consume(true, force)
    }

    private fun createRequestCompletionListener(request: BannerRequest): BannerRequestCompletionListener {
        return object : BannerRequestCompletionListener {
            override fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?) {
                // All bookkeeping runs under the cache monitor, the same lock the public methods
                // hold.
                synchronized(this@BannerCacheImplementation) {
                    runningRequests.remove(request)
                    if (layout != null) {
                        noFills = 0
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this@BannerCacheImplementation, "Banner:" + layout + " added to cache:" + this@BannerCacheImplementation)
                        }
                        // An expiring queued banner is removed and replaced through
                        // handleAdExpired.
                        layout.setExpirationListener(object : Ad.ExpirationListener {
                            override fun onAdExpired() {
                                handleAdExpired(layout)
                            }
                        })
                        loadedBanners.add(layout)
                        // The first load after creation or refresh notifies firstBannerLoaded;
                        // later loads only reach an internal delegate's bannerAdLoaded.
                        if (shouldNotifyDelegate && configuration.delegate != null) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.v(this@BannerCacheImplementation, "Banner cache:${this@BannerCacheImplementation} notifying delegate:" + configuration.delegate)
                            }
                            configuration.delegate?.firstBannerLoaded()
                        } else {
                            if (configuration.delegate is BannerCacheInternalDelegate) {
                                (configuration.delegate as BannerCacheInternalDelegate).bannerAdLoaded()
                            }
                        }
                        shouldNotifyDelegate = false
                        // A success immediately tops the cache up further.
                        fillCache()
                    } else if (!request.isCancelled()) {
                        if (configuration.delegate is BannerCacheInternalDelegate) {
                            (configuration.delegate as BannerCacheInternalDelegate).bannerAdFailedToLoad()
                        }
                        noFills++
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this@BannerCacheImplementation, "Failed to load banner for queue, error:" + error?.message)
                        }
                        // The retry removes itself from the pending list before requesting, so
                        // requestAd's throttle does not count it.
                        val runnable: Runnable = object : Runnable {
                            override fun run() {
                                synchronized(this@BannerCacheImplementation) {
                                    bannerReloadRunnables.remove(this)
                                    requestAd()
                                }
                            }
                        }
                        bannerReloadRunnables.add(runnable)
                        // With the default interval, the retry runs 10000 ms later.
                        handler.postDelayed(runnable, retryInterval.toLong())
                    }
                }
            }
        }
    }

    /**
     * Only the frequency cap handler consumes placement config updates.
     */
    override fun onConfigUpdated(placementConfig: PlacementConfig) {
        frequencyCapHandler?.applyPlacementConfig(placementConfig)
    }

    companion object {
        /**
         * Read from the manifest's application meta-data; the value is in seconds.
         */
        private const val BANNER_CACHE_RELOAD_INTERVAL_METADATA_TAG = "com.taltator.addapptr.banner_cache_reload_interval"
        /**
         * Milliseconds, used when the manifest gives no positive value.
         */
        private const val ON_FAILED_BANNER_RELOAD_INTERVAL_DEFAULT = 10000
        private var onFailedBannerReloadInterval = ON_FAILED_BANNER_RELOAD_INTERVAL_DEFAULT

        /**
         * Example: a meta-data value of 30 becomes 30000 ms. A missing key reads as 0 and keeps
         * the default; a missing meta-data bundle throws, and the exception is logged as a
         * warning.
         */
        internal fun init(application: Application) {
            try {
                val applicationInfo = application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
                val reloadInterval = applicationInfo.metaData.getInt(BANNER_CACHE_RELOAD_INTERVAL_METADATA_TAG)
                if (reloadInterval > 0) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(BannerCacheImplementation::class.java, "Found value:$reloadInterval for BannerCache banner reload interval.")
                    }
                    onFailedBannerReloadInterval = reloadInterval * 1000
                } else if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(BannerCacheImplementation::class.java, "No value for BannerCache banner reload interval found.")
                }
            } catch (exception: Exception) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(BannerCacheImplementation::class.java, "Exception when looking for BannerCache banner reload interval in manifest", exception)
                }
            }
        }
    }
}
