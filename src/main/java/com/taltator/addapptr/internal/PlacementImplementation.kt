/*
 * Runs the shared lifecycle of one ad placement: it takes downloaded placement and ad configs,
 * loads ads through an optional AdProvider, and turns provider and ad callbacks into statistics
 * and listener calls. Downloaded ad configs are first buffered by addConfig and only merged into
 * the active configs list when configsFinishedDownloading runs. reload and reloadInternal check
 * the initial delay and config availability before handing the configs to the provider. If a load
 * is asked for while no configs exist, a timer reports a failure unless configs arrive first.
 * Subclasses hook in through the open handle methods, most of which must call super.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.util.Log
import android.util.SparseArray
import androidx.annotation.CallSuper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitImpression
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.HaveAdListener
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.MediationType
import com.taltator.addapptr.NoAdListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.InitialInstallManager
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ServerLogger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.taltator.addapptr.internal.module.Timer
import java.util.Collections

abstract class PlacementImplementation(
    realName: String,
    adType: AdType,
    size: BannerSize? = null,
    useSingleAdLoader: Boolean,
    useCaching: Boolean
) : Placement {
    /**
     * Name the placement was created with; it never changes, unlike reportingName, which starts
     * equal to it and may be replaced by a placement config.
     */
    val realName: String
    override fun getName(): String = realName
    abstract val adType: AdType
    open val loadedAd: Ad?
        get() = _loadedAd

    /**
     * Network of the currently loaded ad as text, or "None" when no ad is held.
     */
    open val loadedAdNames: String
        get() = loadedAd?.config?.network?.toString() ?: "None"

    val targetingInformation: TargetingInformation
    /**
     * Stays true until a non-null placement config says otherwise; a null config sets it back to
     * true.
     */
    var isAcceptsGeneralRules: Boolean = false
        private set
    var reportingName: String
        private set
    val type: AdType
    var size: BannerSize?
    val stats: PlacementStats
    /**
     * Ad configs that loads actually use; only configsFinishedDownloading replaces its contents,
     * and destroy clears it.
     */
    val configs: ArrayList<AbstractAdConfig>
    /**
     * Buffer for non-RTA configs of the download in progress, emptied on each merge.
     */
    private val newDownloadedConfigs: ArrayList<AbstractAdConfig>
    /**
     * RTA configs of the download in progress, grouped into one combined config per priority value
     * used as the key.
     */
    private val newDownloadedRtaConfigs: SparseArray<CombinedRtaAdConfig>
    private var _loadedAd: Ad? = null
    var provider: AdProvider? = null
        private set
    /**
     * Exists only in single-loader mode; it delays the no-ad report when a load finds no configs.
     */
    private var emptyConfigAdFailReportTimer: Timer? = null
    var adDisplayListener: AdDisplayListener? = null
    var haveAdListener: HaveAdListener? = null
    var noAdListener: NoAdListener? = null
    var impressionListener: ImpressionListener? = null
        set(value) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    this,
                    "Setting impression listener $value for placement $realName" +
                            "(reporting name: $reportingName)."
                )
            }
            field = value
        }
    var initialDelay: Long = 0
        private set
    /**
     * Set when an ad asks the app to pause; cleared by whichever comes first, onResume or
     * fallbackHandleDismiss, so onResumeAfterAd fires once per pause.
     */
    private var shouldNotifyResume = false
    var isActivityResumed = false
        private set

    /**
     * Picks one placement config by weight and applies it; a null or empty list applies null,
     * which resets only the general-rules flag.
     */
    fun onConfigDownloaded(placementConfigs: List<PlacementConfig>?) {
        val config = selectPlacementConfig(placementConfigs)
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Selected placement config: $config for placement: $realName")
        }
        applyPlacementConfig(config)
    }

    @CallSuper
    open fun configsFinishedDownloading() {
        for (i in 0 until newDownloadedRtaConfigs.size()) {
            newDownloadedConfigs.add(newDownloadedRtaConfigs.valueAt(i))
        }
        newDownloadedRtaConfigs.clear()
        configs.retainAll(newDownloadedConfigs)
        newDownloadedConfigs.removeAll(configs)
        configs.addAll(newDownloadedConfigs)
        newDownloadedConfigs.clear()
        // With nothing to load, the pending no-config timer is left running so that it can still
        // report the failure.
        if (configs.isEmpty()) {
            return
        }
        // Shuffling varies the order in which the provider receives configs on every download.
        Collections.shuffle(configs)
        // A running timer means a load came in while no configs existed, so that load is retried
        // now. The timer is reset in every case, which cancels the pending failure report.
        emptyConfigAdFailReportTimer?.let { timer ->
            if (timer.isRunning && !this.isAutoreloaderActive && isInitialDelayPassed) {
                reloadInternal()
            }
            timer.reset()
        }
    }

    /**
     * Returns null for a null or empty list and the only entry for a single-item list, without
     * using the shares.
     */
    fun selectPlacementConfig(configs: List<PlacementConfig>?): PlacementConfig? {
        if (configs.isNullOrEmpty()) {
            return null
        }
        if (configs.size == 1) {
            return configs[0]
        }
        // Weighted random pick by each config's share
        var totalShare = 0
        for (config in configs) {
            totalShare += config.share
        }
        // Math.random gives a value in [0, 1). Dividing by normalizationFactor scales it to the
        // range 0 up to totalShare.
        val needle = Math.random()
        var runningShare = 0.0
        val normalizationFactor = (1.0f / totalShare).toDouble()
        var selectedConfig: PlacementConfig? = null
        for (config in configs) {
            runningShare += config.share.toDouble()
            // Cumulative comparison. Example: shares 30 and 70 give a total of 100. A needle of
            // 0.5 scales to 50. That exceeds 30 but not 100, so the second config is chosen.
            if (needle / normalizationFactor <= runningShare) {
                selectedConfig = config
                break
            }
        }
        if (selectedConfig == null && Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Failed to select config from list: $configs for placement:$realName")
        }
        return selectedConfig
    }

    @CallSuper
    open fun applyPlacementConfig(config: PlacementConfig?) {
        if (config != null) {
            val newReportingName = config.name
            // Statistics are reported before the name changes, so counts gathered so far are filed
            // under the old reporting name.
            if (reportingName != newReportingName) {
                Reporter.reportPlacementStatistics(this)
                reportingName = newReportingName
            }
            isAcceptsGeneralRules = config.acceptsGeneralRules()
            initialDelay = config.initialDelay
        } else {
            isAcceptsGeneralRules = true
        }
    }

    @CallSuper
    open fun addConfig(config: AdConfig) {
        // RTA rules with the same priority are merged into one CombinedRtaAdConfig. Other configs
        // are buffered one by one. Both stay invisible to loads until configsFinishedDownloading.
        if (config.isRtaRule) {
            val key = config.priority
            var combinedConfig = newDownloadedRtaConfigs[key]
            if (combinedConfig == null) {
                combinedConfig = CombinedRtaAdConfig(key)
                newDownloadedRtaConfigs.put(key, combinedConfig)
            }
            combinedConfig.addConfig(config)
        } else {
            newDownloadedConfigs.add(config)
        }
    }

    open fun onNoConfigAvailable() {
        // Does nothing unless single-loader mode created the timer. Starting it schedules
        // onNoConfigTimeoutAction after EMPTY_CONFIG_TIMEOUT unless a later download resets it.
        emptyConfigAdFailReportTimer?.start()
    }

    /**
     * Compares the time since install from InitialInstallManager with the delay from the placement
     * config. The delay is 0 until a config sets it, so the check passes at first.
     */
    val isInitialDelayPassed: Boolean
        get() = InitialInstallManager.getTimeFromInstall() >= initialDelay

    @CallSuper
    open fun reloadInternal(): Boolean {
        if (!isInitialDelayPassed) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Loading for placement $realName skipped, initial delay of $initialDelay is not reached")
            }
            return false
        }
        if (configs.isEmpty()) {
            if (ServerLogger.shouldLog(ServerLogger.Event.LOGLOAD)) {
                ServerLogger.log("LoadAd called for placement without rules available:$reportingName, size:$type")
            }
            onNoConfigAvailable()
            return true
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Loading ad for placement $realName(reporting name:$reportingName)")
            }
            if (ServerLogger.shouldLog(ServerLogger.Event.LOGLOAD)) {
                ServerLogger.log("LoadAd called for placement:$reportingName, size:$type")
            }
            return callAdLoader()
        }
    }

    /**
     * Counts a mediation cycle and passes the current configs and targeting to the provider.
     * Without a provider, as in multi-loader mode, nothing is counted.
     */
    open fun callAdLoader(): Boolean {
        val loader = provider
        if (loader == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot load, loader is null")
            }
            return false
        }
        reportMediationCycle()
        loader.setCollapsibleBannerLoader(collapseBannerLoader)
        loader.load(configs, targetingInformation)
        return true
    }

    /**
     * Subclasses with automatic reloading override this. While it is true, manual reload is
     * refused and downloaded configs trigger no retry.
     */
    open val isAutoreloaderActive: Boolean
        get() = false

    fun reportMediationCycle() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Reporting mediation cycle for placement: $realName using reporting name: $reportingName"
            )
        }
        stats.reportMediationCycle()
    }

    @CallSuper
    open fun reportAdSpace(): Boolean {
        if (!isInitialDelayPassed) {
            return false
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Reporting adspace for placement: $realName using reporting name: $reportingName"
            )
        }
        stats.reportAdspace()
        return true
    }

    fun setStatisticsListener(listener: AATKit.StatisticsListener?) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Setting statistics listener $listener for placement $realName(reporting name: $reportingName)."
            )
        }
        stats.setStatisticsListener(listener)
    }

    val statisticsListener: AATKit.StatisticsListener?
        get() = stats.getStatisticsListener()

    fun setContentTargetingUrl(targetingUrl: String?) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "setContentTargetingUrl($targetingUrl) called for placement $realName(reporting name: $reportingName)."
            )
        }
        targetingInformation.contentTargetingUrl = targetingUrl
    }

    val contentTargetingUrl: String?
        get() = targetingInformation.contentTargetingUrl

    fun setTargetingInfo(info: Map<String, List<String>>?) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "setTargetingInfo($info) called for placement $realName(reporting name: $reportingName)."
            )
        }
        targetingInformation.keywordTargetingMap = info
    }

    val targetingInfo: Map<String, List<String>>?
        get() = targetingInformation.keywordTargetingMap

    @CallSuper
    open fun destroy() {
        configs.clear()
        provider?.destroy()
        provider = null
        _loadedAd?.unload()
        _loadedAd = null
        configs.clear()
        newDownloadedConfigs.clear()
        impressionListener = null
        emptyConfigAdFailReportTimer?.stop()
        emptyConfigAdFailReportTimer = null
    }

    @CallSuper
    open fun clearLoadedAd() {
        _loadedAd?.unload()
        _loadedAd = null
    }

    fun reload(): Boolean {
        return reload(false)
    }

    /** Allows subclasses to intercept calls to reload.  */
    open fun reload(force: Boolean): Boolean {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Reload (force: $force) called for placement $realName(reporting name: $reportingName)."
            )
        }
        if (!isAutoreloaderActive) {
            return reloadInternal()
        } else if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, "Can't reload placement while autoreloading is enabled.")
        }
        return false
    }

    internal var collapseBannerLoader: AdCollapsableBannerLoader? = null

    @CallSuper
    open fun onResume(activity: Activity) {
        isActivityResumed = true
        if (provider != null) {
            _loadedAd?.resume(activity)
            provider?.onResume(activity)
        }
        if (shouldNotifyResume) {
            shouldNotifyResume = false
            adDisplayListener?.onResumeAfterAd(this)
        }
    }

    @CallSuper
    open fun onPause() {
        isActivityResumed = false
        if (provider != null) {
            _loadedAd?.pause()
            provider?.onPause()
        }
    }

    /**
     * The ad is kept as loadedAd only when a provider exists. The interaction listener is attached
     * and onHaveAd is sent in every case.
     */
    open fun handleAdLoad(ad: Ad) {
        if (provider != null) {
            _loadedAd = ad
        }
        ad.interactionListener = createAdInteractionListener()
        haveAdListener?.onHaveAd(this)
    }

    @CallSuper
    open fun handleAdLoadFail() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Failed to load Ad for placement $realName (reporting name:$reportingName)"
            )
        }
        noAdListener?.onNoAd(this)
    }

    open fun handleIncentiveEarned(reward: AATKitReward?) {}
    open fun handleAdWillStartLoading(ad: Ad) {}

    @CallSuper
    open fun handleAdShown(ad: Ad) {
        handleImpression(ad.config)
        if (!ad.config.network.supportsPreciseImpression()) {
            reportImpressionListener(ad)
        }
    }

    private fun handleImpression(config: AdConfig) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Reporting impression for placement $realName (reporting name:$reportingName), ${config.network}:${config.adId}"
            )
        }
        stats.reportImpression(config)
    }

    @CallSuper
    open fun handleAdNetworkImpression(ad: Ad, impression: AATKitNetworkImpression? = null) {
        handleNetworkImpression(ad.config)
        if (ad.config.network.supportsPreciseImpression()) {
            reportImpressionListener(ad, impression)
        }
    }

    @CallSuper
    open fun handleAdClick(ad: Ad) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Reporting click for placement $realName (reporting name:$reportingName), ${ad.config.network}:${ad.config.adId}"
            )
        }
        stats.reportClick(ad.config)
    }

    @CallSuper
    open fun fallbackHandleDismiss() {
        if (shouldNotifyResume) {
            shouldNotifyResume = false
            adDisplayListener?.onResumeAfterAd(this)
        }
    }

    private fun handleNetworkImpression(config: AdConfig) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Reporting network impression for placement $realName (reporting name:$reportingName), ${config.network}:${config.adId}"
            )
        }
        stats.reportNetworkImpression(config)
    }

    private fun handleViewableImpression(config: AdConfig) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Reporting viewable impression for placement $realName (reporting name:$reportingName), ${config.network}:${config.adId}"
            )
        }
        stats.reportViewableImpression(config)
    }

    /**
     * Notifies the listener first, then marks that a resume notice is owed.
     */
    private fun handlePauseForAd() {
        adDisplayListener?.onPauseForAd(this)
        shouldNotifyResume = true
    }

    /**
     * Only load success, load start and load failure are forwarded. Request and response events
     * are ignored here.
     */
    private fun createAdLoaderListener(): AdLoader.Delegate {
        return object : AdLoader.Delegate {
            override fun onAdRequested(config: AbstractAdConfig) {
            }

            override fun onAdResponse(config: AbstractAdConfig) {
            }

            override fun onAdNotRequested(config: AbstractAdConfig) {
            }

            override fun onAdLoaded(ad: Ad) {
                handleAdLoad(ad)
            }

            override fun onAdWillStartLoading(ad: Ad) {
                handleAdWillStartLoading(ad)
            }

            /**
             * A failed load is logged and reported to the server as nothing-to-show, then passed
             * to handleAdLoadFail for the no-ad listener.
             */
            override fun onFailedToLoadAd(message: String?) {
                if (ServerLogger.shouldLog(ServerLogger.Event.LOGNTS)) {
                    ServerLogger.log("NTS: nothingToShow $reportingName No Content")
                }
                ServerLogger.report(ServerLogger.Trigger.TRIGNOTHINGTOSHOW)
                handleAdLoadFail()
            }
        }
    }

    /**
     * Connects each ad's events to this placement's handlers. Viewable impressions only update
     * statistics, and empty-ad shows are ignored.
     */
    private fun createAdInteractionListener(): Ad.InteractionListener {
        return object : Ad.InteractionListener {
            override fun onAdClicked(ad: Ad) {
                handleAdClick(ad)
            }

            override fun onIncentiveEarned(reward: AATKitReward?) {
                handleIncentiveEarned(reward)
            }

            override fun onAdShown(ad: Ad) {
                handleAdShown(ad)
            }

            override fun onAdNetworkImpression(ad: Ad, impression: AATKitNetworkImpression?) {
                handleAdNetworkImpression(ad, impression)
            }

            override fun onAdViewableImpression(ad: Ad) {
                handleViewableImpression(ad.config)
            }

            override fun onPauseForAd() {
                handlePauseForAd()
            }

            override fun fallbackOnAdDismissed() {
                fallbackHandleDismiss()
            }

            override fun onEmptyAdShown() {}
        }
    }

    private fun reportImpressionListener(ad: Ad, impression: AATKitNetworkImpression? = null) {
        impressionListener?.let {
            // Price depends on mediation type: waterfall reports 0, auction scales the ad's price
            // by rtaPriceFactor, and MAYO reports the factor itself. Example: an auction price of
            // 2.0 with a factor of 0.5 gives 1.0.
            val price = when (ad.config.mediationType!!) {
                MediationType.WATERFALL -> 0.0
                MediationType.AUCTION -> ad.price * ad.config.rtaPriceFactor
                MediationType.MAYO -> ad.config.rtaPriceFactor
            }
            // A size set on the ad config takes precedence over the placement's size.
            val size = ad.config.bannerSize ?: this.size

            // Without network impression data, the computed price is sent. Otherwise the network's
            // own price, currency and precision replace it.
            if (impression == null) {
                impressionListener?.didCountImpression(
                    this,
                    AATKitImpression(
                        size?.configName,
                        ad.config.network,
                        ad.config.adId,
                        ad.config.isDirectDeal,
                        ad.config.mediationType,
                        price
                    )
                )
            } else {
                impressionListener?.didCountImpression(
                    this,
                    AATKitImpression(
                        size?.configName,
                        ad.config.network,
                        ad.config.adId,
                        ad.config.isDirectDeal,
                        ad.config.mediationType,
                        impression.price,
                        impression.currencyCode,
                        impression.precisionType
                    )
                )
            }
        }
    }

    init {
        this.realName = realName
        targetingInformation = TargetingInformation()
        isAcceptsGeneralRules = true
        reportingName = realName
        type = adType
        this.size = size
        stats = PlacementStats(this)
        configs = ArrayList()
        newDownloadedConfigs = ArrayList()
        newDownloadedRtaConfigs = SparseArray()
        // In single-loader mode the placement owns an AdProvider, receives its callbacks and
        // creates the no-config timer. Otherwise no provider exists, so loads fail in callAdLoader
        // and onNoConfigAvailable does nothing.
        if (useSingleAdLoader) {
            provider = AdProvider(adType, size, stats, realName, true, useCaching)
            provider?.setListener(createAdLoaderListener())
            emptyConfigAdFailReportTimer = Timer(
                EMPTY_CONFIG_TIMEOUT,
                { onNoConfigTimeoutAction() },
                false,
                false
            )
        } else {
            provider = null
        }
    }


    /**
     * Runs when the no-config timer expires, and reports the same no-ad outcome as a failed load,
     * with a rules-not-valid log entry.
     */
    fun onNoConfigTimeoutAction() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Cannot load ad, config for placement $realName (reporting name:$reportingName) is empty!"
            )
        }
        if (ServerLogger.shouldLog(ServerLogger.Event.LOGNTS)) {
            ServerLogger.log("NTS: nothingToShow $reportingName Rules Not Valid")
        }
        ServerLogger.report(ServerLogger.Trigger.TRIGNOTHINGTOSHOW)
        handleAdLoadFail()
    }

    /**
     * Reflects loadedAd, which subclasses may override, so the answer can come from a subclass's
     * own store of ads.
     */
    fun hasAd(): Boolean {
        val result = loadedAd != null
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "hasAd() called for placement $realName"
                        + "(reporting name: $reportingName), result: $result."
            )
        }
        return result
    }

    companion object {
        /**
         * Delay for the no-config timer, passed to Timer in that class's own time unit.
         */
        const val EMPTY_CONFIG_TIMEOUT: Long = 10000
    }
}
