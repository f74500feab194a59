/*
 * Holds one counted impression as handed to ImpressionListener. Currency defaults to null and
 * price precision to UNKNOWN.
 */
package com.taltator.addapptr

data class AATKitImpression(
    val bannerSize: String?,
    val adNetwork: AdNetwork,
    val networkKey: String,
    val isDirectDeal: Boolean,
    val mediationType: MediationType?,
    val price: Double,
    val currencyCode: String? = null,
    val precision: ImpressionPricePrecisionType = ImpressionPricePrecisionType.UNKNOWN
)
