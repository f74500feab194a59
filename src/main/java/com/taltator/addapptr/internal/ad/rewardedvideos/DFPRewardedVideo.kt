/*
 * Loads and shows a Google Mobile Ads rewarded ad, optionally asking Prebid for demand before the
 * Google load. loadInternal sets the global mute and child-directed settings, builds one request,
 * then either loads at once or goes through requestAdFromPrebid. There the Prebid answer and a
 * 3500 ms timer race, and a shared status field lets only the first of them start the load. The
 * load callback keeps the RewardedAd and attaches content, paid-event and reward callbacks that
 * forward events to the base class notifiers. showInternal needs a completed load, and
 * unloadInternal clears the timer, the lifecycle listener and the ad.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.LifecycleHelper
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer

import org.prebid.mobile.RewardedVideoAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoBaseAdUnit

internal class DFPRewardedVideo : RewardedVideoAd() {
    /**
     * Set to REQUESTED when a fetch starts, then to RESPONDED or TIMEOUT by whichever of the fetch
     * callback and the timer runs first; the other one reads it and does nothing further. Nothing
     * resets it to IDLE; the next request overwrites it.
     */
    private var prebidRequestStatus = PrebidHelper.PrebidRequestStatus.IDLE
    /**
     * Set only in onAdLoaded and cleared in unloadInternal; showInternal treats a non-null value
     * as a ready ad.
     */
    private var rewardedAd: RewardedAd? = null

    private var lifecycleListener: LifecycleHelper.Listener? = null

    private var prebidTimeout: Timer? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // Both the direct path and the Prebid path load with this id, not the raw adId.
        val enhancedAdId = DFPHelper.addChildAccountIdToKey(adId)

        MobileAds.initialize(this.activity)

        MobileAds.setAppMuted(isMuteVideoAds)
        // The current global configuration is copied through toBuilder, so only the child-directed
        // tag changes; ChildNetworkStopList.isChildDirected picks TRUE or FALSE.
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(
                if (ChildNetworkStopList.isChildDirected) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            )
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        // The same request object goes to the Prebid fetch and to the later Google load, so
        // whatever Prebid adds to it travels with that load.
        val adRequest = DFPHelper.getAdRequest(targetingInformation)

        // Check for Prebid inclusion in this ad placement
        val prebidAdUnit =
            PrebidHelper.initAndExtractAdUnit(activity.applicationContext, config.extraInfo)

        // If the placement's extra info yields a Prebid ad unit, the load goes through
        // requestAdFromPrebid; otherwise the Google load starts at once.
        if (prebidAdUnit != null) {
            requestAdFromPrebid(
                adRequest = adRequest,
                prebidAdUnitId = prebidAdUnit,
                activity = activity,
                adId = enhancedAdId
            )
        } else {
            RewardedAd.load(
                activity.applicationContext,
                enhancedAdId,
                adRequest,
                createRewardedAdLoadCallback()
            )
        }

        // true only means a request was started; success or failure arrives later through the load
        // callback.
        return true
    }

    public override fun showInternal(): Boolean {
        // Returns false when no load has completed or the ad was unloaded; shown, dismissed and
        // failure events come from the content callback set in onAdLoaded.
        rewardedAd?.let {
            it.show(activity, createOnUserEarnedRewardListener())
            return true
        }
        return false
    }

    /** Requests Prebid demand first; a timer loads the ad without it if Prebid does not answer in time. */
    private fun requestAdFromPrebid(
        adRequest: AdManagerAdRequest,
        prebidAdUnitId: String,
        activity: Activity,
        adId: String
    ) {
        // A timer from an earlier request is stopped before a new one replaces it, so an old
        // timeout cannot start another load.
        prebidTimeout?.stop()
        prebidTimeout =
            Timer(
                timerInterval = 3500L,
                repeatOnIntervalPositive = false,
                runOnMainThread = false,
                timerHandler = {
                    if (prebidRequestStatus != PrebidHelper.PrebidRequestStatus.RESPONDED) {
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this, "Prebid request timed out.")
                        }

                        // Marking TIMEOUT before loading makes a late Prebid answer only log.
                        // Example: no answer within 3500 ms, so the timer loads the request as
                        // Prebid left it.
                        prebidRequestStatus = PrebidHelper.PrebidRequestStatus.TIMEOUT
                        RewardedAd.load(
                            activity.applicationContext,
                            adId,
                            adRequest,
                            createRewardedAdLoadCallback()
                        )
                    }
                }
            ).also { it.start() }

        prebidRequestStatus = PrebidHelper.PrebidRequestStatus.REQUESTED
        val adUnit = RewardedVideoAdUnit(prebidAdUnitId)

        // Cater for mute ad setting for prebid
        val videoParameters = VideoBaseAdUnit.Parameters().apply {
            mimes = listOf("video/x-flv", "video/mp4")
            // Muted ads ask for sound-off autoplay and others for sound-on, matching the
            // MobileAds.setAppMuted call in loadInternal.
            if (isMuteVideoAds) {
                playbackMethod = listOf(Signals.PlaybackMethod.AutoPlaySoundOff)
            } else {
                playbackMethod = listOf(Signals.PlaybackMethod.AutoPlaySoundOn)
            }
            protocols = listOf(
                Signals.Protocols.VAST_2_0,
                Signals.Protocols.VAST_3_0
            )
        }
        adUnit.setParameters(videoParameters)

        adUnit.fetchDemand(adRequest) { resultCode ->
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(javaClass, "Prebid result code: $resultCode")
            }

            // Destroying the timer first keeps it from firing after an answer has arrived.
            prebidTimeout?.destroy()

            // A timed-out request was already loaded by the timer, so a late answer is only
            // logged.
            if (prebidRequestStatus == PrebidHelper.PrebidRequestStatus.TIMEOUT) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this, "Got prebid response for timed out request")
                }
            } else {
                prebidRequestStatus = PrebidHelper.PrebidRequestStatus.RESPONDED

                RewardedAd.load(
                    activity.applicationContext,
                    adId,
                    adRequest,
                    createRewardedAdLoadCallback()
                )
            }
        }
    }

    /**
     * Stops a pending Prebid timeout, removes the listener added on show and detaches the callback
     * so the dropped ad reports nothing further.
     */
    public override fun unloadInternal() {
        prebidTimeout?.destroy()
        lifecycleListener?.let {
            LifecycleHelper.removeListener(it)
            lifecycleListener = null
        }
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
    }

    private fun createFullScreenContentCallback() = object : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            // A failure to show is reported through the failed-to-load notifier, the same one that
            // load errors use.
            notifyListenerThatAdFailedToLoad(adError.message)
        }

        override fun onAdShowedFullScreenContent() {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            // While the ad is on screen, the app going to the background (onAppWillPause) counts
            // as an ad click; the other lifecycle events are ignored.
            lifecycleListener = object : LifecycleHelper.Listener {
                override fun onActivityResume() {
                }

                override fun onActivityPause() {
                }

                override fun onAppWillPause() {
                    notifyListenerThatAdWasClicked()
                }

                override fun onAppPaused() {
                }
            }
            LifecycleHelper.addListener(lifecycleListener!!)
        }

        override fun onAdDismissedFullScreenContent() {
            fallbackNotifyListenerThatAdWasDismissed()
        }
    }

    private fun createOnUserEarnedRewardListener() = OnUserEarnedRewardListener {
        val rewardName = it.type
        // The amount is passed as text, so an amount of 10 becomes "10"; the type is passed
        // unchanged.
        val rewardAmount = it.amount.toString()
        notifyListenerThatUserEarnedIncentive(AATKitReward(rewardName, rewardAmount))
    }

    private fun createRewardedAdLoadCallback() = object : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            notifyListenerThatAdFailedToLoad(error.message)
        }

        override fun onAdLoaded(ad: RewardedAd) {
            super.onAdLoaded(ad)
            rewardedAd = ad
            // The content callback is attached before the loaded notification, so a show started
            // from that notification already reports its events.
            rewardedAd?.fullScreenContentCallback = createFullScreenContentCallback()
            notifyListenerThatAdWasLoaded()
            rewardedAd?.onPaidEventListener = OnPaidEventListener { adValue ->
                val revenue = (adValue.valueMicros / 1000).toDouble()
                val currencyCode = adValue.currencyCode
                val precision = GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                notifyListenerNetworkImpression(
                    AATKitNetworkImpression(
                        price = revenue,
                        currencyCode = currencyCode,
                        precisionType = precision
                    )
                )
            }
        }
    }
}
