/*
 * Shared by fullscreen and rewarded placements, which AATKit creates with this type; reload and
 * show return Boolean results.
 */
package com.taltator.addapptr

interface FullscreenPlacement : Placement {
    var listener: FullscreenPlacementListener?
    var impressionListener: ImpressionListener?
    fun setStatisticsListener(listener: AATKit.StatisticsListener?)
    val statisticsListener: AATKit.StatisticsListener?
    fun reload(): Boolean
    fun hasAd(): Boolean
    fun show(): Boolean
}
