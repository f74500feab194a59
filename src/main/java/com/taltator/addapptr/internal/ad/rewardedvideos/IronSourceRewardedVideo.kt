/*
 * Adapts the ironSource rewarded video, which the SDK exposes through static IronSource calls, to
 * the RewardedVideoAd base class. Because there is one SDK-wide rewarded video, the companion flag
 * rewardedInUse lets only one instance hold it at a time. loadInternal claims the flag and
 * registers its listener with IronSourceHelper, and unloadInternal, also run when the ad closes,
 * releases both. Loading reports success at once if a video is already available; otherwise it
 * asks the SDK to load and waits for onAdLoaded.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.ironsource.mediationsdk.IronSource

class IronSourceRewardedVideo : RewardedVideoAd() {
    private var placementName: String? = null
    /**
     * True only on the instance that set rewardedInUse, so an instance refused at load cannot
     * clear another instance's claim.
     */
    private var thisInstanceInUse = false

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // The helper initialises the SDK and returns either the placement name from the ad ID or
        // an error message; an error fails the load before the shared slot is touched.
        IronSourceHelper.initAndExtractPlacementName(activity, adId).apply {
            when (this) {
                is ActionResult.Error -> {
                    notifyListenerThatAdFailedToLoad(this.message)
                    return false
                }
                is ActionResult.Success -> {
                    placementName = this.value
                }
            }

        }

        if (rewardedInUse) {
            notifyListenerThatAdFailedToLoad("ironSource rewarded video ad already in use")
            return false
        } else {
            rewardedInUse = true
            thisInstanceInUse = true
        }

        IronSourceHelper.setRewardedVideoListener(createRewardedVideoListener())

        if (IronSource.isRewardedVideoAvailable()) {
            notifyListenerThatAdWasLoaded()
        } else {
            IronSource.loadRewardedVideo()
        }

        return true
    }

    override fun showInternal(): Boolean {
        // Besides availability, showing requires that the SDK does not report the stored placement
        // as capped.
        return if (IronSource.isRewardedVideoAvailable() && !IronSource.isRewardedVideoPlacementCapped(placementName)) {
            IronSource.showRewardedVideo(placementName)
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        // Only the instance holding the shared slot frees it, once.
        if (thisInstanceInUse) {
            IronSourceHelper.setRewardedVideoListener(null)
            rewardedInUse = false
            thisInstanceInUse = false
        }
        placementName = null
    }

    private fun createRewardedVideoListener(): IronSourceHelper.RewardedVideoListener {
        return object: IronSourceHelper.RewardedVideoListener {
            override fun onAdOpened() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdShowFailed(error: String) {
                if (Logger.isLoggable(Log.ERROR)) Logger.e(this@IronSourceRewardedVideo, "Failed to show ad, error: $error")
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdClosed() {
                // Closing releases the shared slot and the listener right away, so another
                // instance can load.
                unloadInternal()
            }

            override fun onAdFailedToLoad(error: String) {
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun onAdLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewarded(reward: AATKitReward) {
                notifyListenerThatUserEarnedIncentive(reward)
            }
        }
    }

    companion object {
        /**
         * Shared by every instance in the process; true while some instance holds the ironSource
         * rewarded video.
         */
        var rewardedInUse = false
    }
}
