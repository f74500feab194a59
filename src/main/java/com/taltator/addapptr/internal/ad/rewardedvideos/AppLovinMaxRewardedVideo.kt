/*
 * Loads and shows a rewarded video through the AppLovin MAX mediation SDK, using a config string
 * of the form sdkKey:adUnitId. loadInternal claims the ad unit id in the shared AppLovinMaxHelper
 * registry. It then creates and loads a MaxRewardedAd whose listener passes load, display, click
 * and reward events to the base class notifiers. showInternal shows the ad only when the SDK
 * reports it ready, and unloadInternal releases the claimed id and destroys the ad. The
 * waitingForRewardCallback flag is true from a successful load until unload, which keeps
 * shouldClearInteractionListener false.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinMaxHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger

internal class AppLovinMaxRewardedVideo : RewardedVideoAd() {

    private var rewardedAd: MaxRewardedAd? = null
    private var adUnitId: String? = null
    private var waitingForRewardCallback = false

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // For "key:unit" this gives sdkKey "key" and adUnitId "unit". Any parts after the second
        // are ignored, and an adId with no colon falls through to the warning and failure below.
        val parts = adId.split(":").toTypedArray()
        if (parts.size >= 2) {
            val sdkKey = parts[0]
            val adUnitId = parts[1]
            // The age restriction comes from the global child-directed flag and is set before the
            // SDK instance is fetched.
            AppLovinPrivacySettings.setIsAgeRestrictedUser(ChildNetworkStopList.isChildDirected, activity)
            val settings = AppLovinSdkSettings(activity)
            val sdk = AppLovinSdk.getInstance(sdkKey, settings, activity)
            sdk.setMediationProvider("max")
            sdk.settings.isMuted = isMuteVideoAds
            // Only one ad may hold a given unit id at a time. A second load with the same id fails
            // here and leaves this.adUnitId null.
            if (!AppLovinMaxHelper.addUnitIdInUse(adUnitId)) {
                notifyListenerThatAdFailedToLoad("adUnitId already in use")
                return false
            }
            // Kept only once claimed, so unloadInternal frees no id another ad holds.
            this.adUnitId = adUnitId
            val rewardedAd = MaxRewardedAd.getInstance(adUnitId, sdk, activity)
            rewardedAd.setListener(createMaxRewardedAdListener())
            rewardedAd.loadAd()
            this.rewardedAd = rewardedAd
            waitingForRewardCallback = true
            return true
        }
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(AppLovinMaxRewardedVideo::class.java, "Not enough arguments for AppLovinMax config! Check your network key configuration.")
        }
        notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
        return false
    }

    override fun showInternal(): Boolean {
        val rewardedAd = rewardedAd
        // isReady is the SDK's own readiness check. When it is false, or no ad was created,
        // nothing is shown and false is returned.
        return if (rewardedAd != null && rewardedAd.isReady) {
            rewardedAd.showAd()
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        adUnitId?.let {
            AppLovinMaxHelper.removeUnitIdInUse(it)
        }
        adUnitId = null
        rewardedAd?.destroy()
        rewardedAd = null
        waitingForRewardCallback = false
    }

    private fun createMaxRewardedAdListener(): MaxRewardedAdListener {
        return object : MaxRewardedAdListener {
            override fun onAdLoaded(maxAd: MaxAd?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdDisplayed(maxAd: MaxAd?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdHidden(maxAd: MaxAd?) {
            }

            override fun onAdClicked(maxAd: MaxAd?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdLoadFailed(s: String?, maxError: MaxError?) {
                notifyListenerThatAdFailedToLoad(maxError?.message)
            }

            override fun onAdDisplayFailed(maxAd: MaxAd?, maxError: MaxError?) {
            }

            override fun onRewardedVideoStarted(maxAd: MaxAd?) {
            }

            override fun onRewardedVideoCompleted(maxAd: MaxAd?) {
            }

            override fun onUserRewarded(maxAd: MaxAd?, maxReward: MaxReward?) {
                maxReward?.let { notifyListenerThatUserEarnedIncentive(AATKitReward(it.label, it.amount.toString())) } ?: notifyListenerThatUserEarnedIncentive(null)
                // The interaction listener is cleared on the handler only after the reward is
                // passed on, because shouldClearInteractionListener returns false while a load is
                // active.
                handler.post { interactionListener = null }
            }
        }
    }

    /**
     * This stays false from a successful loadInternal until unloadInternal resets the flag.
     */
    override fun shouldClearInteractionListener(): Boolean {
        return !waitingForRewardCallback
    }
}
