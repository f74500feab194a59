/*
 * Auto-loading placement for multiple banner sizes that never displays banners itself: presentAd
 * does nothing, and each successful load hands the banner view to the listener's
 * onHaveAdWithBannerView.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AutoLoadMultiSizeBannerPlacement
import com.taltator.addapptr.AutoLoadMultiSizeBannerPlacementListener
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.Placement

internal class AutoLoadMultiSizeBannerPlacementImplementation(
    name: String
) : AutoLoadBanner(name, BannerSize.MultipleSizes), AutoLoadMultiSizeBannerPlacement {

    override fun getName(): String = placementName

    override var listener: AutoLoadMultiSizeBannerPlacementListener? = null
        set(value) {
            // The same object also serves as display and no-ad listener, so assigning null clears
            // both roles.
            displayListener = value
            noAdListener = value
            field = value
        }

    override fun presentAd(bannerView: BannerPlacementLayout) {
        // Multi-size banners are handed to the listener instead of being presented here
    }

    override fun notifyListenerWithSuccessfulLoad(placement: Placement, adView: BannerPlacementLayout) {
        listener?.onHaveAdWithBannerView(this, adView)
    }
}
