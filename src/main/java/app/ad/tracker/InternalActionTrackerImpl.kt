/*
 * Receives the ad lifecycle callbacks for one AdController, logs them through Logger2 and forwards
 * a subset to the controller's external actionTracker. The two-argument onAdResponseReceived
 * routes each server response by content type: null, empty or unrecognised responses and malformed
 * JSON become onAdLoadingFailed calls, JSON with mediation entries builds an AdResponseRenderer,
 * and HTML is rendered through setupAdView. onAdLoadingFailed spends one of the controller's
 * requestTriesLeft and, while tries remain and the error is not fatal, queues an AdLoadRetryTask
 * one second later. onAdLoadingFinished injects placement dimensions, applies the current effect
 * and schedules the refresh. The state it changes (pendingRunnable, requestTriesLeft, htmlContent,
 * mediationRenderer) lives on the controller.
 */
package app.ad.tracker

import android.text.TextUtils
import android.util.Log
import ad.controller.AdController
import app.util.AdRefreshScheduler
import app.backfill.AdResponseParser
import app.backfill.AdResponseRenderer
import network.AdLoadRetryTask
import visx.layout.AdViewUtils
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import org.json.JSONException

/**
 * Receives internal ad callbacks, logs them and forwards some of them to the external ActionTracker
 */
class InternalActionTrackerImpl(private val visxAdSDKManager : AdController) : ActionTracker {
    /**
     * Set to true only by onAdSizeChanged when both dimensions are positive, and never reset in
     * this class.
     */
    var hasSize = false

    /**
     * Holds the last effect forwarded, so repeats of the same effect are dropped in
     * onEffectChange.
     */
    private var lastEffect = ""

    override fun onAdClicked() {
        logDebug("AdClicked", "onAdClicked")
    }

    override fun onAdLeftApplication() {
        logDebug("AdLeftApplication", "onAdLeftApplication")
    }

    /**
     * Forwards the visxAdManager argument unchanged, unlike onAdRequestStarted, which passes the
     * controller instead.
     */
    override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {
        this.visxAdSDKManager.actionTracker.onAdLoadingStarted(visxAdManager)
    }

    override fun onAdResumeApplication() {
        logDebug("AdResumeApplication", "onAdResumeApplication")
    }

    override fun onAdViewable() {
        visxAdSDKManager.actionTracker.onAdViewable()
    }

    /**
     * This ActionTracker overload only logs; nothing is forwarded to the external tracker and
     * nothing is rendered.
     */
    override fun onAdResponseReceived(visxAdManager: VisxAdManager, message: String) {
        Logger2.logWarning(
            TAG,
            "ext onAdResponse received called, should NOT HAPPEN",
        )
        logDebug("AdResponseReceived", "onAdResponseReceived")
    }

    /**
     * Example: with requestTriesLeft at 2, a first non-fatal failure leaves 1 and queues a retry;
     * a second leaves 0 and reports the final failure with no retry. The external tracker is
     * notified in every branch.
     */
    override fun onAdLoadingFailed(message: String, statusCode: Int, fatal: Boolean) {

        val errorMessage = " Error message: $message"

        // Cancels any queued retry first, so at most one AdLoadRetryTask is waiting at a time.
        if (visxAdSDKManager.pendingRunnable != null) {
            visxAdSDKManager.uiHandler.removeCallbacks(visxAdSDKManager.pendingRunnable!!)
        }

        //if fallback is empty, make the view size 0
        if (message.contains("Fallback response empty", ignoreCase = false)){
            AdViewUtils.setViewSize(visxAdSDKManager.wrapperView, 0, 0)
        }

        // Each failure consumes one before deciding
        // whether to retry.
        visxAdSDKManager.requestTriesLeft--

        if (visxAdSDKManager.requestTriesLeft <= 0) {
            //no request tries left -> no need to retry any longer
            visxAdSDKManager.actionTracker.onAdLoadingFailed(errorMessage, statusCode, fatal)
            logDebug("AdLoadingFailed Maximum number of request tries exceeded, aborting. $errorMessage", "onAdLoadingFailed")
            return
        }
        if (fatal) {
            //in case of fatal error -> do not retry ad request
            visxAdSDKManager.actionTracker.onAdLoadingFailed(errorMessage, statusCode, true)
            logDebug("AdLoadingFailed Additional info: $errorMessage", "onAdLoadingFailed")
            return
        }

        // The "1 seconds" in this text only describes the 1000 ms delay below; it does not set it.
        Logger2.debug(
            "VISX-SDK",
            "Failed to load ad, waiting to start next try in 1 seconds.$errorMessage"
        )

        //not fatal and enough tries left -> retry loading the ad
        visxAdSDKManager.pendingRunnable =
            AdLoadRetryTask(
                visxAdSDKManager
            )
        // pendingRunnable keeps a reference to the queued retry so that the next failure can
        // remove it from uiHandler.
        visxAdSDKManager.uiHandler.postDelayed(visxAdSDKManager.pendingRunnable!!, 1000)

        // Intermediate failures are reported too, always with fatal false, so the external tracker
        // sees each attempt.
        visxAdSDKManager.actionTracker.onAdLoadingFailed(errorMessage, statusCode, false)
        logDebug("AdLoadingFailed Additional info: $errorMessage", "onAdLoadingFailed")
    }
    /**
     * Passes the placement dimensions to the creative, applies the current effect
     * and schedules the automatic refresh of the ad.
     */
    override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {

        // The external tracker hears about the finished load before the dimensions are injected
        // and the effect is applied.
        visxAdSDKManager.actionTracker.onAdLoadingFinished(visxAdManager, message)

        // Without both a container and an ad view, no dimensions are injected, but the effect and
        // the refresh still run.
        if(visxAdSDKManager.adContainer != null && visxAdSDKManager.adView != null) {
            val adWidth = visxAdSDKManager.adWidthDp.toString()
            val adHeight = visxAdSDKManager.adHeightDp.toString()
            val containerWidth = visxAdSDKManager.adContainer?.width.toString()
            val containerHeight = visxAdSDKManager.adContainer?.height.toString()

            /**
             * if the ad size is already set, reapply it as viewport size instead of the container size
             */

            if(adHeight.toInt() > 1 && adWidth.toInt() > 1) {
                visxAdSDKManager.adView?.injectJavascript(
                    "mraid.initPlacementDimensions(" + adWidth + ", " + adHeight + ", " + adWidth + ", " + adHeight + ");"
                )
            }else{
                visxAdSDKManager.adView?.injectJavascript(
                    "mraid.initPlacementDimensions(" + adWidth + ", " + adHeight + ", " + containerWidth + ", " + containerHeight + ");"
                )
            }
        }


        visxAdSDKManager.applyCurrentEffect()
        logDebug("AdLoadingFinished", "onAdLoadingFinished()")

        //AutoRefresh
        val seconds = (if (visxAdSDKManager.interstitial) 1800 else 900).toLong()
        visxAdSDKManager.asyncHandler?.postDelayed(AdRefreshScheduler.scheduleExpiration(this, this.visxAdSDKManager), seconds * 1000)
    }

