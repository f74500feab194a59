/*
 * Receives either the loaded layout or an error, both as nullable values.
 */
package com.taltator.addapptr

interface BannerRequestCompletionListener {
    fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?)
}
