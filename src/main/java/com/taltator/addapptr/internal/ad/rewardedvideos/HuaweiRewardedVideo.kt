/*
 * Loads and shows a Huawei HMS rewarded ad. loadInternal initializes the SDK, applies the mute and
 * network request options, and starts the load with a listener that reports success or the numeric
 * error. showInternal shows only a loaded ad and passes a status listener for shown and reward
 * events. Pause and resume are forwarded to the ad.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdLoadListener
import com.huawei.hms.ads.reward.RewardAdStatusListener
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.HuaweiHelper

internal class HuaweiRewardedVideo : RewardedVideoAd() {
    private var rewardAd: RewardAd? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        HwAds.init(activity)

        HwAds.setVideoMuted(isMuteVideoAds)

        // Request options are set before the AdParam is built and loaded, so they apply to this
        // request.
        HuaweiHelper.setRequestOptions(config.network)
        val adParam = AdParam.Builder().build()

        rewardAd = RewardAd(activity, adId).also {
            it.loadAd(adParam, createRewardAdLoadListener())
        }

        return true
    }

    /**
     * The ad is paused before the base class pauses and resumed after it resumes, so the two
     * orders mirror each other.
     */
    override fun pause() {
        rewardAd?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        rewardAd?.resume()
    }

    public override fun showInternal(): Boolean {
        rewardAd?.let {
            if (it.isLoaded) {
                it.show(activity, createRewardAdStatusListener())
                return true
            }
        }

        return false
    }

    public override fun unloadInternal() {
        rewardAd?.destroy()
        rewardAd = null
    }

    private fun createRewardAdLoadListener() = object : RewardAdLoadListener() {
        override fun onRewardAdFailedToLoad(errorCode: Int) {
            // Only the numeric code is reported: code 3 gives the message "error code 3".
            notifyListenerThatAdFailedToLoad("error code $errorCode")
            super.onRewardAdFailedToLoad(errorCode)
        }

        override fun onRewardedLoaded() {
            super.onRewardedLoaded()
            notifyListenerThatAdWasLoaded()
        }
    }

    private fun createRewardAdStatusListener() = object : RewardAdStatusListener() {
        override fun onRewardAdOpened() {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            super.onRewardAdOpened()
        }

        override fun onRewarded(reward: Reward) {
            val rewardName = reward.name
            // The amount is passed as text, so 5 becomes "5".
            val rewardAmount = reward.amount.toString()
            notifyListenerThatUserEarnedIncentive(AATKitReward(rewardName, rewardAmount))
            super.onRewarded(reward)
        }
    }
}
