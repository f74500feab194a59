/*
 * Loads and shows an Ogury opt-in video ad as a rewarded video for the RewardedVideoAd base class.
 * loadInternal has OguryHelper initialise the SDK and parse the ad unit ID, then creates the ad
 * with its listener and starts loading. The shouldNotifyResume flag links showInternal, pause,
 * resume and the close callback: it is set when show is called and cleared by pause or resume. The
 * close callback therefore reports a dismissal itself only if no pause or resume ran in between.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.OguryHelper
import com.ogury.core.OguryError
import com.ogury.ed.OguryOptinVideoAd
import com.ogury.ed.OguryOptinVideoAdListener
import com.ogury.ed.OguryReward
import org.json.JSONException

class OguryRewardedVideo : RewardedVideoAd() {

    private var rewardedVideo: OguryOptinVideoAd? = null
    /**
     * Raised by showInternal and cleared by pause, resume or the first close callback, so there is
     * at most one fallback dismissal per show.
     */
    private var shouldNotifyResume = false

    @Throws(JSONException::class)
    override fun loadInternal(activity: Activity, adId: String): Boolean {

        // A null result means init or key parsing failed; the load then fails without creating an
        // ad.
        val ids = OguryHelper.initAndParseKey(activity.application, adId)
        if (ids == null) {
            notifyListenerThatAdFailedToLoad("Failed to initialise Ogury SDK")
            return false
        }

        rewardedVideo =
            OguryOptinVideoAd(activity, ids.adUnitId).apply {
                setListener(createRewardedVideoListener())
                load()
            }
        return true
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
        rewardedVideo?.let {
            // The flag is set just before show() so that a later close callback sees it.
            return if (it.isLoaded) {
                shouldNotifyResume = true
                it.show()
                true
            } else {
                false
            }
        }
        return false
    }

    override fun unloadInternal() {
        rewardedVideo = null
    }

    private fun createRewardedVideoListener(): OguryOptinVideoAdListener {
        return object : OguryOptinVideoAdListener() {
            override fun onAdLoaded() {
                notifyListenerThatAdWasLoaded()
            }
            override fun onAdClosed() {
                if (shouldNotifyResume) {
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }
            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
            override fun onAdDisplayed() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }
            override fun onAdError(oguryError: OguryError) {
                notifyListenerThatAdFailedToLoad(oguryError.localizedMessage)
            }
            override fun onAdRewarded(oguryReward: OguryReward) {
                notifyListenerThatUserEarnedIncentive(AATKitReward(oguryReward.name, oguryReward.value))
            }
        }
    }
}
