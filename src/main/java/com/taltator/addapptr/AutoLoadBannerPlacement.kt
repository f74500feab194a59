package com.taltator.addapptr

import android.graphics.Bitmap
import android.view.View
import androidx.annotation.DrawableRes

/**
 * Interface adding functionality for banner placements (standard and container banners) with [AutoLoadBannerPlacementListener]
 */
interface AutoLoadBannerPlacement : Placement {
    /**
     * Listen to ad loading events
     */
    var listener: AutoLoadBannerPlacementListener?

    /**
     * Listen to ad impressions
     */
    var impressionListener: ImpressionListener?

    /**
     * Listen to component level statistics events
     */
    var statisticsListener: AATKit.StatisticsListener?

    /**
     * Target the banner by providing specific content-targeting url
     */
    var contentTargetingUrl: String?

    /**
     * Target the banner by providing targeting data
     */
    var targetingInfo: Map<String, List<String>>?

    /**
     * Returns a [View] to insert into hierarchy, or null if container is not created yet.
     */
    val placementView: View?

    /**
     * True if AATKit provides ad for this placement.
     */
    fun hasAd(): Boolean

    /**
     * Start loading ads automatically.
     */
    fun startAutoReload()

    /**
     * Stop loading ads automatically.
     */
    fun stopAutoReload()

    /*
      Horizontal and vertical gravity (justification of contents in container).
     */
    fun setContentGravity(gravity: Int)

    /**
     * Image to show before any ad is loaded into container.
     * @param bitmap
     */
    fun setDefaultImage(bitmap: Bitmap)

    /*
      Drawable resource id to show before any ad is loaded into container.
     */
    fun setDefaultImage(@DrawableRes res: Int)
}
