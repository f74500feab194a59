/*
 * Reads one placement's collapsible banner settings from the app's manifest meta-data once, at
 * construction, and uses them to throttle requests. A caller checks canLoadCollapsibleBanner
 * before each request and calls didRequestCollapsibleBanner afterwards, which moves the timestamp
 * the check measures from.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.content.pm.PackageManager

class AdCollapsableBannerLoader(context: Context, placementName: String) {
    enum class CollapsiblePosition(val value: String) {
        TOP("top"),
        BOTTOM("bottom")
    }

    /**
     * Null when the key is missing, when it holds anything other than "top" or "bottom", or when
     * meta-data cannot be read; a null position blocks every load.
     */
    var position: CollapsiblePosition? = getCollapsiblePositionFromMetaData(context, placementName)
        private set
    /**
     * Bundle.getInt returns 0 for a missing key, so a missing setting and a failed read both mean
     * no delay.
     */
    var minDelayInSeconds: Int = getMinDelayBetweenCollapsibleBannersInSecondsFromMetaData(context, placementName) ?: 0
        private set
    /**
     * Starts at 0, so the first check passes as long as a position is set.
     */
    private var lastRequestTimeStamp: Long = 0

    private fun getCollapsiblePositionFromMetaData(context: Context, placementName: String): CollapsiblePosition? {
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = info.metaData
            val position = bundle.getString("$placementName.collapsiblePosition")
            if (position == CollapsiblePosition.TOP.value) {
                return CollapsiblePosition.TOP
            }
            if (position == CollapsiblePosition.BOTTOM.value) {
                return CollapsiblePosition.BOTTOM
            }
            return null
        } catch (e: Exception) {
            return null
        }
    }

    private fun getMinDelayBetweenCollapsibleBannersInSecondsFromMetaData(context: Context, placementName: String): Int? {
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = info.metaData
            return bundle.getInt("$placementName.minDelayBetweenCollapsibleBannersInSeconds")
        } catch (e: Exception) {
            return null
        }
    }

    fun canLoadCollapsibleBanner(): Boolean {
        if (this.position == null) {
            return false
        }
        // With a 30 s delay, more than 30000 ms must pass since the last request; because the
        // comparison is strict, even a delay of 0 needs at least 1 ms.
        return System.currentTimeMillis() - lastRequestTimeStamp > minDelayInSeconds * 1000
    }

    fun didRequestCollapsibleBanner() {
        lastRequestTimeStamp = System.currentTimeMillis()
    }
}
