/*
 * A cache hands out loaded layouts through consume, reports its first loaded banner to the
 * CacheDelegate, and takes new request settings through updateRequestConfiguration.
 */
package com.taltator.addapptr

/**
 * Keeps banners preloaded; consume hands one out and refills.
 */
interface BannerCache {
    interface CacheDelegate {
        fun firstBannerLoaded()
    }

    fun consume(): BannerPlacementLayout?
    fun consume(force: Boolean): BannerPlacementLayout?
    fun destroy()
    fun setImpressionListener(listener: ImpressionListener)
    val impressionListener: ImpressionListener?
    fun setStatisticsListener(listener: AATKit.StatisticsListener?)
    val statisticsListener: AATKit.StatisticsListener?
    fun updateRequestConfiguration(configuration: BannerRequest, shouldRefresh: Boolean)
}
