/*
 * Shows an ad container full screen. onCreate takes the container for the intent's ad unit id out
 * of AdController.interstitialContainers, moves it from any old parent into a new RelativeLayout
 * root, and hides the status bar. The container gets a close listener that leads to closeModal,
 * which tells the container it is destroyed, empties the root and finishes the activity. Back
 * presses are passed on to the ad view as an event. A shared reporter logs interstitials that were
 * cut off before they finished and reports them to the tracker.
 */
package com.zendelia.visx.sdk.adview.modal

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import ad.controller.AdController
import app.ad.tracker.AdErrorType
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

/**
 * Full-screen host for an ad container that was parked in AdController.interstitialContainers under its
 * ad unit id before this activity started.
 */
class VisxInterstitialActivity : Activity() {

    private var modalViewCallback: VisxAdViewContainer.ModalCloseListener? = null
    private var adViewContainer: VisxAdViewContainer? = null
    private lateinit var rootView: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adUnitID = intent.extras?.getString("ad_unit_id_key")
        intent.extras?.getInt("color_key")

        if (adUnitID == null) {
            Logger2.error("VisxInterstitialActivity onCreate failed. AdUnitId is null")
            finish()
        }

        // Set Modal Params to take up full window and hide status bar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // requestWindowFeature only works before setContentView, so the flags for older
            // releases are set here. On R and later the status bar is hidden after the content is
            // set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // The container calls this listener to close the activity through closeModal.
        modalViewCallback = object : VisxAdViewContainer.ModalCloseListener {
            override fun onClosed() {
                closeModal()
            }
        }

        // Reattach the AdViewContainer to the Modal
        adViewContainer = AdController.interstitialContainers.remove(adUnitID)
        // Because the container was removed from the map, only this activity can pick it up again.
        if (adViewContainer != null) {
            val visxAdView = adViewContainer?.getChildAt(0)
            if (visxAdView != null) {
                adViewContainer?.modalViewCallback = modalViewCallback
                rootView = RelativeLayout(this)

                // A view can have only one parent, and addView throws IllegalStateException if the
                // container is still attached elsewhere.
                if (adViewContainer?.parent != null) {
                    (adViewContainer?.parent as ViewGroup).removeView(adViewContainer)
                }
                rootView.addView(adViewContainer)

                val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                rootView.layoutParams = layoutParams

                setContentView(rootView)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.insetsController?.hide(WindowInsets.Type.statusBars())
                }
            } else {
                // A container with no child has nothing to show, so the activity closes and the
                // container goes back to its default background.
                closeModal()
                adViewContainer?.applyDefaultBackground()
            }
        } else {
            Logger2.error("Visx AdViewContainer in Interstitial is null. Closing Interstitial Modal")
            closeModal()
        }
    }

    /**
     * rootView is only set when the container and its child were both found, so the isInitialized
     * check keeps the early-close paths from touching an unset lateinit.
     */
    fun closeModal() {
        adViewContainer?.onDestroyed()
        if (::rootView.isInitialized) {
            runOnUiThread { clearRootView(this) }
        }
        finish()
    }

    companion object {
        val tag: String = VisxInterstitialActivity::class.java.simpleName
        val reporter = InterruptionReporter()

        /**
         * This companion function may read the private rootView because it is declared inside the
         * class.
         */
        private fun clearRootView(activity: VisxInterstitialActivity) {
            activity.rootView.removeAllViews()
        }
    }

    /**
     * super runs first and by default finishes the activity; the ad view is told afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (adViewContainer?.getChildAt(0) is VisxAdView) {
            (adViewContainer?.getChildAt(0) as VisxAdView).fireEvent("visxOnBackPressed")
        }
    }

    class InterruptionReporter {
        /**
         * The interruption is written to the console log at NOTICE level, then reported as a
         * loading failure with the INTERSTITIAL_INTERRUPTED code.
         */
        fun reportInterrupted(instance: AdController) {
            Logger2.log(
                LogCategory.CONSOLE,
                tag,
                "InterstitialInterrupted : " +
                    "VIS.X: Interstitial started to be loaded, but it was interrupted to finish properly.",
                LogLevel.NOTICE,
                "start",
                instance
            )
            instance.actionTracker.onAdLoadingFailed(
                "VIS.X: Interstitial started to be loaded, but was was interrupted to finish properly.",
                AdErrorType.INTERSTITIAL_INTERRUPTED.code,
                true
            )
        }
    }
}
