package com.taltator.addapptr

/**
 * There is no plain onHaveAd; a loaded banner arrives with its view instead.
 */
interface AutoLoadMultiSizeBannerPlacementListener : AdDisplayListener, NoAdListener {
    /**
     * The app places the banner view itself.
     */
    fun onHaveAdWithBannerView(placement: Placement, bannerView: BannerPlacementLayout)
}
