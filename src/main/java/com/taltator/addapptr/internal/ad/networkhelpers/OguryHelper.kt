/*
 * Splits the network key at ':' into an asset key and an ad unit id, and starts the SDK with the
 * first asset key seen. Any later key with a different asset key is refused with null.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration
import com.taltator.addapptr.internal.module.Logger

/**
 * Parses "assetKey:adUnitId" and starts Ogury once; the first asset key wins.
 */
internal object OguryHelper {
    data class OguryIds(val assetKey: String, val adUnitId: String)

    private var assetKeyInUse: String? = null

    @Synchronized
    fun initAndParseKey(application: Application, adId: String): OguryIds? {
        // Extra parts are ignored, so "a:b:c" gives asset key "a" and ad unit "b".
        val parts = adId.split(":")
        if (parts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Not enough arguments for Ogury config! Check your network key configuration.")
            }
            return null
        }
        val ids = OguryIds(parts[0], parts[1])
        if (assetKeyInUse == null) {
            assetKeyInUse = ids.assetKey
            Ogury.start(OguryConfiguration.Builder(application, ids.assetKey).build())
        } else if (assetKeyInUse != ids.assetKey) {
            return null
        }
        return ids
    }
}