    /**
     * Passes the controller, not the visxAdManager argument, to the external tracker.
     */
    override fun onAdRequestStarted(visxAdManager: VisxAdManager) {
        this.visxAdSDKManager.actionTracker.onAdRequestStarted(this.visxAdSDKManager)
        logDebug("AdRequestStarted", "onAdRequestStarted()")
    }


    override fun onInterstitialWillBeClosed() {
        logDebug("InterstitialWillBeClosed", "onInterstitialWillBeClosed")
    }

    override fun onInterstitialClosed() {
        logDebug("InterstitialWillBeClosed", "onInterstitialClosed")
    }

    override fun onLandingPageOpened(internalAction: Boolean) {
        logDebug("LandingPageOpened", "onLandingPageOpened")
    }

    /**
     * This overload is not part of ActionTracker; it receives the raw response body and its
     * content type.
     */
    fun onAdResponseReceived(response: String?, contentType: String) {
        // A null body counts as a 5xx server issue and is non-fatal, so it is retried while tries
        // remain.
        if (response == null) {
            val errorMessage = "VIS.X: Ad was requested, but server has responded with HTTP Status Code 5xx. Try again later."
            // The lookup uses the exact message text, so changing that text in AdErrorType makes
            // this print "null".
            onAdLoadingFailed(
                AdErrorType.byMessage[errorMessage]?.message + " Additional info: Ad server response null",
                AdErrorType.AD_REQUEST_SERVER_ISSUE.code,
                false
            )
            Logger2.log(
                LogCategory.CONSOLE, TAG,
                AdErrorType.byMessage[errorMessage]?.message + " Additional info: Ad server response null",
                LogLevel.INFO, "onAdResponseReceived", visxAdSDKManager
            )
            return
        }
        // An empty body is reported as NO_AD and is non-fatal. The non-null assertion requires the
        // literal to match NO_AD's message exactly.
        if (response.isEmpty()) {
            val errorMessage = "VIS.X: There is no ad to show. If available, mediation will be initiated."
            onAdLoadingFailed(AdErrorType.byMessage[errorMessage]!!.message, AdErrorType.NO_AD.code,
                false)
            Logger2.log(
                LogCategory.CONSOLE, TAG,
                AdErrorType.byMessage[errorMessage]?.message!!,
                LogLevel.DEBUG, "onAdResponseReceived", visxAdSDKManager
            )
            return
        }
        // Content types are compared exactly, so a value such as "application/json; charset=utf-8"
        // falls through to the fatal else branch.
        if (contentType == "application/json") {
            try {
                val adResponse =
                    AdResponseParser.parseBackfillingResponse(response)
                // JSON without mediation entries returns quietly: no failure is reported, no retry
                // is queued and nothing is rendered.
                if (adResponse.mediation == null || adResponse.mediation.isEmpty()) {
                    return
                }

                // The container is emptied and the exit alert data cleared before the renderer is
                // built, so no earlier views remain in the container.
                if(visxAdSDKManager.adContainer != null)
                    visxAdSDKManager.adContainer?.removeAllViews() //clear container, just in case
                visxAdSDKManager.displayController.clearExitAlertData()

                // The renderer is stored on the controller and is given both the internal and the
                // external tracker.
                visxAdSDKManager.mediationRenderer =
                    AdResponseRenderer(
                        adResponse,
                        visxAdSDKManager,
                        visxAdSDKManager.actionTrackerImpl,
                        visxAdSDKManager.actionTracker
                    )
            } catch (e: JSONException) {
                // Malformed JSON is reported as a failure, retried while tries are left.
                e.printStackTrace()
                onAdLoadingFailed(AdErrorType.INVALID_JSON.message, AdErrorType.INVALID_JSON.code, false)
            }
        } else if (contentType == "text/html") {

            // adTiming must be non-null for HTML responses, since the non-null assertion throws
            // otherwise. A valid, non-NaN, positive price turns on the header-bidding path, and
            // the currency falls back to "EUR" when empty.
            if(visxAdSDKManager.adTiming?.let { it.isValid && !it.price.isNaN() && it.price > 0.0 }!!){
                visxAdSDKManager.actionTracker.onAdResponseReceived(visxAdSDKManager, "AdResponseReceived" + " VIS.X SDK HeaderBidding enabled with price: " + visxAdSDKManager.adTiming!!.price + " currency: " + if(!TextUtils.isEmpty(visxAdSDKManager.adTiming!!.currency)) visxAdSDKManager.adTiming!!.currency else "EUR")
                logDebug("AdResponseReceived" + " VIS.X SDK HeaderBidding enabled with price: " + visxAdSDKManager.adTiming!!.price + " currency: ", "onAdResponseReceived")
                // Even with a price, the ad is rendered only if the bid was accepted; otherwise
                // the HTML is discarded and only logged.
                if(visxAdSDKManager.adTiming?.accepted!!){
                    renderAd(response)
                }else{
                    Logger2.logInfo(TAG, "VIS.X SDK HeaderBidding price not accepted. Ad will not be loaded");
                }

            } else {
                // Without a header-bidding price, every HTML response is rendered.
                visxAdSDKManager.actionTracker.onAdResponseReceived(visxAdSDKManager, "Received an ad to render.")
                logDebug("AdResponseReceived", "onAdResponseReceived")
                renderAd(response)
            }
        } else {
            // Any other content type is fatal, so no retry is queued, although a try is still used
            // up.
            val errorMessage = "VIS.X: Ad response has failed due to an exception. See stack trace for additional information."
            onAdLoadingFailed(AdErrorType.byMessage[errorMessage]?.message +  " VIS.X SDK Content type of the response not recognized", AdErrorType.AD_RESPONSE_EXCEPTION.code,
                true)
        }
    }

