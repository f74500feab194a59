/*
 * Moves an ad container out of its wrapper into a full-window overlay at a requested size and
 * offset, and puts it back on close. resize converts the dp width, height and offsets to px
 * relative to the ad view's screen position, marks both states RESIZED and posts applyResize to
 * the UI thread. The first apply adds a RelativeLayout to the decor view and moves the container
 * into it with a close button. Later applies only move and resize the container. closeResize,
 * called by the close button or by ExpandHandler, posts restoreAdView. restoreAdView rebuilds the
 * container around the ad view inside the wrapper and resets both states.
 */
package mraid.handler

import ad.banner.AdBanner
import ad.controller.AdController
import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.mraid.close.CloseEventRegion
import mraid.model.AdState
import visx.layout.AdViewUtils
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

/**
 * The view, container and wrapper are read from the controller once, at construction. Later
 * changes on the controller are not seen here.
 */
class ResizeHandler(val sdkManager: AdController, properties: AdState.ResizeProperties) {
    val adView: VisxAdView? = sdkManager.adView
    val adViewContainer: VisxAdViewContainer? = sdkManager.adContainer
    val containerWrapper: VisxContainerWrapperView? = sdkManager.wrapperView

    /**
     * Scratch array that getLocationOnScreen fills in resize.
     */
    val tempLocation = intArrayOf(0, 0)

    /**
     * True from the first applyResize until restoreAdView. It decides whether applyResize builds
     * the overlay or only repositions.
     */
    var resized = false

    /**
     * Every resize call reads this. Changing it and calling resize again moves or resizes the
     * overlay without rebuilding it.
     */
    var properties: AdState.ResizeProperties
    var resizeContainer: RelativeLayout? = null

    // the size applied to the resized container
    var resizeWidth = 0
    var resizeHeight = 0

    /**
     * The container's layout size, saved on the first apply and set back on close.
     */
    var originalWidth = 0
    var originalHeight = 0

    // the root frame container for resized view
    var rootView: ViewGroup? = null

    // the position of the resized container
    var x = 0
    var y = 0

    /**
     * Top of the visible frame, measured in resize. It serves both as the overlay's top margin and
     * as the shift from screen y to overlay y.
     */
    var statusBarHeight = 0

    var marginLeft = 0
    var marginTop = 0
    var marginBottom = 0

    /**
     * True when the visible frame starts below the screen top; for example, r.top 63 means 63 px
     * sit above it. With no activity the rect stays empty, so the result is false.
     */
    val isStatusBarShown: Boolean
        get() {
            val r = Rect()
            val activity = sdkManager.context as Activity?

            val window = activity?.window
            window?.decorView?.getWindowVisibleDisplayFrame(r)

            return r.top != 0
        }

    init {
        this.properties = properties
    }

    fun reportResizeFailure(errorMsg: String?) {
        // Reported both to the ad view under initResize and to remote logging.
        adView?.reportError(errorMsg, "initResize")
        Logger2.log(
            LogCategory.REMOTE_LOGGING,
            TAG,
            "MraidExpandFailed Error: $errorMsg",
            LogLevel.NOTICE,
            "initResize",
            sdkManager
        )
    }

    fun createCloseButton(): Button {
        // Clicking the button closes the resize. applyResize adds it to the container inside the
        // overlay.
        return CloseEventRegion.createButton(sdkManager, adView).apply {
            setOnClickListener { onCloseClicked() }
        }
    }

    fun resize() {
        val adViewContainer: ViewGroup? = this.adViewContainer
        val containerWrapper: ViewGroup? = this.containerWrapper

        // Without a container or a wrapper, nothing changes, not even the state.
        if (adViewContainer == null || containerWrapper == null) {
            return
        }

        val activity = sdkManager.context as Activity?
        // Size and position in px: the ad view's place on screen moved by the offsets.
        val density = sdkManager.density
        resizeWidth = (properties.width * density).toInt()
        resizeHeight = (properties.height * density).toInt()
        adView?.getLocationOnScreen(tempLocation)
        // Example: with density 2, width 300, offsetX 10 and the ad view at screen x 40,
        // resizeWidth is 600 and x is 40 + 20 = 60.
        x = tempLocation[0] + (properties.offsetX * density).toInt()
        y = tempLocation[1] + (properties.offsetY * density).toInt()
        val frame = Rect()
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(frame)
        statusBarHeight = frame.top
        // The states switch to RESIZED before the layout change runs on the UI thread.
        sdkManager.status = AdState.LoadStatus.RESIZED
        adView?.state = AdState.LoadStatus.RESIZED
        activity?.runOnUiThread {
            applyResize()
        }
    }

