/*
 * Process-wide registry of zones that currently have a rewarded ad. Adding reserves a zone, and it
 * returns false with a warning when the zone is already taken. Removing frees the zone.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

/**
 * AppLovin zones in use: one rewarded ad per zone at a time.
 */
internal object AppLovinHelper {
    private val zoneIdsInUse = HashSet<String>()

    @Synchronized
    fun addZoneIdInUse(zoneId: String): Boolean {
        if (!zoneIdsInUse.add(zoneId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "AppLovin zone $zoneId is already in use")
            }
            return false
        }
        return true
    }

    @Synchronized
    fun removeZoneIdInUse(zoneId: String) {
        zoneIdsInUse.remove(zoneId)
    }
}
