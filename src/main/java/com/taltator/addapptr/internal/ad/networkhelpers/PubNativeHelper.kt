/*
 * Keeps two process-wide guards under one lock. initAndExtractZoneId splits the key at ':' and
 * initialises the SDK with the first app token; it reports an error for a short key or for a
 * different token. The zone set lets addZoneIdInUse reserve a zone and removeZoneIdInUse free it,
 * so each successful add needs a matching remove.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.HyBid

/**
 * Parses "appToken:zoneId", initialises HyBid once (the first app token wins) and keeps each zone
 * to one ad at a time.
 */
internal object PubNativeHelper {
    private var appTokenInUse: String? = null
    private val zoneIdsInUse = HashSet<String>()

    @Synchronized
    fun initAndExtractZoneId(application: Application, adId: String): ActionResult<String> {
        val parts = adId.split(":")
        if (parts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Not enough arguments for PubNative config! Check your network key configuration.")
            }
            return ActionResult.Error("AdId does not have two required parts")
        }
        val appToken = parts[0]
        // The mismatch check runs before initialisation, so a rejected key never changes
        // appTokenInUse. For example, "t1:z" then "t2:z" gives a success and then an error.
        if (appTokenInUse != null && appTokenInUse != appToken) {
            return ActionResult.Error("PubNative already initialized with a different app token")
        }
        if (appTokenInUse == null) {
            appTokenInUse = appToken
            HyBid.initialize(appToken, application)
        }
        return ActionResult.Success(parts[1])
    }

    @Synchronized
    fun addZoneIdInUse(zoneId: String): ActionResult<Unit> =
        if (zoneIdsInUse.add(zoneId)) ActionResult.Success(Unit) else ActionResult.Error("Zone $zoneId is already in use")

    @Synchronized
    fun removeZoneIdInUse(zoneId: String) {
        zoneIdsInUse.remove(zoneId)
    }
}
