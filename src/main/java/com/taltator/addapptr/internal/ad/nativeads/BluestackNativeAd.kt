/*
 * Loads one Bluestack native ad and exposes its title, body, call to action, social context and
 * badge image. loadInternal splits the ad id, makes sure the shared SDK was initialized through
 * BluestackHelper with a matching app id, and starts an MNGAdsFactory whose listeners store the
 * native object, build the badge view and forward load, failure and click events. attachToLayout
 * hands the views to the SDK for click handling, and unloadInternal releases the factory, the
 * native object and the badge.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.MNGNativeObject
import com.mngads.listener.MNGClickListener
import com.mngads.listener.MNGNativeListener
import com.mngads.views.MAdvertiseNativeContainer

class BluestackNativeAd : NativeAd() {

    private var mngAdsNativeAdsFactory: MNGAdsFactory? = null
    private var mngNativeObject: MNGNativeObject? = null
    /**
     * Built only in nativeObjectDidLoad, from the ad's badge bitmap.
     */
    private var bluestackBrandingLogo: ImageView? = null

    override fun isReady() = mngNativeObject != null
    override fun getTitle() = mngNativeObject?.title
    override fun getDescription() = mngNativeObject?.body
    override fun getCallToAction() = mngNativeObject?.callToAction
    override fun getImageUrl(): String? = null
    override fun getIconUrl(): String? = null
    override fun getBrandingLogo() = bluestackBrandingLogo
    /**
     * Always false: this ad never reports itself as expired.
     */
    override fun isExpired() = false
    override fun getAdvertiser() = mngNativeObject?.socialContext

    override fun attachToLayout(layout: ViewGroup, title: View?, description: View?, callToAction: View?) {
        super.attachToLayout(layout, title, description, callToAction)
        // The SDK needs a MAdvertiseNativeContainer as layout, a ViewGroup in the title slot and
        // an ImageView in the description slot; any other combination is only logged and the ad
        // stays unregistered.
        if (layout is MAdvertiseNativeContainer && title is ViewGroup && description is ImageView) {
            mngNativeObject?.registerViewForInteraction(layout, title, description, callToAction)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Failed to attach Bluestack Native Ad to layout. Passed views do not match Bluestack requirements.")
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // ad id format: "<appId>:<placementId>"
        val keys = adId.split(Regex(":"))
        // An id with no colon fails at once; for "a:b:c" only "a" and "b" are used.
        if (keys.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackNativeAd::class.java, "Not enough arguments for Bluestack config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }
        val appId = keys[0]
        val placementId = keys[1]
        return try {
            // Fails when the SDK was already set up with a different appId in this process.
            if (!BluestackHelper.initialize(activity, appId)) {
                notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                return false
            }
            // For appId "123" and placementId "456" the placement becomes "/123/456".
            val bluestackPlacementId = String.format("/%s/%s", appId, placementId)
            MNGAdsFactory(activity).apply {
                setPlacementId(bluestackPlacementId)
                setNativeListener(createMngNativeListener())
                setClickListener(createMngClickListener())
                // The preference may be null when there is neither location nor targeting
                // information.
                loadNative(BluestackHelper.createMngPreference(activity, targetingInformation))
            }.also { mngAdsNativeAdsFactory = it }
            true
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            false
        }
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // The factory and native object are released and cleared so a later load starts from empty
        // state.
        mngAdsNativeAdsFactory?.releaseMemory()
        mngAdsNativeAdsFactory = null
        mngNativeObject?.destroy()
        mngNativeObject = null
        bluestackBrandingLogo = null
    }

    private fun createMngClickListener(): MNGClickListener {
        return MNGClickListener {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }

    private fun createMngNativeListener(): MNGNativeListener {
        return object : MNGNativeListener {
            override fun nativeObjectDidLoad(nativeObject: MNGNativeObject) {
                // The badge view is created with the base class's activity, before the native
                // object is stored and listeners are told it loaded.
                bluestackBrandingLogo = ImageView(activity).apply {
                    setImageBitmap(nativeObject.badge)
                }
                mngNativeObject = nativeObject
                notifyListenerThatAdWasLoaded()
            }

            override fun nativeObjectDidFail(exception: Exception) {
                notifyListenerThatAdFailedToLoad(exception.localizedMessage)
            }
        }
    }
}
