/*
 * Loads and shows an AdColony rewarded interstitial and turns AdColony's interstitial and reward
 * callbacks into the base class's listener notifications. loadInternal only starts the request;
 * the filled ad arrives in onRequestFilled and is kept for showInternal, and unloadInternal
 * destroys it. A flag shared by all instances lets only one of them hold AdColony's single,
 * class-wide reward listener until an unload clears the flag.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.AdColonyHelper
import com.taltator.addapptr.internal.module.Logger

class AdColonyRewardedVideo : RewardedVideoAd() {
    private var loadedRewardedVideo: AdColonyInterstitial? = null

    /**
     * Only successful rewards are forwarded, and the amount is passed on in its string form.
     */
    private fun onRewardReceived(reward: AdColonyReward) {
        if (reward.success()) {
            val name = reward.rewardName
            val amount = reward.rewardAmount.toString()
            notifyListenerThatUserEarnedIncentive(AATKitReward(name, amount))
        }
    }

    /**
     * Returns true once the request is issued; fill or no-fill arrives later through the
     * interstitial listener. The in-use flag is set only after every check passes, so an early
     * failure leaves it free.
     */
    override fun loadInternal(activity: Activity, adId: String): Boolean {
        val appZoneRequest = AdColonyHelper.parseKey(adId)
        if (appZoneRequest == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse AdColony key")
            return false
        }
        if (rewardedAdInUse) {
            notifyListenerThatAdFailedToLoad("AdColony rewarded ad is already used on different placement.")
            return false
        }
        if (!AdColonyHelper.configure(activity, appZoneRequest.appId)) {
            notifyListenerThatAdFailedToLoad("Failed to initialise AdColony with ${appZoneRequest.appId} appId")
            return false
        }
        rewardedAdInUse = true
        AdColony.setRewardListener(createRewardListener())
        AdColony.requestInterstitial(appZoneRequest.zoneId, createInterstitialListener())
        return true
    }

    /**
     * Returns false when no ad has been filled or when show throws; an expired ad is still passed
     * to show, with only a warning.
     */
    override fun showInternal(): Boolean {
        return try {
            loadedRewardedVideo?.run {
                if (isExpired && Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        this@AdColonyRewardedVideo,
                        "AdColony rewarded video ad has expired."
                    )
                }
                show()
            } ?: false
        } catch (exc: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(
                    this@AdColonyRewardedVideo,
                    "Exception when trying to show AdColony ad:${exc.message}"
                )
            }
            false
        }
    }

    /**
     * Clears the shared flag so that another instance may load, and removes the global reward
     * listener along with the destroyed ad.
     */
    override fun unloadInternal() {
        AdColony.removeRewardListener()
        rewardedAdInUse = false
        loadedRewardedVideo?.destroy()
        loadedRewardedVideo = null
    }

    private fun createInterstitialListener(): AdColonyInterstitialListener {
        return object : AdColonyInterstitialListener() {
            override fun onOpened(ad: AdColonyInterstitial) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRequestFilled(ad: AdColonyInterstitial) {
                loadedRewardedVideo = ad
                notifyListenerThatAdWasLoaded()
            }

            override fun onClicked(ad: AdColonyInterstitial) {
                notifyListenerThatAdWasClicked()
            }

            override fun onClosed(ad: AdColonyInterstitial) {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onRequestNotFilled(zone: AdColonyZone) {
                notifyListenerThatAdFailedToLoad("Request not filled")
            }
        }
    }

    private fun createRewardListener(): AdColonyRewardListener {
        return AdColonyRewardListener { reward -> onRewardReceived(reward) }
    }

    companion object {
        /**
         * Held at class level because AdColony.setRewardListener sets one listener for the whole
         * SDK; it is set in loadInternal and cleared only by unloadInternal.
         */
        private var rewardedAdInUse = false
    }
}
