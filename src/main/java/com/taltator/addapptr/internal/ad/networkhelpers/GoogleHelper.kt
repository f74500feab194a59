/*
 * Converts an AdValue precision constant from the Google ads SDK into the matching
 * ImpressionPricePrecisionType.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.google.android.gms.ads.AdValue
import com.taltator.addapptr.ImpressionPricePrecisionType

object GoogleHelper {

    fun aatKitPrecisionFrom(precisionType: Int): ImpressionPricePrecisionType {
        // Any value other than the three known constants becomes UNKNOWN.
        return when (precisionType) {
            AdValue.PrecisionType.ESTIMATED -> ImpressionPricePrecisionType.ESTIMATED
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> ImpressionPricePrecisionType.PUBLISHER_PROVIDED
            AdValue.PrecisionType.PRECISE -> ImpressionPricePrecisionType.PRECISE
            else -> ImpressionPricePrecisionType.UNKNOWN
        }
    }
}
