/*
 * Loads and shows a Bluestack rewarded video, configured by appKey:placementId. loadInternal first
 * initialises the SDK through BluestackHelper and builds the targeting preferences. It then claims
 * the placement id in the helper's shared registry. Only after that does it create and load the
 * MAdvertiseRewardedVideo, whose listener passes SDK events to the base class notifiers. An
 * exception anywhere in that sequence is reported as a load failure. unloadInternal releases the
 * video and frees the placement claim, if this instance holds one.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MAdvertiseRewardedVideo
import com.mngads.listener.MAdvertiseRewardedVideoListener
import com.mngads.models.MAdvertiseVideoReward
import com.mngads.util.MNGPreference

internal class BluestackRewardedVideo : RewardedVideoAd() {

    private var mAdvertiseRewardedVideo: MAdvertiseRewardedVideo? = null
    private var placementId: String? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // Any parts after the second are ignored. An adId with no colon logs a warning and fails
        // below.
        val parts = adId.split(":").toTypedArray()
        if (parts.size >= 2) {
            val appKey = parts[0]
            val placementId = parts[1]
            try {
                // A failure here returns before any placement is claimed, so there is nothing to
                // free.
                if (!BluestackHelper.initialize(activity, appKey)) {
                    notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                    return false
                }
                // For "abc:123" the placement id given to the SDK is "/abc/123".
                val id = String.format("/%s/%s", appKey, placementId)
                val mngPrefs: MNGPreference? = BluestackHelper.createMngPreference(activity, targetingInformation)
                // The claim comes after initialisation and the preferences, so a failure in those
                // steps leaves no claim behind. this.placementId is stored right after the claim,
                // before the SDK object is created, so unload can still free the claim if a later
                // step throws.
                if (!BluestackHelper.addPlacementIdInUse(placementId)) {
                    notifyListenerThatAdFailedToLoad("placementId $placementId is already in use")
                    return false
                }
                this.placementId = placementId
                mAdvertiseRewardedVideo = MAdvertiseRewardedVideo(activity).apply {
                    setPlacementId(id)
                    setRewardedVideoListener(createMAdvertiseRewardedVideoListener())
                    loadRewardedVideo(mngPrefs)
                }
                return true
            } catch (e: Exception) {
                notifyListenerThatAdFailedToLoad(e.message)
            }
            return false
        }
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(BluestackRewardedVideo::class.java, "Not enough arguments for Bluestack config! Check your network key configuration.")
        }
        notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
        return false
    }

    override fun showInternal(): Boolean {
        val mAdvertiseRewardedVideo = mAdvertiseRewardedVideo
        return if (mAdvertiseRewardedVideo != null) {
            // This returns whatever showRewardedVideo returns. The ad is reported as shown later,
            // from onRewardedVideoAppeared.
            if (mAdvertiseRewardedVideo.isRewardedVideoReady) {
                mAdvertiseRewardedVideo.showRewardedVideo()
            } else {
                false
            }
        } else {
            false
        }
    }

    override fun unloadInternal() {
        mAdvertiseRewardedVideo?.releaseMemory()
        mAdvertiseRewardedVideo = null
        placementId?.let {
            BluestackHelper.removePlacementIdInUse(it)
            placementId = null
        }
    }

    private fun createMAdvertiseRewardedVideoListener(): MAdvertiseRewardedVideoListener {
        return object : MAdvertiseRewardedVideoListener() {
            override fun onRewardedVideoLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedVideoError(e: Exception) {
                // Every SDK error is reported as a load failure, whenever it arrives.
                notifyListenerThatAdFailedToLoad(e.localizedMessage)
            }

            override fun onRewardedVideoAppeared() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoClosed() {
            }

            override fun onRewardedVideoClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onRewardedVideoCompleted(reward: MAdvertiseVideoReward?) {
                // A null reward still sends the earned-incentive notification, without reward
                // details.
                reward?.let { notifyListenerThatUserEarnedIncentive(AATKitReward(it.type, it.amount.toString())) } ?: notifyListenerThatUserEarnedIncentive(null)
            }
        }
    }
}
