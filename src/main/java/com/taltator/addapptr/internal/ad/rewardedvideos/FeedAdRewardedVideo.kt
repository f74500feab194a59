/*
 * Requests a fullscreen ad from the FeedAd SDK and shows it as a rewarded video. A load yields two
 * objects. The InterstitialAd returned at once is kept only so unloadInternal can cancel it. The
 * InterstitialAdPresenter delivered to onAdLoaded is what showInternal needs. Playback events are
 * mapped to click, reward and error notifications.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import com.zalnenor.android.FeedAd
import com.zalnenor.android.FeedAdError
import com.zalnenor.android.InterstitialAd
import com.zalnenor.android.InterstitialAdPlaybackListener
import com.zalnenor.android.InterstitialAdPresenter
import com.zalnenor.android.InterstitialAdRequestListener
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper

internal class FeedAdRewardedVideo : RewardedVideoAd() {
    private var interstitialAd: InterstitialAd? = null
    private var feedAdInterstitialAdPresenter: InterstitialAdPresenter? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // A null placement id means the helper could not set up the SDK, so the load fails and
        // returns false.
        val placementId = FeedAdHelper.initAndExtractPlacementId(activity.application, adId)

        if (placementId == null) {
            notifyListenerThatAdFailedToLoad("Failed to initialise FeedAd")
            return false
        } else if (FeedAd.canRequestAd(placementId)) {
            interstitialAd = FeedAd.requestInterstitialAd(
                activity,
                placementId,
                createInterstitialAdRequestListener(),
                FeedAdHelper.createAdRequestOptions(targetingInformation)
            )
        } else {
            notifyListenerThatAdFailedToLoad("FeedAd fullscreen can't be requested")
            return false
        }

        return true
    }

    override fun showInternal(): Boolean {
        feedAdInterstitialAdPresenter?.let {
            it.show(activity, createInterstitialAdPlaybackListener(), true)
            // The pause and shown notifications are sent right after show() is called, not from an
            // SDK callback.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    override fun unloadInternal() {
        interstitialAd?.cancel()
        interstitialAd = null
        feedAdInterstitialAdPresenter = null
    }

    private fun createInterstitialAdPlaybackListener() = object : InterstitialAdPlaybackListener {
        // Completing the placement grants the incentive with no reward details.
        override fun onPlacementComplete() {
            notifyListenerThatUserEarnedIncentive(null)
        }

        override fun onError(feedAdError: FeedAdError) {
            notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
        }

        override fun onSkipped() {
        }

        override fun onOpened() {
            // Clicks are reported from the SDK's opened event, as this listener has no separate
            // click callback.
            notifyListenerThatAdWasClicked()
        }

        override fun onCanceled() {
        }
    }

    private fun createInterstitialAdRequestListener() = object : InterstitialAdRequestListener {
        override fun onAdLoaded(interstitialAdPresenter: InterstitialAdPresenter) {
            feedAdInterstitialAdPresenter = interstitialAdPresenter
            notifyListenerThatAdWasLoaded()
        }

        override fun onError(feedAdError: FeedAdError) {
            notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
        }
    }
}
