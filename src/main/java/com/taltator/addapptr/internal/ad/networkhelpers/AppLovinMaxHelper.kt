package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

/**
 * AppLovin MAX ad units in use: one rewarded ad per unit at a time.
 */
internal object AppLovinMaxHelper {
    private val unitIdsInUse = HashSet<String>()

    @Synchronized
    fun addUnitIdInUse(adUnitId: String): Boolean {
        // Fails when the unit is already held. Each success needs a matching removeUnitIdInUse, or
        // the unit stays blocked.
        if (!unitIdsInUse.add(adUnitId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "AppLovin MAX ad unit $adUnitId is already in use")
            }
            return false
        }
        return true
    }

    @Synchronized
    fun removeUnitIdInUse(adUnitId: String) {
        unitIdsInUse.remove(adUnitId)
    }
}
