/*
 * Loads and shows a Mintegral rewarded video via an MBRewardVideoHandler for the RewardedVideoAd
 * base class. loadInternal asks MintegralHelper to initialise the SDK and split the ad ID into
 * placement and unit IDs, then builds the handler with the mute setting, attaches the listener and
 * starts loading. The listener maps Mintegral callbacks to base-class notifications. showInternal
 * shows only when the handler reports ready, and unloadInternal just drops the handler reference.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardedVideo : RewardedVideoAd() {
    private var mbRewardedVideoHandler: MBRewardVideoHandler? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // An Error result fails the load with the helper's message, and no handler is created.
        when (val result = MintegralHelper.initAndExtractMintegralValues(getActivity().application, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                val values = result.value
                mbRewardedVideoHandler = MBRewardVideoHandler(getActivity(), values.placementId, values.unitId).apply {
                    playVideoMute(if (isMuteVideoAds) {
                        1 // muted
                    } else {
                        2 // not muted
                    })
                }
                // The listener is attached before load() so the load result is delivered to it.
                mbRewardedVideoHandler?.setRewardVideoListener(createRewardVideoListener())
                mbRewardedVideoHandler?.load()
                return true
            }
        }
    }

    override fun showInternal(): Boolean {
        return if (mbRewardedVideoHandler?.isReady == true) {
            mbRewardedVideoHandler?.show()
            true
        } else {
            false
        }
    }

    private fun createRewardVideoListener(): RewardVideoListener {
        return object : RewardVideoListener {
            override fun onAdShow(ids: MBridgeIds) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClose(ids: MBridgeIds, info: RewardInfo?) {
                // The reward is granted on close, and only when info is present and marks the
                // video as fully viewed; closing early gives no incentive.
                info?.let {
                    if (it.isCompleteView) notifyListenerThatUserEarnedIncentive(AATKitReward(it.rewardName, it.rewardAmount))
                }
            }

            override fun onShowFail(ids: MBridgeIds, error: String) {
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun onVideoAdClicked(ids: MBridgeIds) {
                notifyListenerThatAdWasClicked()
            }

            override fun onVideoComplete(ids: MBridgeIds) {
            }

            override fun onVideoLoadFail(ids: MBridgeIds, error: String) {
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun onVideoLoadSuccess(ids: MBridgeIds) {
                // Load success is signalled here on the video-ready callback; onLoadSuccess below
                // reports nothing, so loaded is signalled once per load.
                notifyListenerThatAdWasLoaded()
            }

            override fun onLoadSuccess(ids: MBridgeIds) {
            }

            override fun onEndcardShow(ids: MBridgeIds) {
            }
        }
    }

    override fun unloadInternal() {
        mbRewardedVideoHandler = null
    }
}
