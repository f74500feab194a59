/*
 * Holds process-wide AdColony setup: the first app id used and every zone id seen in downloaded ad
 * ids. onNewAdIdDownloaded parses each id and collects its zone, and configure passes all zones
 * collected so far to AdColony.configure along with privacy and child-directed options. Zones
 * added after a configure call are only included on the next configure call.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger

object AdColonyHelper {
    private var appIdInUse: String? = null
    private val usedZoneIds = HashSet<String>()

    fun configure(activity: Activity, appId: String): Boolean {
        // The first appId locks the helper; calling again with the same appId reconfigures, any
        // other appId is refused.
        if (appIdInUse != null && appIdInUse != appId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdColonyHelper::class.java, "AdColony already initialized with different appId. Check your network key configuration.")
            }
            return false
        }
        appIdInUse = appId
        val options = AdColonyAppOptions()
        options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, ConsentHelper.isConsentRequired)
        val consentString = ConsentHelper.consentString
        // An IAB consent string takes priority; without it, a withheld non-IAB consent sends "0"
        // and an obtained one sends "1", and with neither no consent string is set.
        if (consentString != null) {
            options.setPrivacyConsentString(AdColonyAppOptions.GDPR, consentString)
        } else if (ConsentHelper.getConsentForNetwork(AdNetwork.ADCOLONY) === NonIABConsent.WITHHELD) {
            options.setPrivacyConsentString(AdColonyAppOptions.GDPR, "0")
        } else if (ConsentHelper.getConsentForNetwork(AdNetwork.ADCOLONY) === NonIABConsent.OBTAINED) {
            options.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1")
        }
        options.setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, ChildNetworkStopList.isChildDirected)
        options.setIsChildDirectedApp(ChildNetworkStopList.isChildDirected)
        AdColony.configure(
                activity,
                options,
                appId,
                *usedZoneIds.toTypedArray()
        )
        return true
    }

    fun parseKey(adId: String): ParsedKey? {
        val keys = adId.split(Regex(":"))
        // "app1:zoneA" yields ParsedKey("app1", "zoneA"); parts after the second are ignored.
        if (keys.size > 1) {
            return ParsedKey(keys[0], keys[1])
        }
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, "Not enough ad id parts for AdColony")
        }
        return null
    }

    fun onNewAdIdDownloaded(adId: String) {
        val key = parseKey(adId)
        if (key == null) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdColonyHelper::class.java, "Wrong ad id for AdColony downloaded: $adId")
            }
            return
        }
        // The set keeps each zone once, however often the same id is downloaded.
        usedZoneIds.add(key.zoneId)
    }

    data class ParsedKey(val appId: String, val zoneId: String)
}
