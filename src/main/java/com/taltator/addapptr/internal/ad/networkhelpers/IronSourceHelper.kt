/*
 * Owns one forwarding listener registered with the SDK. It passes each rewarded-video event, with
 * its error message or reward, to whichever RewardedVideoListener is set at that moment.
 * initAndExtractPlacementName must run first, because it registers the forwarder for manual
 * loading and initialises the SDK for rewarded video once. Later calls succeed only with the same
 * app key. An ad sets itself with setRewardedVideoListener and clears itself with null, and events
 * that arrive while no listener is set are dropped.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.module.ActionResult

/**
 * ironSource start (the first app key wins) and its one process-wide rewarded video listener,
 * passed on to the ad that currently uses it.
 */
internal object IronSourceHelper {
    interface RewardedVideoListener {
        fun onAdOpened()
        fun onAdShowFailed(error: String)
        fun onAdClicked()
        fun onAdClosed()
        fun onAdFailedToLoad(error: String)
        fun onAdLoaded()
        fun onRewarded(reward: AATKitReward)
    }

    private var appKeyInUse: String? = null
    /**
     * Not guarded by the lock and replaced outright, so only the most recently set ad hears
     * events.
     */
    private var listener: RewardedVideoListener? = null

    private val manualListener = object : RewardedVideoManualListener {
        override fun onRewardedVideoAdReady() {
            listener?.onAdLoaded()
        }

        override fun onRewardedVideoAdLoadFailed(error: IronSourceError) {
            listener?.onAdFailedToLoad(error.errorMessage)
        }

        override fun onRewardedVideoAdOpened() {
            listener?.onAdOpened()
        }

        override fun onRewardedVideoAdClosed() {
            listener?.onAdClosed()
        }

        override fun onRewardedVideoAdRewarded(placement: Placement) {
            // The reward amount is passed on as text, in its toString form.
            listener?.onRewarded(AATKitReward(placement.rewardName, placement.rewardAmount.toString()))
        }

        override fun onRewardedVideoAdShowFailed(error: IronSourceError) {
            listener?.onAdShowFailed(error.errorMessage)
        }

        override fun onRewardedVideoAdClicked(placement: Placement) {
            listener?.onAdClicked()
        }
    }

    /**
     * Parses "appKey:placementName".
     */
    @Synchronized
    fun initAndExtractPlacementName(activity: Activity, adId: String): ActionResult<String> {
        val parts = adId.split(":")
        if (parts.size < 2) {
            return ActionResult.Error("AdId does not have two required parts")
        }
        val appKey = parts[0]
        if (appKeyInUse == null) {
            appKeyInUse = appKey
            // The forwarder is set before init, so it is in place when the SDK starts.
            IronSource.setManualLoadRewardedVideo(manualListener)
            IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO)
        } else if (appKeyInUse != appKey) {
            return ActionResult.Error("ironSource already initialized with a different app key")
        }
        return ActionResult.Success(parts[1])
    }

    fun setRewardedVideoListener(listener: RewardedVideoListener?) {
        this.listener = listener
    }
}
