/*
 * Receives each counted impression with its placement and price details.
 */
package com.taltator.addapptr

interface ImpressionListener {
    fun didCountImpression(placement: Placement, impression: AATKitImpression)
}
