/*
 * Callback naming the placement for which no ad was loaded.
 */
package com.taltator.addapptr

interface NoAdListener {
    fun onNoAd(placement: Placement)
}
