/*
 * Keeps two pieces of process-wide state behind one lock. A per-placement timestamp map lets a
 * load through at most once every 20 seconds, and a flag makes SDK initialisation run only once.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.internal.ConsentHelper
import org.json.JSONObject

/**
 * InMobi start (once, with the consent values) and a minimum delay between loads of one placement.
 */
internal object InMobiHelper {
    private const val MIN_DELAY_BETWEEN_TRIES = 20000L
    private val lastTries = HashMap<String, Long>()
    private var initialized = false

    @Synchronized
    fun tryKey(placementId: String): Boolean {
        val now = System.currentTimeMillis()
        val lastTry = lastTries[placementId]
        // Example: with tries at 0 ms and 15000 ms on one placement, the second is refused. The
        // map is not updated on a refusal, so a try at 20000 ms passes.
        if (lastTry != null && now - lastTry < MIN_DELAY_BETWEEN_TRIES) {
            return false
        }
        lastTries[placementId] = now
        return true
    }

    @Synchronized
    fun initInMobiSDK(activity: Activity, accountId: String) {
        if (initialized) {
            return
        }
        initialized = true
        val consent = JSONObject()
        consent.put("gdpr_consent_available", ConsentHelper.consentString != null)
        consent.put("gdpr", if (ConsentHelper.isConsentRequired) "1" else "0")
        ConsentHelper.consentString?.let { consent.put("gdpr_consent", it) }
        InMobiSdk.init(activity, accountId, consent, null)
    }
}
