/*
 * Loads and shows a Facebook Audience Network rewarded video after a consent check. loadInternal
 * initializes the SDK if needed and creates the ad with a listener that forwards load, error,
 * click and completion events to the base class notifiers. The ad is kept for showInternal and
 * unloadInternal.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.RewardedVideoAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.RewardedVideoAd

internal class FacebookRewardedVideo : RewardedVideoAd() {
    private var rewardedVideo: com.facebook.ads.RewardedVideoAd? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // When consent is required and withheld for this network, the load fails at once and
        // returns false, without calling the SDK.
        if (ConsentHelper.isConsentRequired) {
            val consentForFacebook = ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK)
            if (consentForFacebook == NonIABConsent.WITHHELD) {
                notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
                return false
            }
        }

        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds
                .buildInitSettings(activity)
                .initialize()
        }

        val rewardedVideo = com.facebook.ads.RewardedVideoAd(activity, adId)
        rewardedVideo.loadAd(
            rewardedVideo
                .buildLoadAdConfig()
                .withAdListener(createRewardedVideoListener())
                .build()
        )
        this.rewardedVideo = rewardedVideo

        return true
    }

    public override fun showInternal(): Boolean {
        rewardedVideo?.let {
            // Only an ad that the SDK reports as loaded is shown, and the pause and shown
            // notifications are sent before show(); otherwise the method returns false.
            if (it.isAdLoaded) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                it.show()
                return true
            }
        }

        return false
    }

    public override fun unloadInternal() {
        rewardedVideo?.destroy()
    }

    private fun createRewardedVideoListener() = object : RewardedVideoAdListener {
        override fun onRewardedVideoClosed() {
        }

        override fun onLoggingImpression(ad: Ad) {
            // ignore
        }

        // Errors are reported as load failures at whatever stage they occur.
        override fun onError(ad: Ad, adError: AdError) {
            notifyListenerThatAdFailedToLoad(adError.errorMessage)
        }

        override fun onRewardedVideoCompleted() {
            // Completion grants the incentive with null, because this callback carries no reward
            // details.
            notifyListenerThatUserEarnedIncentive(null)
        }

        override fun onAdLoaded(ad: Ad) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdClicked(ad: Ad) {
            notifyListenerThatAdWasClicked()
        }
    }
}
