/*
 * Runs one mediation cycle at a time for a single ad type, feeding rules from an AdConfigPicker
 * into network adapters. load resets the per-cycle state and starts loadNext, which takes a rule
 * from nextConfig, builds an adapter with createAd, reports the request and starts the adapter's
 * load. The adapter answers through the Ad.LoadListener methods, and only the answer of currentAd
 * counts. A failure moves on to the next rule, while a success or running out of rules ends the
 * cycle through the Delegate. isLoading stays true from load until that end or until cancel.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.banners.AdColonyBanner
import com.taltator.addapptr.internal.ad.banners.BluestackBanner
import com.taltator.addapptr.internal.ad.banners.MintegralBanner
import com.taltator.addapptr.internal.ad.fullscreens.BluestackFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.MintegralFullscreen
import com.taltator.addapptr.internal.ad.nativeads.AppLovinMaxNativeAd
import com.taltator.addapptr.internal.ad.nativeads.BluestackNativeAd
import com.taltator.addapptr.internal.ad.rewardedvideos.AdColonyRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.AdMobRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.AppLovinMaxRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.AppLovinRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.BluestackRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.DFPRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.FacebookRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.FeedAdRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.HuaweiRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.InMobiRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.IronSourceRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.MintegralRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.OguryRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.PubNativeRewardedVideo
import com.taltator.addapptr.ad.fullscreens.VungleFullscreen
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

/**
 * One mediation cycle: tries the rules in AdConfigPicker order until an ad loads. Networks without
 * an adapter for the ad type are skipped.
 */
