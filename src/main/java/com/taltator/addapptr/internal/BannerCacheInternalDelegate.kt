/*
 * Extends the banner cache delegate with load success and failure notices.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerCache

internal interface BannerCacheInternalDelegate : BannerCache.CacheDelegate {
    fun bannerAdLoaded()
    fun bannerAdFailedToLoad()
}
