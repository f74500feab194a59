/*
 * Hands the app the loaded native ad to lay out itself, and remembers each ad reported as shown.
 * The listener setter fans one listener out to the base placement's display, have-ad and no-ad
 * roles. handleAdShown adds to the attached list, and destroy empties it before the base cleanup.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdType
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.NativeAdPlacementListener
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.NativeAd

/**
 * Native ad placement; the app lays out the ad it gets.
 */
internal class NativePlacementImplementation(name: String) :
    PlacementImplementation(name, AdType.NATIVE, null, true, false), NativeAdPlacement {

    override val adType: AdType
        get() = AdType.NATIVE

    var lastShownAdName: String? = null
        private set
    /**
     * Duplicates are kept: an ad reported shown twice is listed twice.
     */
    private val attachedAds = ArrayList<Ad>()
    val adsAttachedToLayout: Collection<Ad>
        get() = attachedAds

    override var listener: NativeAdPlacementListener? = null
        set(value) {
            field = value
            adDisplayListener = value
            haveAdListener = value
            noAdListener = value
        }

    /**
     * Null when nothing is loaded or the loaded ad is not a NativeAd.
     */
    override fun getNativeAd(): NativeAd? = loadedAd as? NativeAd

    override fun handleAdShown(ad: Ad) {
        super.handleAdShown(ad)
        attachedAds.add(ad)
        lastShownAdName = ad.config.network.name
    }

    override fun destroy() {
        attachedAds.clear()
        super.destroy()
    }
}
