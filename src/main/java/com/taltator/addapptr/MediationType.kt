/*
 * The selection mode that is reported with each AATKitImpression.
 */
package com.taltator.addapptr

enum class MediationType {
    WATERFALL,
    AUCTION,
    MAYO
}
