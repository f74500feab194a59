/*
 * Lets the app decide per request and network whether targeting is used.
 */
package com.taltator.addapptr

interface BannerRequestDelegate {
    fun shouldUseTargeting(request: BannerRequest, network: AdNetwork): Boolean
}
