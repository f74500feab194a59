/*
 * Parses a colon-separated Mintegral network key, applies the stored consent and child-directed
 * settings to the Mintegral SDK and initialises it, then returns the placement and unit ids that
 * ad loaders use; it also reads an app-open flag from a pipe-separated extra-info string.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.out.MBridgeSDKFactory

internal object MintegralHelper {
    data class MintegralValues(val placementId: String, val unitId: String)

    /**
     * Synchronised on the object so that concurrent loaders do not interleave key parsing with the
     * SDK consent, init and COPPA calls.
     */
    @Synchronized
    fun initAndExtractMintegralValues(application: Application, adId: String): ActionResult<MintegralValues> {
        val parts = adId.split(":".toRegex()).toTypedArray()
        if (parts.size < 4) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    MintegralHelper::class.java,
                    "Not enough arguments for Mintegral config! Check your network key configuration."
                )
            }
            return ActionResult.Error("AdId does not have two required parts")
        }

        // allow either {APP_ID}:{APP_KEY}:{PLACEMENT_ID}:{UNIT_ID} or ADN:{APP_ID}:{APP_KEY}:{PLACEMENT_ID}:{UNIT_ID}
        val offset = if (parts.size == 4) 0 else 1
        /**
         * Exactly four parts gives offset 0, and five or more skip the first part, so
         * "x:app:key:pl:unit" yields app id "app" and unit "unit"; any parts past the fifth are
         * ignored.
         */
        val appID = parts[offset]
        val appKey = parts[offset + 1]
        val placementID = parts[offset + 2]
        val unitID = parts[offset + 3]

        val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        val configurationMap = mBridgeSDK.getMBConfigurationMap(appID, appKey)

        /**
         * Consent status is set only when consent is required: withheld maps to 0, obtained maps
         * to 1, and any other value leaves the SDK's status untouched.
         */
        if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentForNetwork(
                AdNetwork.MINTEGRAL
            ) === NonIABConsent.WITHHELD
        ) {
            mBridgeSDK.setConsentStatus(application, 0)
        } else if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentForNetwork(
                AdNetwork.MINTEGRAL
            ) == NonIABConsent.OBTAINED
        ) {
            mBridgeSDK.setConsentStatus(application, 1)
        }

        mBridgeSDK.init(configurationMap, application)
        mBridgeSDK.setCoppaStatus(application, ChildNetworkStopList.isChildDirected)

        return ActionResult.Success(MintegralValues(placementID, unitID))
    }

    /**
     * Returns true only when the key "isAppOpen" maps to "1", as in "a=2|isAppOpen=1". A null
     * string gives false, and a segment without "=" makes the destructuring throw, which also
     * gives false. For a repeated key the last segment wins.
     */
    fun isAppOpen(extraInfo: String?) =
        try {
            extraInfo
                ?.split("|")
                ?.map { it.split("=") }
                ?.associate { (key, value) -> key to value }
                ?.get("isAppOpen") == "1"
        } catch(_: Exception) {
            false
        }
}
