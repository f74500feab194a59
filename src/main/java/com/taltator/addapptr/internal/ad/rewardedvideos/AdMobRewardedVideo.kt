/*
 * Loads and shows an AdMob rewarded ad and maps AdMob callbacks onto the base class's listener
 * notifications. loadInternal sets up MobileAds and starts a request built by getAdRequest. The
 * load callback stores the ad, attaches the full-screen and paid-event callbacks, and reports the
 * load. showInternal displays the stored ad with a reward listener, and unloadInternal detaches
 * the callback and the lifecycle listener and forgets the ad.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.LifecycleHelper
import com.taltator.addapptr.internal.module.TargetingInformation

class AdMobRewardedVideo : RewardedVideoAd() {
    /**
     * Null until the load callback delivers an ad, and null again after unloadInternal.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Registered with LifecycleHelper when the ad goes full screen, and removed again in
     * unloadInternal.
     */
    private var lifecycleListener: LifecycleHelper.Listener? = null

    /**
     * Builds the request tagged with the request agent. Non-personalised extras are added only
     * when consent is required, the consent string is not version 2, and this network's consent is
     * withheld.
     */
    private fun getAdRequest(targetingInformation: TargetingInformation?): AdRequest {
        val builder = AdRequest.Builder().setRequestAgent("AddApptr")
        if (ConsentHelper.isConsentRequired && ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 && ConsentHelper.getConsentForNetwork(
                config.network
            ) == NonIABConsent.WITHHELD
        ) {
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        if (targetingInformation != null) {
            val keywordTargetingMap = targetingInformation.keywordTargetingMap
            if (keywordTargetingMap != null) {
                // The keys of the targeting map are dropped and every keyword from every set is
                // added, so {"a": ["x","y"], "b": ["z"]} yields the keywords x, y and z.
                for (keywordSet in keywordTargetingMap.values) {
                    for (keyword in keywordSet) {
                        builder.addKeyword(keyword)
                    }
                }
            }
            val contentTargetingUrl = targetingInformation.contentTargetingUrl
            if (contentTargetingUrl != null) {
                builder.setContentUrl(contentTargetingUrl)
            }
        }
        return builder.build()
    }

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // Takes the second part when there are two or more, so "app:unit" gives "unit" and a bare
        // "unit" gives itself; any third part is ignored.
        val adIdParts = adId.split(":").toTypedArray()
        // either {APPID}:{AD ID} or just {AD ID}
        val adUnitId = if (adIdParts.size >= 2) {
            adIdParts[1]
        } else {
            adIdParts[0]
        }
        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)
        // Starts from the current global request configuration so its other settings are kept, and
        // changes only the child-directed tag.
        val requestConfiguration =
            MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(
                    if (ChildNetworkStopList.isChildDirected) {
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                    } else {
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                    }
                )
                .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        RewardedAd.load(
            activity.applicationContext,
            adUnitId,
            getAdRequest(targetingInformation),
            createRewardedAdLoadCallback()
        )
        // Always true, because the outcome is reported later through the load callback.
        return true
    }

    override fun showInternal(): Boolean {
        // True whenever an ad is stored and show was called on it; the reward arrives through the
        // listener passed here.
        return rewardedAd?.apply {
            show(activity, createOnUserEarnedRewardListener())
        } != null
    }

    override fun unloadInternal() {
        lifecycleListener?.let { LifecycleHelper.removeListener(it) }
        // Clearing the callback stops a dismissed ad from still notifying this object after
        // unload.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                // While registered, each app-will-pause event is reported as a click, and the
                // other lifecycle events are ignored.
                lifecycleListener = object : LifecycleHelper.Listener {
                    override fun onAppWillPause() = notifyListenerThatAdWasClicked()
                    override fun onAppPaused() = Unit
                    override fun onActivityPause() = Unit
                    override fun onActivityResume() = Unit
                }.also(LifecycleHelper::addListener)
            }
        }
    }

    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        return OnUserEarnedRewardListener { rewardItem ->
            val type = rewardItem.type
            val amount = rewardItem.amount.toString()
            notifyListenerThatUserEarnedIncentive(AATKitReward(type, amount))
        }
    }

    private fun createRewardedAdLoadCallback(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                super.onAdLoaded(rewardedAd)
                // The full-screen callback is attached before listeners hear of the load, so it is
                // already in place when a show follows.
                this@AdMobRewardedVideo.rewardedAd = rewardedAd
                this@AdMobRewardedVideo.rewardedAd?.fullScreenContentCallback = createFullScreenContentCallback()
                notifyListenerThatAdWasLoaded()

                // valueMicros is divided as a Long before conversion, so 2,500,750 micros become
                // 2500.0, the value in thousandths of the currency unit with the remainder
                // dropped.
                this@AdMobRewardedVideo.rewardedAd?.setOnPaidEventListener { adValue ->
                    val value = (adValue.valueMicros / 1000).toDouble()
                    val currencyCode = adValue.currencyCode
                    val precision = GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                    notifyListenerNetworkImpression(AATKitNetworkImpression(value, currencyCode, precision))
                }
            }
        }
    }
}