internal class AdLoader(
    private val adType: AdType,
    private val stats: PlacementStats,
    private val delegate: Delegate
) : Ad.LoadListener {

    /**
     * For each rule, onAdRequested and onAdWillStartLoading come just before the adapter's load,
     * and onAdNotRequested replaces both when no adapter exists for the network. A cycle ends
     * either with onAdResponse followed by onAdLoaded, or with a single onFailedToLoadAd; cancel
     * ends it with neither.
     */
    interface Delegate {
        fun onAdRequested(config: AbstractAdConfig)
        fun onAdResponse(config: AbstractAdConfig)
        fun onAdNotRequested(config: AbstractAdConfig)
        fun onAdLoaded(ad: Ad)
        fun onAdWillStartLoading(ad: Ad)
        fun onFailedToLoadAd(message: String?)
    }

    /**
     * Holds the rules still untried in this cycle; each picked rule is removed from it.
     */
    private val picker = AdConfigPicker()
    /**
     * Members of a picked RTA group, queued to be tried before the picker is asked again.
     */
    private val groupRules = ArrayDeque<AdConfig>()
    private var placementSize: BannerSize? = null
    private var targeting: PlacementTargetingInformationManager? = null
    private var useGlobalTargeting = true
    private var collapsibleLoader: AdCollapsableBannerLoader? = null
    /**
     * The adapter whose answer is awaited; answers from any other adapter are ignored by identity.
     */
    private var currentAd: Ad? = null
    /**
     * Reason given by the latest failed adapter, used as the cycle's failure message when the
     * rules run out.
     */
    private var lastFailure: String? = null

    var isLoading = false
        private set

    fun load(
        configs: List<AbstractAdConfig>,
        placementSize: BannerSize?,
        targeting: PlacementTargetingInformationManager,
        useGlobalTargeting: Boolean,
        collapsible: AdCollapsableBannerLoader?
    ) {
        // The list is copied, so the picker's removals during the cycle leave the caller's list as
        // it was.
        picker.configurations = ArrayList(configs)
        // Group members left over from an earlier cycle would otherwise be tried before this
        // cycle's rules.
        groupRules.clear()
        this.placementSize = placementSize
        this.targeting = targeting
        this.useGlobalTargeting = useGlobalTargeting
        this.collapsibleLoader = collapsible
        lastFailure = null
        // Must be set before loadNext, whose loop only runs while it is true.
        isLoading = true
        loadNext()
    }

    /**
     * Returns the next single rule: queued group members first, then picks from the picker. Each
     * pick is removed from the picker, and a group is expanded into the queue before the loop goes
     * on, so a group with no enabled member is passed over. Returns null once the queue is empty
     * and the picker has nothing left.
     */
    private fun nextConfig(): AdConfig? {
        while (true) {
            groupRules.removeFirstOrNull()?.let { return it }
            val picked = picker.pickAdConfig(stats) ?: return null
            picked.lastTryTimestamp = System.currentTimeMillis()
            picker.removeConfig(picked)
            if (picked is CombinedRtaAdConfig) {
                // Example: members with factors 1.5 (network disabled), 1.2 and 0.8 are queued as
                // 1.2, then 0.8.
                groupRules.addAll(picked.adConfigs.filter { SupportedNetworks.isNetworkEnabled(it.network) }
                    .sortedByDescending { it.rtaPriceFactor })
            } else if (picked is AdConfig) {
                return picked
            }
        }
    }

    private fun loadNext() {
        while (isLoading) {
            val activity: Activity? = AdController.activity
            // Without an activity the picker is not consulted, so no rule is used up.
            val config = if (activity == null) null else nextConfig()
            if (activity == null || config == null) {
                isLoading = false
                // A missing activity takes precedence; otherwise the last adapter's reason is
                // used, or a fixed message if no adapter failed with a reason.
                delegate.onFailedToLoadAd(if (activity == null) "No resumed activity" else lastFailure ?: "No rule left to try")
                return
            }
            val ad = createAd(config)
            if (ad == null) {
                delegate.onAdNotRequested(config)
                // A skipped rule adds no request count; the loop goes on to the next rule.
                continue
            }
            ad.setConfig(config)
            ad.setLoadListener(this)
            val targetingInformation = targeting?.extractTargetingInfo(ad, useGlobalTargeting)
            var position: AdCollapsableBannerLoader.CollapsiblePosition? = null
            val collapsible = collapsibleLoader
            // Only banner cycles use the collapsible loader, and only while it allows another
            // collapsible banner.
            if (adType == AdType.BANNER && collapsible != null && collapsible.canLoadCollapsibleBanner()) {
                position = collapsible.position
                // Marked as requested before the load starts, so it counts even if the adapter
                // refuses.
                collapsible.didRequestCollapsibleBanner()
            }
            // Counted and announced before the load call, even if the adapter then refuses it.
            stats.reportRequest(config)
            delegate.onAdRequested(config)
            delegate.onAdWillStartLoading(ad)
            // Set before load so that the identity check in onAdLoaded and onAdFailedToLoad
            // accepts this adapter's answer, which Ad posts to the main thread.
            currentAd = ad
            // A rule's own banner size wins over the placement size; on true the loop stops and
            // waits for a LoadListener call.
            if (ad.load(activity, config.bannerSize ?: placementSize, targetingInformation, position)) {
                return
            }
            // An ad whose load was refused is dropped without unload: it holds nothing.
            currentAd = null
        }
    }

    /**
     * Maps the rule's network to an adapter for this loader's ad type. Null means there is no
     * adapter, for example any network under NATIVE other than the two listed; loadNext then
     * reports the rule as not requested.
     */
    private fun createAd(config: AdConfig): Ad? = when (adType) {
        AdType.BANNER -> when (config.network) {
            AdNetwork.ADCOLONY -> AdColonyBanner()
            AdNetwork.BLUESTACK -> BluestackBanner()
            AdNetwork.MINTEGRAL -> MintegralBanner()
            else -> null
        }
        AdType.FULLSCREEN -> when (config.network) {
            AdNetwork.BLUESTACK -> BluestackFullscreen()
            AdNetwork.MINTEGRAL -> MintegralFullscreen()
            AdNetwork.VUNGLE2 -> VungleFullscreen()
            else -> null
        }
        AdType.REWARDED -> when (config.network) {
            AdNetwork.ADCOLONY -> AdColonyRewardedVideo()
            AdNetwork.ADMOB -> AdMobRewardedVideo()
            AdNetwork.APPLOVIN -> AppLovinRewardedVideo()
            AdNetwork.APPLOVINMAX -> AppLovinMaxRewardedVideo()
            AdNetwork.BLUESTACK -> BluestackRewardedVideo()
            AdNetwork.DFP, AdNetwork.DFPDIRECT -> DFPRewardedVideo()
            AdNetwork.FACEBOOK -> FacebookRewardedVideo()
            AdNetwork.FEEDAD -> FeedAdRewardedVideo()
            AdNetwork.HUAWEI -> HuaweiRewardedVideo()
            AdNetwork.INMOBI -> InMobiRewardedVideo()
            AdNetwork.IRONSOURCE -> IronSourceRewardedVideo()
            AdNetwork.MINTEGRAL -> MintegralRewardedVideo()
            AdNetwork.OGURY -> OguryRewardedVideo()
            AdNetwork.PUBNATIVE -> PubNativeRewardedVideo()
            AdNetwork.VUNGLE2 -> VungleFullscreen()
            else -> null
        }
        AdType.NATIVE -> when (config.network) {
            AdNetwork.APPLOVINMAX -> AppLovinMaxNativeAd()
            AdNetwork.BLUESTACK -> BluestackNativeAd()
            else -> null
        }
    }

    override fun onAdLoaded(ad: Ad) {
        // A late answer from an adapter that was cancelled or replaced is ignored.
        if (ad !== currentAd) {
            return
        }
        currentAd = null
        // Cleared before the delegate runs, so a delegate may start a new cycle from inside
        // onAdLoaded.
        isLoading = false
        stats.reportResponse(ad.config)
        delegate.onAdResponse(ad.config)
        delegate.onAdLoaded(ad)
    }

    override fun onAdFailedToLoad(ad: Ad, reason: String?) {
        if (ad !== currentAd) {
            return
        }
        currentAd = null
        // The failed adapter is torn down before the next rule starts.
        ad.unload()
        lastFailure = reason
        // A null reason makes the final message fall back to "No rule left to try" if nothing
        // loads afterwards.
        loadNext()
    }

    /**
     * Only the adapter still loading is affected; a delivered ad is no longer tracked here.
     */
    fun pause() {
        currentAd?.pause()
    }

    fun resume(activity: Activity) {
        currentAd?.resume(activity)
    }

    /**
     * Unloads the ad being loaded; no callback follows.
     */
    fun cancel() {
        // Cleared first so that a loadNext loop further up the stack, for example one calling a
        // delegate, stops at its next check without calling onFailedToLoadAd.
        isLoading = false
        currentAd?.unload()
        currentAd = null
    }
}
