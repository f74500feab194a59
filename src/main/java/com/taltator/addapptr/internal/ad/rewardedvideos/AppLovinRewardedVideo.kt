/*
 * Loads and shows an AppLovin incentivized interstitial, configured either by apiKey:zoneId or by
 * a bare apiKey that uses the SDK's default zone. Each zone id is claimed in AppLovinHelper's
 * shared registry. The default zone is guarded by a companion flag shared by every instance, so at
 * most one loaded ad uses it at a time. Loading preloads the interstitial with a listener that
 * stores the received ad and reports success or failure, and showing attaches the reward and click
 * listeners. unloadInternal frees exactly the zone claim or default slot that this instance holds.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinHelper

internal class AppLovinRewardedVideo : RewardedVideoAd() {

    private var incentivizedInterstitial: AppLovinIncentivizedInterstitial? = null
    private var ad: AppLovinAd? = null
    private var zoneId: String? = null
    /**
     * This is true only in the instance that set the companion flag, so unloading any other
     * instance leaves the flag alone.
     */
    private var holdsDefaultSlot = false
    private var adWasClicked = false
    override fun loadInternal(activity: Activity, adId: String): Boolean {
        val apiKey: String
        val zoneId: String?
        val parts = adId.split(":").toTypedArray()
        if (parts.size >= 2) {
            apiKey = parts[0]
            zoneId = parts[1]
        } else {
            apiKey = parts[0]
            zoneId = null
        }
        val appLovinSdk = AppLovinSdk.getInstance(apiKey, AppLovinSdkSettings(activity), activity)
        appLovinSdk.settings.isMuted = isMuteVideoAds

        if (zoneId != null) {
            // A zone already claimed by another ad fails the load. this.zoneId then stays null, so
            // unload frees nothing.
            if (!AppLovinHelper.addZoneIdInUse(zoneId)) {
                notifyListenerThatAdFailedToLoad("zoneId already in use")
                return false
            }
            this.zoneId = zoneId
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(zoneId, appLovinSdk)
        } else {
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(appLovinSdk)
            // If another instance already holds the default slot, the load fails here and
            // holdsDefaultSlot stays false.
            if (usedRewardedVideoWithoutZoneId) {
                notifyListenerThatAdFailedToLoad("AppLovin rewarded video is already used without zoneId")
                return false
            }
            usedRewardedVideoWithoutZoneId = true
            holdsDefaultSlot = true
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(appLovinSdk)
        }

        incentivizedInterstitial?.preload(createAdLoadListener())
        return true
    }

    override fun showInternal(): Boolean {
        return if (incentivizedInterstitial != null) {
            // The ad is reported as shown right after the show call rather than from an SDK
            // callback. True is returned whenever an interstitial exists, whether or not an ad was
            // received.
            incentivizedInterstitial?.show(activity, createRewardListener(), null, null, createAdClickListener())
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        // Frees only what this ad claimed, once.
        if (zoneId != null) {
            AppLovinHelper.removeZoneIdInUse(zoneId!!)
            zoneId = null
        } else if (holdsDefaultSlot) {
            usedRewardedVideoWithoutZoneId = false
            holdsDefaultSlot = false
        }
    }

    private fun createAdClickListener(): AppLovinAdClickListener {
        return AppLovinAdClickListener { // report the click only once
            if (!adWasClicked) {
                adWasClicked = true
                notifyListenerThatAdWasClicked()
            }
        }
    }

    private fun createAdLoadListener(): AppLovinAdLoadListener {
        return object : AppLovinAdLoadListener {
            override fun adReceived(appLovinAd: AppLovinAd) {
                ad = appLovinAd
                notifyListenerThatAdWasLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code $errorCode")
            }
        }
    }

    private fun createRewardListener(): AppLovinAdRewardListener {
        return object : AppLovinAdRewardListener {
            override fun userRewardVerified(appLovinAd: AppLovinAd?, map: Map<String, String>?) {
                // A missing "currency" or "amount" key becomes the text "null" through toString. A
                // null map still reports a reward, with no details.
                notifyListenerThatUserEarnedIncentive(if (map != null) AATKitReward(map["currency"].toString(), map["amount"].toString()) else null)
            }

            override fun userRewardRejected(appLovinAd: AppLovinAd?, map: Map<String, String>?) {
            }

            override fun userOverQuota(appLovinAd: AppLovinAd?, map: Map<String, String>?) {
            }

            override fun validationRequestFailed(appLovinAd: AppLovinAd, i: Int) {
            }
        }
    }

    companion object {

        /**
         * This flag is shared by all instances of this class in the process.
         */
        private var usedRewardedVideoWithoutZoneId = false
    }
}
