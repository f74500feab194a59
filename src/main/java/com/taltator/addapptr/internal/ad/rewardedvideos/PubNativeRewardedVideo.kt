/*
 * Loads and shows a HyBid (PubNative) rewarded ad for the RewardedVideoAd base class. loadInternal
 * has PubNativeHelper initialise the library and extract a zone ID, then registers that zone ID as
 * in use. Only if the helper accepts it is the HyBidRewardedAd created and loaded, and
 * unloadInternal destroys the ad and releases the zone ID again. The listener turns SDK callbacks
 * into base-class notifications, with shouldNotifyResume deciding whether closing reports a
 * fallback dismissal.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

class PubNativeRewardedVideo : RewardedVideoAd() {
    private var rewardedAd: HyBidRewardedAd? = null
    private var shouldNotifyResume = false
    /**
     * The zone ID this instance registered with the helper, kept so that unloadInternal releases
     * exactly that one, and only if registration succeeded.
     */
    private var zoneIdForRV: String? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // An init error is logged and false is returned.
        when (val result = PubNativeHelper.initAndExtractZoneId(activity.application, adId)) {
            is ActionResult.Error -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(
                        PubNativeRewardedVideo::class.java,
                        "Failed to initialize PubNative library: ${result.message}"
                    )
                }
                return false
            }
            is ActionResult.Success -> {
                // When the helper refuses the zone ID, loading stops before any ad is created, so
                // there is nothing to release.
                return when (PubNativeHelper.addZoneIdInUse(result.value)) {
                    is ActionResult.Error -> {
                        return false
                    }
                    is ActionResult.Success -> {
                        zoneIdForRV = result.value
                        rewardedAd =
                            HyBidRewardedAd(
                                activity,
                                result.value,
                                createHyBidRewardedAdListener()
                            ).apply {
                                load()
                            }
                        true
                    }
                }
            }
        }
    }

    override fun pause() {
        shouldNotifyResume = false
        super.pause()
    }

    override fun resume(activity: Activity) {
        shouldNotifyResume = false
        super.resume(activity)
    }

    override fun showInternal(): Boolean {
        rewardedAd?.let {
            return if (it.isReady) {
                it.show()
                true
            } else {
                false
            }
        }
        return false
    }

    override fun unloadInternal() {
        rewardedAd?.destroy()
        // Releases the zone ID only when this instance registered it, then clears it so a second
        // unload leaves the helper alone.
        zoneIdForRV?.let { PubNativeHelper.removeZoneIdInUse(it) }
        zoneIdForRV = null
    }

    private fun createHyBidRewardedAdListener(): HyBidRewardedAd.Listener {
        return object : HyBidRewardedAd.Listener {
            override fun onRewardedLoaded() {
                notifyListenerThatAdWasLoaded()
            }
            override fun onRewardedLoadFailed(error: Throwable) {
                notifyListenerThatAdFailedToLoad("error code: ${error.localizedMessage}")
            }
            override fun onRewardedOpened() {
                // The flag is raised when the ad reports it opened, so a pause or resume after
                // opening clears it and closing then reports no fallback dismissal.
                shouldNotifyResume = true
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedClick() {
                notifyListenerThatAdWasClicked()
            }

            override fun onRewardedClosed() {
                if (shouldNotifyResume) {
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }

            override fun onReward() {
                // This callback carries no reward details, so the incentive is reported with a
                // null reward.
                notifyListenerThatUserEarnedIncentive(null)
            }
        }
    }
}
