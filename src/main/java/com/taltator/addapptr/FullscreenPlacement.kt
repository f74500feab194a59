package com.taltator.addapptr

interface FullscreenPlacement : Placement {
    var listener: FullscreenPlacementListener?
    fun reload(): Boolean
    fun hasAd(): Boolean
    fun show(): Boolean
}