    private fun applyResize() {
        if (!resized) {
            rootView = (sdkManager.context as Activity?)?.window?.decorView as ViewGroup

            resizeContainer = RelativeLayout(sdkManager.context)
            val resizeLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            if (isStatusBarShown) {
                // The overlay starts below the status bar, so y is reduced by the same height
                // further down.
                resizeLayoutParams.setMargins(0, statusBarHeight, 0, 0)
            }

            resizeContainer!!.layoutParams = resizeLayoutParams
            rootView!!.addView(resizeContainer)

            // The container must leave its parent before it is added to the overlay, because a view that still
            // has a parent throws IllegalStateException. Its size is kept for the close.
            originalWidth = adViewContainer!!.layoutParams.width
            originalHeight = adViewContainer.layoutParams.height
            containerWrapper!!.removeView(adViewContainer)
        }

        adViewContainer!!.x = x.toFloat()
        // Screen y becomes overlay-relative. An ad at 300 px on screen with a 63 px status bar is
        // placed at 237. When frame.top is 0, both the margin and this shift are 0.
        adViewContainer.y = (y - statusBarHeight).toFloat()

        AdViewUtils.setViewSize(adViewContainer, resizeWidth, resizeHeight)

        if (!resized) {
            // The overlay gets the container, and the container gets its close button, only on the
            // first apply.
            resizeContainer!!.addView(adViewContainer)
            adViewContainer.addView(createCloseButton())
        }

        resized = true
    }

    private fun onCloseClicked() {
        closeResize()
    }

    fun closeResize() {
        val adView: VisxAdView? = this.adView
        val adViewContainer: ViewGroup? = this.adViewContainer
        val resizeContainer: ViewGroup? = this.resizeContainer
        val containerWrapper: ViewGroup? = this.containerWrapper

        // If any of these is missing, nothing is restored and resized stays true.
        if (sdkManager.animationState == null ||
            adViewContainer == null ||
            resizeContainer == null ||
            adView == null ||
            containerWrapper == null
        ) {
            return
        }

        (sdkManager.context as Activity?)?.runOnUiThread {
            restoreAdView()
        }
    }

    private fun restoreAdView() {
        val adView: VisxAdView? = this.adView
        val adViewContainer: VisxAdViewContainer? = this.adViewContainer
        val resizeContainer: RelativeLayout? = this.resizeContainer
        val containerWrapper: VisxContainerWrapperView? = this.containerWrapper

        val animationState = sdkManager.animationState
        animationState?.isExpanded = false
        animationState?.let {
            val orientation = it.originalOrientation
            // Any orientation other than -999 is requested again on the controller's activity.
            if (orientation != -999) {
                val currentActivity = it.controller.context as Activity?
                currentActivity?.requestedOrientation = orientation
            }
        }

        AdBanner.onExpandStateChanged(false, sdkManager)

        // The container leaves the overlay before the overlay leaves the decor view, so both are
        // free of parents.
        resizeContainer?.removeView(adViewContainer)
        rootView?.removeView(resizeContainer)

        AdViewUtils.setViewSize(adViewContainer, originalWidth, originalHeight)
        // This also drops the close button added in applyResize. The container gets its size from
        // before the resize, is emptied and moved back to 0,0 before the adView returns and the container rejoins the wrapper.
        adViewContainer?.removeAllViews()
        adViewContainer?.y = 0f
        adViewContainer?.x = 0f
        adViewContainer?.addView(adView)
        // The container rejoins the wrapper through addContainer rather than addView.
        adViewContainer?.let { containerWrapper?.addContainer(it) }

        adView?.state = AdState.LoadStatus.DEFAULT
        sdkManager.status = AdState.LoadStatus.DEFAULT

        resized = false
    }

    companion object {

        private const val TAG = "ResizeHandler"
    }
}
