/*
 * Loads and shows a Bluestack interstitial through the MNGAds SDK on behalf of the FullscreenAd
 * base class. loadInternal splits the ad id into API key and placement, initializes the SDK
 * through BluestackHelper, then builds a factory with listeners and starts an asynchronous load.
 * The SDK callbacks then report load, failure and clicks back through the base class notifiers.
 * showInternal displays only once the stored factory reports ready, and unloadInternal releases
 * that factory.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.listener.MNGClickListener
import com.mngads.listener.MNGInterstitialListener

internal class BluestackFullscreen : FullscreenAd() {

    private var placementId: String? = null
    private var mngAdsInterstitialAdsFactory: MNGAdsFactory? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // The ad id is expected as "apiKey:placement", so "k1:p9" gives key "k1" and placement
        // "p9". An id without a colon yields one part and fails below, and any parts after the
        // second are ignored.
        val apiKeyAndPlacementId = adId.split(":")
        if (apiKeyAndPlacementId.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    BluestackFullscreen::class.java,
                    "Not enough arguments for Bluestack config! Check your network key configuration."
                )
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }
        val apiKey = apiKeyAndPlacementId[0]
        var placementId = apiKeyAndPlacementId[1]
        try {
            if (!BluestackHelper.initialize(activity, apiKey)) {
                notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                return false
            }
            // The SDK placement is a path built from both parts, so "k1:p9" becomes "/k1/p9".
            placementId = "/%s/%s".format(apiKey, placementId)
            val preference =
                BluestackHelper.createMngPreference(activity, targetingInformation)
            val mngAdsFactory = MNGAdsFactory(activity)
            mngAdsFactory.placementId = placementId
            mngAdsFactory.setInterstitialListener(createMngInterstitialListener())
            mngAdsFactory.setClickListener(createMngClickListener())
            // Reaching here only means the request was started; the result arrives later through
            // interstitialDidLoad or interstitialDidFail.
            mngAdsFactory.loadInterstitial(preference, false)
            // The factory is stored only after every setup call has returned without throwing, so
            // showInternal finds nothing to show after a failed setup.
            mngAdsInterstitialAdsFactory = mngAdsFactory
            return true
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }
        return false
    }

    override fun showInternal(): Boolean {
        val mngAdsInterstitialAdsFactory = mngAdsInterstitialAdsFactory
        if (mngAdsInterstitialAdsFactory != null
            && mngAdsInterstitialAdsFactory.isInterstitialReady
        ) {
            // A ready factory can still refuse to display; in that case no shown notification is
            // sent and false is returned.
            val displayed = mngAdsInterstitialAdsFactory.displayInterstitial()
            if (displayed) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        // The SDK's memory is released before the reference is cleared, so the old factory is not
        // kept alive by this ad.
        mngAdsInterstitialAdsFactory?.releaseMemory()
        mngAdsInterstitialAdsFactory = null
        placementId?.let {
            BluestackHelper.removePlacementIdInUse(it)
            placementId = null
        }
    }

    private fun createMngClickListener(): MNGClickListener {
        return MNGClickListener { notifyListenerThatAdWasClicked() }
    }

    private fun createMngInterstitialListener(): MNGInterstitialListener {
        return object : MNGInterstitialListener {
            override fun interstitialDidLoad() {
                notifyListenerThatAdWasLoaded()
            }

            override fun interstitialDidShown() {}
            override fun interstitialDidFail(exception: Exception) {
                notifyListenerThatAdFailedToLoad(exception.localizedMessage)
            }

            override fun interstitialDisappear() {}
        }
    }
}
