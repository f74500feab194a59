/*
 * Loads one AppLovin MAX native ad and lets the mediation SDK draw it into a layout, instead of
 * exposing title, image or other text fields. loadInternal splits the ad id, prepares the SDK and
 * starts a MaxNativeAdLoader whose listener stores the loaded MaxAd and reports load, failure and
 * click events. attachToLayout then renders the stored ad through that same loader. unloadInternal
 * destroys both the ad and the loader, so a new load must follow before rendering again.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger

class AppLovinMaxNativeAd : NativeAd() {
    private var nativeAd: MaxAd? = null
    private var nativeAdLoader: MaxNativeAdLoader? = null
    /**
     * Only read by isExpired(); nothing in this class sets it to true.
     */
    private var isExpired = false

    /**
     * Becomes true only after onNativeAdLoaded has stored an ad, and false again after
     * unloadInternal.
     */
    override fun isReady() = nativeAd != null
    /**
     * All text, image and logo getters return null because the content reaches the screen only
     * through render() in attachToLayout.
     */
    override fun getTitle(): String? = null
    override fun getDescription(): String? = null
    override fun getCallToAction(): String? = null
    override fun getImageUrl(): String? = null
    override fun getIconUrl(): String? = null
    override fun getBrandingLogo(): View? = null
    override fun isExpired() = isExpired
    override fun getAdvertiser(): String? = null

    override fun attachToLayout(layout: ViewGroup, title: View?, description: View?, callToAction: View?) {
        super.attachToLayout(layout, title, description, callToAction)
        // The layout passed in must really be a MaxNativeAdView, or the cast throws; before any
        // load the loader is null and nothing is rendered.
        nativeAdLoader?.render(layout as MaxNativeAdView, nativeAd)
    }

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // ad id format: "<sdkKey>:<adUnitId>"
        val keys = adId.split(":")
        // An id without a colon, such as "abc", splits into one part and fails here; extra parts
        // such as "a:b:c" are ignored, using "a" and "b".
        if (keys.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AppLovinMaxNativeAd::class.java, "Not enough arguments for AppLovinMax config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }
        val sdkKey = keys[0]
        val mediationId = keys[1]
        // The SDK instance is obtained per sdkKey, so each call reuses or creates the instance for
        // that key.
        val appLovinMaxSdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkSettings(activity), activity)
        appLovinMaxSdk.mediationProvider = AppLovinMediationProvider.MAX
        // The child-directed flag is passed on as the SDK's age-restricted setting before any ad
        // is requested.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(ChildNetworkStopList.isChildDirected, activity)
        val loader = MaxNativeAdLoader(mediationId, appLovinMaxSdk, activity).apply {
            setNativeAdListener(
                    object : MaxNativeAdListener() {
                        override fun onNativeAdLoaded(maxNativeAdView: MaxNativeAdView?, ad: MaxAd) {
                            // A later load on the same loader replaces the stored ad, so the
                            // previous one is destroyed first to free its resources.
                            nativeAd?.let { destroy(it) }
                            nativeAd = ad
                            notifyListenerThatAdWasLoaded()
                        }

                        override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
                            notifyListenerThatAdFailedToLoad(error?.message)
                        }

                        override fun onNativeAdClicked(ad: MaxAd) {
                            // The pause notice is sent before the click notice, so listeners see
                            // the app pausing for the ad first.
                            notifyListenerPauseForAd()
                            notifyListenerThatAdWasClicked()
                        }
                    }
            )
        }
        nativeAdLoader = loader
        // The result arrives later through the listener; true only means the request was started.
        loader.loadAd()
        return true
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // The ad is destroyed through the loader before the loader itself is destroyed, since the
        // loader is needed for that call.
        nativeAd?.let {
            nativeAdLoader?.destroy(it)
        }
        nativeAdLoader?.destroy()
        nativeAd = null
        nativeAdLoader = null
    }
}
