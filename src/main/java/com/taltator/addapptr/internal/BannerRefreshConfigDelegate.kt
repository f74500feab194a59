/*
 * Receives the banner refresh time in milliseconds after a configuration update.
 */
package com.taltator.addapptr.internal

interface BannerRefreshConfigDelegate {
    fun configUpdatedWithRefreshTime(bannerRefreshTimeoutMillis: Long)
}
