/*
 * A native placement loads through reload and hasAd like a fullscreen one, but the app takes the
 * ad out through getNativeAd, which may return null.
 */
package com.taltator.addapptr

import com.taltator.addapptr.internal.ad.NativeAd

interface NativeAdPlacement : Placement {
    var listener: NativeAdPlacementListener?
    var impressionListener: ImpressionListener?
    fun setStatisticsListener(listener: AATKit.StatisticsListener?)
    val statisticsListener: AATKit.StatisticsListener?
    fun reload(): Boolean
    fun hasAd(): Boolean
    fun getNativeAd(): NativeAd?
}
