/*
 * Sets the Huawei ads SDK's global request options from the current consent state and the
 * child-directed flag, starting from the options already set and changing only these values.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.huawei.hms.ads.HwAds
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.ChildNetworkStopList

object HuaweiHelper {
    @Synchronized
    fun setRequestOptions(network: AdNetwork) {
        // The branches are checked in order: a TCF version 2 string is passed through with
        // personalized ads allowed, otherwise a withheld non-IAB consent for the given network
        // requests non-personalized ads only.
        val requestOptions =
                if (ConsentHelper.isConsentRequired &&
                        ConsentHelper.consentStringVersion == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
                ) {
                    // IAB TCF v2 consent
                    HwAds.getRequestOptions()
                            .toBuilder()
                            .setConsent(ConsentHelper.consentString)
                            .setNonPersonalizedAd(0)
                } else if (ConsentHelper.isConsentRequired &&
                        ConsentHelper.getConsentForNetwork(network) === NonIABConsent.WITHHELD
                ) {
                    // non-personalized ads only
                    HwAds.getRequestOptions()
                            .toBuilder()
                            .setNonPersonalizedAd(1)
                } else {
                    // Used when no consent is required, or when the network's consent is not
                    // withheld.
                    HwAds.getRequestOptions()
                            .toBuilder()
                            .setNonPersonalizedAd(0)
                }
        // Child protection is tagged as 1 when the app is child-directed and 0 otherwise, in every
        // consent branch.
        requestOptions.setTagForChildProtection(
                if (ChildNetworkStopList.isChildDirected) 1 else 0
        )
        HwAds.setRequestOptions(requestOptions.build())
    }
}
