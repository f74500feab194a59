/*
 * Callback naming the placement that now has an ad.
 */
package com.taltator.addapptr

interface HaveAdListener {
    fun onHaveAd(placement: Placement)
}
