package com.taltator.addapptr

import com.taltator.addapptr.internal.ad.NativeAd

interface NativeAdPlacement : Placement {
    var listener: NativeAdPlacementListener?
    fun reload(): Boolean
    fun hasAd(): Boolean
    fun getNativeAd(): NativeAd?
}
