/*
 * The wrapped BannerAd supplies both the child view and the interaction listener. The shown flag
 * makes onAdShown fire once per layout, so detaching and re-attaching, as in a recycled list,
 * reports nothing new. destroy empties the layout and unloads the ad.
 */
package com.taltator.addapptr

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd

/**
 * Holds one loaded banner. Its first attach to a window counts as the banner being shown.
 */
@SuppressLint("ViewConstructor")
class BannerPlacementLayout internal constructor(context: Context, private val bannerAd: BannerAd) : FrameLayout(context) {
    private var shown = false
    private var expirationListener: Ad.ExpirationListener? = null

    init {
        // An ad without a view leaves the layout empty.
        bannerAd.bannerView?.let { addView(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!shown) {
            shown = true
            bannerAd.interactionListener?.onAdShown(bannerAd)
        }
    }

    fun setExpirationListener(listener: Ad.ExpirationListener?) {
        expirationListener = listener
    }

    fun destroy() {
        removeAllViews()
        bannerAd.unload()
    }
}
