/*
 * Turns ad container events into updates on the AdController. Orientation changes go to the MRAID
 * script and refresh visibility; size changes update adSize and layout; hide and destroy set the
 * load status on both the controller and its ad view; close hides the soft keyboard. onShow only
 * logs a warning.
 */
package app.quanorel

import android.content.Context
import android.util.Size
import android.view.inputmethod.InputMethodManager
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import ad.controller.AdController
import visx.layout.AdViewUtils
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import mraid.model.AdState
import app.util.AppNameProvider

class ContainerCallback(val sdkManager: AdController) : VisxAdViewContainer.Callback {

    override fun onOrientationChanged(orientation: String) {
        // The context !! throws before the script is built when the context is null. The
        // orientation and rotation lock are passed as single-quoted JavaScript string arguments.
        sdkManager.adView?.injectJavascript("mraid.setCurrentAppOrientation('$orientation', '${AppNameProvider.getRotationLock(sdkManager.context!!)}');")
        AdViewUtils.refreshVisibility(sdkManager)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        sdkManager.adSize = Size(width, height)
        AdViewUtils.updateLayoutParams(sdkManager)
    }

    override fun onHide() {
        val state = AdState.LoadStatus.DEFAULT
        // The status changes only while an ad view exists, which keeps the controller and view
        // states equal.
        if (sdkManager.adView != null) {
            sdkManager.status = state
            sdkManager.adView?.state = state
        }
        // Both trackers are told that the app resumed, but only for non-interstitial ads.
        if (!sdkManager.interstitial) {
            sdkManager.actionTracker.onAdResumeApplication()
            sdkManager.actionTrackerImpl.onAdResumeApplication()
        }
    }

    override fun onShow() {
        Logger2.log(
            LogCategory.CONSOLE_REMOTE_LOGGING,
            "VisxAdViewContainerCallbackImpl",
            "InterstitialAlreadyCalled",
            LogLevel.WARNING,
            "interstitialConsumed",
            sdkManager
        )
    }

    override fun onClosed() {
        val context = sdkManager.context!!
        // Both !! lookups sit outside the try, so a missing context or ad view throws instead of
        // being logged.
        val adView = sdkManager.adView!!

        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(adView.windowToken, 0)
        } catch (e: Exception) {
            Logger2.debug("InputMethodManager is null")
        }
    }

    override fun onDestroy() {
        // Interstitials are marked HIDDEN before destroy(); other ads keep their current status.
        if (sdkManager.interstitial) {
            val state = AdState.LoadStatus.HIDDEN
            if (sdkManager.adView != null) {
                sdkManager.status = state
                sdkManager.adView?.state = state
            }
        }
        sdkManager.destroy()
    }
}
