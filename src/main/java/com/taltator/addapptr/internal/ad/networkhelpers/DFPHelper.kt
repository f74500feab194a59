package com.taltator.addapptr.internal.ad.networkhelpers

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.TargetingInformation

/**
 * Ad Manager request building, with the same consent extras as AdMob requests (no request agent is set).
 */
internal object DFPHelper {
    /**
     * No child account is configured in this SDK, so the key stays as it is.
     */
    fun addChildAccountIdToKey(adId: String): String = adId

    fun getAdRequest(targetingInformation: TargetingInformation?): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()
        // The extras are added only when DFP consent is withheld and the consent string is not
        // version 2. With version 2, nothing is set here.
        if (ConsentHelper.isConsentRequired &&
            ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
            ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD
        ) {
            val extras = Bundle()
            // These extras ask for non-personalised ads and restricted data processing.
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        // Null targeting leaves the request with no custom targeting and no content URL.
        targetingInformation?.keywordTargetingMap?.forEach { (key, values) ->
            builder.addCustomTargeting(key, values)
        }
        targetingInformation?.contentTargetingUrl?.let { builder.setContentUrl(it) }
        return builder.build()
    }
}