    /**
     * htmlContent is stored before the adSize check, so the HTML is kept even when setup is
     * skipped. Throwables from setupAdView are only logged as warnings, never reported through
     * onAdLoadingFailed.
     */
    private fun renderAd(response : String){
        visxAdSDKManager.htmlContent = response
        if(visxAdSDKManager.adSize == null) return
        try{
            visxAdSDKManager.setupAdView()
        }
        catch (e: Error) {
            val stacktrace = Log.getStackTraceString(e)
            logException(stacktrace)
        }
        catch (e: Exception) {
            val stacktrace = Log.getStackTraceString(e)
            logException(stacktrace)
        }
    }

    /**
     * Outsourced Logging of a single action
     */
    fun logDebug(message : String, method : String){
        // Sends the message to the console and to remote logging at debug level, tagged with the
        // controller.
        Logger2.log(
            LogCategory.CONSOLE_REMOTE_LOGGING, TAG, message,
            LogLevel.DEBUG, method, visxAdSDKManager
        )
    }

    private fun logException(message : String){

        Logger2.log(
            LogCategory.CONSOLE_REMOTE_LOGGING,
            TAG, "AdViewFailedWithException : $message",
            LogLevel.WARNING, "initRenderAd", visxAdSDKManager
        )
    }

    /**
     * A later zero or negative size is logged but leaves hasSize true.
     */
    override fun onAdSizeChanged(dpWidth: Int, dpHeight: Int) {
        if (dpHeight > 0 && dpWidth > 0) {
            hasSize = true
        }
        logDebug("SizeChange $dpWidth:$dpHeight", "onAdSizeChanged")
    }

    override fun onAdClosed() {
        logDebug("AdClosed", "onAdClosed")
        // For interstitials, closing also runs onAdResumeApplication, which here only logs.
        if (visxAdSDKManager.interstitial) {
            onAdResumeApplication()
        }
    }

    /**
     * Example: the effects "a", "a", "b" are forwarded as "a", then "b"; empty effects are never
     * forwarded.
     */
    override fun onEffectChange(effect: String) {
        if(!TextUtils.isEmpty(effect) && effect != lastEffect){
            lastEffect = effect
            visxAdSDKManager.actionTracker.onEffectChange(effect)
            logDebug("EffectChange: $effect", "onEffectChange")
        }
    }

    override fun onVideoFinished() {
        logDebug("VideoFinished", "onVideoFinished")
    }

    companion object {
        const val TAG = "InternalActionTrackerImpl"
    }
}
