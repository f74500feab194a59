package com.taltator.addapptr

/**
 * Auto-reloading banner whose views of any size are handed to the listener.
 */
interface AutoLoadMultiSizeBannerPlacement : Placement {
    var listener: AutoLoadMultiSizeBannerPlacementListener?
    var impressionListener: ImpressionListener?
    var statisticsListener: AATKit.StatisticsListener?
    var contentTargetingUrl: String?
    var targetingInfo: Map<String, List<String>>?
    fun startAutoReload()
    /**
     * Reloading starts only with startAutoReload and stops with stopAutoReload.
     */
    fun stopAutoReload()
}
