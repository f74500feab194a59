/*
 * Loads and shows an InMobi rewarded ad through an InMobiInterstitial for the RewardedVideoAd base
 * class. loadInternal parses the ad ID, checks the helper's reload delay, initialises the SDK, may
 * pass the device location, then starts an asynchronous load. The listener from createListener
 * turns InMobi callbacks into base-class notifications. showInternal shows only once the
 * interstitial reports ready, and unloadInternal drops the interstitial and resets the click flag
 * so the next ad can report a click again.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

class InMobiRewardedVideo : RewardedVideoAd() {

    private var interstitial: InMobiInterstitial? = null
    /**
     * Set on the first click, so repeated InMobi click callbacks for one ad report a single click;
     * cleared in unloadInternal.
     */
    private var wasClicked = false

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // The ad ID is colon-separated and needs at least three parts, and index 0 is not read.
        // For example "x:acct:12345" gives accountId "acct" and placementId "12345", which parses
        // to 12345L below.
        val params = adId.split(":").toTypedArray()
        if (params.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for InMobi config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }
        val accountId = params[1]
        val placementId = params[2]

        // If the helper's reload-delay check for this placement fails, the load is refused before
        // anything is created.
        if (!InMobiHelper.tryKey(placementId)) {
            notifyListenerThatAdFailedToLoad("Delay between reloads for placementId: $placementId not reached.")
            return false
        }

        // InMobiInterstitial takes a numeric placement, so a non-numeric ID fails the load instead
        // of throwing.
        val placementIdLong = try {
            placementId.toLong()
        } catch (e: NumberFormatException) {
            notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi fullscreen ad: ${e.message}")
            return false
        }

        InMobiHelper.initInMobiSDK(activity, accountId)
        // Location goes to the SDK only if consent is not required, the consent string is version
        // 2, or InMobi's non-IAB consent is anything other than WITHHELD.
        if (!ConsentHelper.isConsentRequired
            || ConsentHelper.consentStringVersion == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
            || ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) != NonIABConsent.WITHHELD
        ) {
            LocationUtils.getLocation()?.let { location ->
                InMobiSdk.setLocation(location)
            }
        }

        // Returning true only means the request was started; success or failure arrives later
        // through the listener.
        interstitial = InMobiInterstitial(activity, placementIdLong, createListener()).apply {
            targetingInformation?.contentTargetingUrl?.let { contentUrl ->
                setContentUrl(contentUrl)
            }
            load()
        }

        return true
    }

    override fun showInternal(): Boolean {
        interstitial?.let {
            if (it.isReady) {
                it.show()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        interstitial = null
        wasClicked = false
    }

    private fun createListener(): InterstitialAdEventListener {
        return object : InterstitialAdEventListener() {
            override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
                notifyListenerThatAdFailedToLoad(inMobiAdRequestStatus.message)
            }

            override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
                notifyListenerThatAdFailedToLoad("Faild to display ad")
            }

            override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
                // Name and value are read from the map's "name" and "value" keys; a missing key
                // becomes the text "null" through toString.
                notifyListenerThatUserEarnedIncentive(AATKitReward(map["name"].toString(), map["value"].toString()))
            }

            override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
                if (!wasClicked) {
                    wasClicked = true
                    notifyListenerThatAdWasClicked()
                }
            }
        }
    }
}
