/*
 * Declares the handle an app holds for one ad: abstract view, video, pause, interstitial and
 * teardown operations, plus a fluent Builder. The Builder only records settings. build copies them
 * onto a new AdController, puts a container view inside a wrapper view tied to that controller,
 * calls initialize, and returns the controller itself, which is therefore a VisxAdManager.
 */
package com.zendelia.visx.sdk

import ad.controller.AdController
import android.content.Context
import android.view.View
import app.ad.tracker.DefaultActionTracker
import bb.AdSpec
import bb.AdType
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView
import com.zendelia.visx.sdk.adview.tracker.ActionTracker

/**
 * The rich-media SDK's public ad manager. An app builds one through [Builder]; [AdController] does the work.
 */
abstract class VisxAdManager {

    abstract fun getView(): View
    abstract fun pauseVideo()
    abstract fun onPause()
    abstract fun getDurationSeconds(): Double
    abstract fun showInterstitial()
    abstract fun destroy()

    /** The view to add to the app's layout: the wrapper with the ad, its label and brand markup. */
    fun getAdContainer(): View = getView()

    /**
     * cleanup is another name for destroy, just as getAdContainer is for getView.
     */
    fun cleanup() = destroy()

    class Builder {
        private var context: Context? = null
        private var actionTracker: ActionTracker? = null
        private var adId: String? = null
        private var adSpec: AdSpec? = null
        private var appDomain: String? = null
        private var fixedSize = false
        private var anchorView: View? = null

        fun context(context: Context): Builder = apply { this.context = context }
        fun actionTracker(actionTracker: ActionTracker): Builder = apply { this.actionTracker = actionTracker }
        fun adId(adId: String?): Builder = apply { this.adId = adId }
        fun adSpec(adSpec: AdSpec): Builder = apply { this.adSpec = adSpec }
        fun appDomain(appDomain: String?): Builder = apply { this.appDomain = appDomain }
        fun fixedSize(fixedSize: Boolean): Builder = apply { this.fixedSize = fixedSize }
        fun anchorView(anchorView: View?): Builder = apply { this.anchorView = anchorView }

        /** Creates the controller with its container and wrapper views and starts the first ad request. */
        fun build(): VisxAdManager {
            // context is the one required setting: build throws NullPointerException if context
            // was never called.
            val ctx = context!!
            // Without an adSpec, AdSpec.INTERSTITIAL supplies both the type and the size.
            val spec = adSpec ?: AdSpec.INTERSTITIAL
            val ctrl = AdController()
            ctrl.context = ctx
            ctrl.actionTracker = actionTracker ?: DefaultActionTracker()
            // A missing ad id or app domain reaches the controller as an empty string, never as
            // null.
            ctrl.adUnitId = adId ?: ""
            ctrl.appDomain = appDomain ?: ""
            ctrl.interstitial = spec.type == AdType.INTERSTITIAL
            ctrl.adSize = spec.size
            ctrl.adWidth = spec.size.width
            ctrl.adHeight = spec.size.height
            // The dp fields get the same numbers as the pixel fields: a 300 × 250 spec sets 300
            // and 250 in all four.
            ctrl.adWidthDp = spec.size.width
            ctrl.adHeightDp = spec.size.height
            // fixedSize(true) turns bannerEnabled off, and the default false leaves it on.
            ctrl.bannerEnabled = !fixedSize
            ctrl.anchorView = anchorView
            ctrl.active = true
            val container = VisxAdViewContainer(ctx)
            ctrl.adContainer = container
            val wrapper = VisxContainerWrapperView(ctx, ctrl)
            ctrl.wrapperView = wrapper
            wrapper.addContainer(container)
            // initialize runs last, once the container, the wrapper and every setting are on the
            // controller.
            ctrl.initialize()
            return ctrl
        }
    }
}
