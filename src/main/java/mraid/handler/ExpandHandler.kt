/*
 * Drives the MRAID expand and collapse of an ad held by an AdController. expandAd lets the ad
 * container wrap its content, brings it to the front, marks both the view and the controller
 * EXPANDED, stores the container under its ad unit id and starts VisxExpandAdModalActivity with no
 * transition animation. closeExpanded and collapseAd reverse this by setting both states back to
 * DEFAULT and closing the interstitial. expandFromResize first undoes an active resize and then
 * expands on the UI thread. A null container or view is only logged remotely, and no state
 * changes.
 */
package mraid.handler

import ad.banner.AdBanner
import ad.controller.AdController
import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import mraid.model.AdState
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

object ExpandHandler {

    /**
     * Sends a NOTICE-level remote log under initExpand. The null-input branches in closeExpanded
     * and expandAd call it.
     */
    fun logError(errorMsg: String, controller: AdController) {
        Logger2.log(
            LogCategory.REMOTE_LOGGING,
            TAG,
            "MraidExpandFailed Error: $errorMsg",
            LogLevel.NOTICE,
            "initExpand",
            controller
        )
    }

    /**
     * The error goes back through the ad view under mraid.expand(). The message already reads
     * "Expand is not supported for ", so the caller passes only the reason. With no ad view,
     * nothing is reported.
     */
    fun rejectExpand(controller: AdController, error: String) {
        val adView = controller.adView
        adView?.reportError("Expand is not supported for $error", "mraid.expand()")
    }

    /**
     * The view state and the controller status are always set together.
     */
    fun collapseAd(adView: VisxAdView, controller: AdController) {
        adView.state = AdState.LoadStatus.DEFAULT
        controller.status = AdState.LoadStatus.DEFAULT
        // AdBanner is told only after both states are DEFAULT, so it never sees them disagree.
        AdBanner.onExpandStateChanged(false, controller)
        controller.closeInterstitial()
    }

    fun closeExpanded(controller: AdController, adView: VisxAdView?) {
        if (adView != null) {
            // prepareExpand runs on the calling thread, but the state reset is posted to the UI
            // thread. If the context is null, no collapse is posted.
            adView.prepareExpand()
            val activity = controller.context as Activity?
            activity?.runOnUiThread {
                collapseAd(adView, controller)
            }
        } else {
            logError("VisxAdSDKManager and/or VisxAdView are null", controller)
        }
    }

    fun expandFromResize(controller: AdController, adView: VisxAdView?, resizeHandler: ResizeHandler?) {
        // closeResize posts its own restore to the UI thread before the expand below is posted, so
        // the container is back in its wrapper before expandAd touches it.
        if (resizeHandler != null && resizeHandler.resized) {
            resizeHandler.closeResize()
        }
        val activity = controller.context as Activity?
        activity?.runOnUiThread {
            expandAd(controller, adView)
        }
    }

    fun expandAd(controller: AdController, adView: VisxAdView?) {
        val adContainer = controller.adContainer

        // Both the container and the view are required. Otherwise only a remote log is written.
        if (adContainer != null && adView != null) {
            // let the container wrap its content
            adContainer.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            adContainer.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // bring to the front
            adContainer.bringToFront()

            // set the adView to be clickable
            adView.isClickable = true
            adView.isLongClickable = true

            // save() is called before isExpanded is set, so it runs while the flag still holds its
            // earlier value.
            controller.animationState?.save()
            controller.animationState?.isExpanded = true

            AdBanner.onExpandStateChanged(true, controller)

            adView.state = AdState.LoadStatus.EXPANDED
            controller.status = AdState.LoadStatus.EXPANDED

            // The container is kept in the shared map under the same ad unit id that goes into the
            // intent below. A second expand for that id replaces the entry.
            AdController.interstitialContainers[controller.adUnitId] = adContainer

            // fire intent to launch new activity

            val context = controller.context!!
            val adUnitId = controller.adUnitId
            val intent = VisxExpandAdModalActivity.createIntent(context, adUnitId)
            // The cast for overridePendingTransition requires an Activity context. A failed start
            // is only logged locally, and the left-application callbacks and the success log below
            // still run.
            try {
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(0, 0)
            } catch (e: java.lang.Exception) {
                Log.d("VISX_SDK --->", "VisxExpandAdModalActivity start failed. ", e)
            }
            controller.actionTracker.onAdLeftApplication()
            controller.actionTrackerImpl.onAdLeftApplication()
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                TAG,
                "MraidExpandSuccess",
                LogLevel.DEBUG,
                "initExpand",
                controller
            )
        } else {
            logError("VisxAdContainer and/or VisxAdView are null", controller)
        }
    }

    private const val TAG = "ExpandHandler"
}
