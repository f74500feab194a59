/*
 * Paired callbacks telling the app when to pause for an ad and when to resume after it.
 */
package com.taltator.addapptr

interface AdDisplayListener {
    fun onPauseForAd(placement: Placement)
    fun onResumeAfterAd(placement: Placement)
}
