/*
 * Loads AdColony banners. loadInternal parses the ad id into an app id and a zone id, configures
 * the SDK with the app id, maps the banner size, and requests a view for the zone. The outcome
 * arrives later through the listener. The listener stores the filled view for getBannerView, and
 * unloadInternal destroys it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.AdCollapsableBannerLoader
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.AdColonyHelper

class AdColonyBanner : BannerAd() {

    private var adColonyBannerView: AdColonyAdView? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: AdCollapsableBannerLoader.CollapsiblePosition?
    ): Boolean {
        val adColonyKey = AdColonyHelper.parseKey(adId)
        if (adColonyKey == null) {
            // Each early exit reports the failure to the listener before returning false.
            notifyListenerThatAdFailedToLoad("Failed to parse AdColony key")
            return false
        }
        if (!AdColonyHelper.configure(activity, adColonyKey.appId)) {
            notifyListenerThatAdFailedToLoad(
                "Failed to initialise AdColony with ${adColonyKey.appId} appId"
            )
            return false
        }
        val adColonySize = when (size) {
            // Both 320-wide small banner sizes map to the same AdColony banner size.
            BannerSize.Banner320x53, BannerSize.Banner320x50 -> AdColonyAdSize.BANNER
            BannerSize.Banner300x250 -> AdColonyAdSize.MEDIUM_RECTANGLE
            BannerSize.Banner768x90 -> AdColonyAdSize.LEADERBOARD
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }
        // Returning true only means the request was sent. Load success or failure comes later
        // through the listener callbacks.
        AdColony.requestAdView(adColonyKey.zoneId, createAdColonyAdViewListener(), adColonySize)
        return true
    }

    override fun unloadInternal() {
        // The view is destroyed and then cleared, so getBannerView returns null after unloading.
        adColonyBannerView?.destroy()
        adColonyBannerView = null
    }

    private fun createAdColonyAdViewListener(): AdColonyAdViewListener = object : AdColonyAdViewListener() {
        override fun onRequestFilled(ad: AdColonyAdView) {
            // The view is stored before the load is reported, so listeners that call getBannerView
            // receive it.
            adColonyBannerView = ad
            notifyListenerThatAdWasLoaded()
        }

        override fun onRequestNotFilled(zone: AdColonyZone) {
            notifyListenerThatAdFailedToLoad("Request not filled")
        }

        override fun onClicked(ad: AdColonyAdView) {
            // The pause notice is sent before the click notice.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }

    override fun getBannerView(): View? = adColonyBannerView
}
