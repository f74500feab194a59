/*
 * The listener an app passes to VisxAdManager.Builder. Only the loading-started, request-started,
 * response-received and loading-finished callbacks pass the manager that raised them. A failure
 * carries a message, a numeric code and whether it is fatal.
 */
package com.zendelia.visx.sdk.adview.tracker

import com.zendelia.visx.sdk.VisxAdManager

/** Callbacks of an ad's life that the rich-media SDK reports to the app. */
interface ActionTracker {
    fun onAdLoadingStarted(visxAdManager: VisxAdManager)
    fun onAdRequestStarted(visxAdManager: VisxAdManager)
    fun onAdResponseReceived(visxAdManager: VisxAdManager, message: String)
    fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String)
    fun onAdLoadingFailed(message: String, errorCode: Int, isFatalError: Boolean)
    fun onEffectChange(effect: String)
    fun onVideoFinished()
    fun onLandingPageOpened(internalAction: Boolean)
    fun onInterstitialWillBeClosed()
    fun onInterstitialClosed()
    fun onAdSizeChanged(dpWidth: Int, dpHeight: Int)
    fun onAdViewable()
    fun onAdClicked()
    fun onAdClosed()
    fun onAdResumeApplication()
    fun onAdLeftApplication()
}
