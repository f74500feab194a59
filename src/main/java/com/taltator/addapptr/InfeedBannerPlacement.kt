/*
 * An in-feed placement answers each BannerRequest through a completion listener, cancel takes the
 * same request object, and countAdSpace serves manual counting.
 */
package com.taltator.addapptr

interface InfeedBannerPlacement : Placement {
    fun setListener(listener: InfeedBannerPlacementListener?)
    var impressionListener: ImpressionListener?
    fun setStatisticsListener(listener: AATKit.StatisticsListener?)
    val statisticsListener: AATKit.StatisticsListener?
    fun requestAd(request: BannerRequest, completionListener: BannerRequestCompletionListener)
    fun cancel(request: BannerRequest)
    fun countAdSpace()
}
