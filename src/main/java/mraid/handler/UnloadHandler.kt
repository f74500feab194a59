/*
 * Unloads an ad. closeAd warns an interstitial that it will close, cancels refresh and posts
 * clearAd to the UI thread. clearAd empties and hides the wrapper, the container and the web view,
 * then destroys the view. It then fires the closed callbacks, closes the interstitial, clears the
 * controller's ad view and marks the controller unloaded.
 */
package mraid.handler

import ad.controller.AdController
import android.view.View

object UnloadHandler {

    fun closeAd(controller: AdController) {
        if (controller.interstitial) {
            // Only actionTracker gets this call here; actionTrackerImpl does not.
            controller.actionTracker.onInterstitialWillBeClosed()
        }
        controller.cancelRefresh()
        controller.runOnUiThread(Runnable { clearAd(controller) })
    }

    private fun clearAd(controller: AdController) {
        // Nothing happens unless the view, container and wrapper all exist. A repeated call after
        // adView is set to null therefore does nothing.
        if (controller.adView != null && controller.adContainer != null) {
            val containerWrapper = controller.wrapperView
            if (containerWrapper != null) {
                if (containerWrapper.childCount > 0) {
                    containerWrapper.removeAllViews()
                }
                containerWrapper.visibility = View.GONE
                val adContainer = controller.adContainer
                if ((adContainer?.childCount ?: 0) > 0) {
                    adContainer?.removeAllViews()
                }
                adContainer?.visibility = View.GONE
                val adView = controller.adView
                if (adView != null) {
                    // The page is replaced with about:blank before the view is hidden and
                    // destroyed.
                    adView.loadUrl("about:blank")
                    adView.visibility = View.GONE
                    adView.destroy()
                }
                controller.actionTracker.onAdClosed()
                controller.actionTrackerImpl.onAdClosed()
                controller.closeInterstitial()
                // Clearing adView is what makes later calls skip the block above.
                controller.adView = null
                controller.unloaded = true
            }
        }
    }
}
