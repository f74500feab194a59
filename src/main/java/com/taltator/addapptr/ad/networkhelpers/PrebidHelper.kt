/*
 * Parses the string, remembers the last account handed to PrebidMobile, and returns the config id.
 * It returns null when extraInfo is null or has no non-empty prebidConfigId.
 */
package com.taltator.addapptr.ad.networkhelpers

import android.content.Context
import org.prebid.mobile.PrebidMobile

/**
 * Reads the Prebid settings from a rule's extra info ("key=value|key=value"): with a
 * prebidConfigId the ad first asks Prebid for demand.
 */
internal object PrebidHelper {
    enum class PrebidRequestStatus { IDLE, REQUESTED, RESPONDED, TIMEOUT }

    private var accountIdInUse: String? = null

    @Synchronized
    fun initAndExtractAdUnit(context: Context, extraInfo: String?): String? {
        // "prebidConfigId=c1|prebidAccountId=a1" gives both keys. A part such as "x=y=z" or "flag"
        // splits into other than two pieces and is dropped.
        val values = extraInfo?.split("|")?.mapNotNull { part ->
            part.split("=").takeIf { it.size == 2 }?.let { it[0] to it[1] }
        }?.toMap() ?: return null
        val configId = values["prebidConfigId"]?.takeIf { it.isNotEmpty() } ?: return null
        val accountId = values["prebidAccountId"]
        // Prebid is set up again only when the account changes; a missing account keeps the
        // earlier setup.
        if (accountId != null && accountId != accountIdInUse) {
            accountIdInUse = accountId
            PrebidMobile.setPrebidServerAccountId(accountId)
            PrebidMobile.setApplicationContext(context.applicationContext)
        }
        return configId
    }
}
