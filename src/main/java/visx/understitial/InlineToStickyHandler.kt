package visx.understitial

import ad.controller.AdController
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.mraid.close.CloseEventRegion
import mraid.handler.UnloadHandler
import visx.layout.AdViewUtils
import visx.layout.ScreenUtil
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

class InlineToStickyHandler(
    visxAdSDKManager: AdController?,
    viewPortHeight: Int,
    viewPortWidth: Int,
    webViewHeight: Int,
    webViewWidth: Int,
    isAdPreviouslyDisplayed: Boolean
) {
    private var sdkManager: AdController? = null
    private val adViewContainer: VisxAdViewContainer?
    private val wrapperView: VisxContainerWrapperView?
    private val adView: VisxAdView?
    private var hidden = false
    private var stickyLayout: RelativeLayout? = null
    private var decorView: ViewGroup? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var closeButton: Button? = null
    private var viewPortHeightPx = 0
    private var viewPortWidthPx = 0
    private var webViewHeightPx = 0
    private var webViewWidthPx = 0
    private val wasPreviouslyDisplayed: Boolean

    init {
        sdkManager = visxAdSDKManager
        wasPreviouslyDisplayed = isAdPreviouslyDisplayed
        // The controller must be non-null even though the parameter is nullable. The !! throws
        // otherwise.
        adView = visxAdSDKManager!!.adView
        adViewContainer = visxAdSDKManager.adContainer
        wrapperView = visxAdSDKManager.wrapperView
        // Sizes arrive in dp and are kept in px for layout.
        viewPortHeightPx = ScreenUtil.dpToPx(viewPortHeight, visxAdSDKManager.context!!)
        viewPortWidthPx = ScreenUtil.dpToPx(viewPortWidth, visxAdSDKManager.context!!)
        webViewHeightPx = ScreenUtil.dpToPx(webViewHeight, visxAdSDKManager.context!!)
        webViewWidthPx = ScreenUtil.dpToPx(webViewWidth, visxAdSDKManager.context!!)
    }

    /**
     * Reverts the sticky effect by restoring the VisxAdViewContainer to its wrapper view
     */
    private fun restoreAdView() {
        // Raise "invisible" flag.
        hidden = true

        // Undo mirroring and restore the container to its wrapper view, without the close button
        // and the sticky position, and stop repositioning it on layout passes.
        stickyLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        adViewContainer?.removeView(closeButton)
        adViewContainer?.translationX = 0f
        adViewContainer?.translationY = 0f
        stickyLayout?.removeView(adViewContainer)
        stickyLayout?.visibility = View.GONE
        stickyLayout?.invalidate()
        // The sticky layout stays in the decor view, only hidden and emptied. clearStickyEffect
        // checks wrapperView before posting this.
        wrapperView!!.addView(adViewContainer)
        wrapperView.invalidate()
    }

    /**
     * Becomes executed when the "CLOSE" button is clicked. Removes all
     * VisxWebView related views from the relevant view hierarchy.
     *
     * @param v the view triggering the click event.
     */
    private fun onCloseClicked(v: View) {
        // This must run before sdkManager is nulled, because clearStickyEffect needs it to reach
        // the Activity.
        clearStickyEffect()
        if (sdkManager != null) {
            sdkManager!!.cancelRefresh()
            sdkManager!!.adHeightDp = 0;
            sdkManager!!.adWidthDp = 0;
            sdkManager!!.actionTracker.onAdSizeChanged(0,0);
            UnloadHandler.closeAd(sdkManager!!)
        }
        // Later logFailure calls log nothing.
        sdkManager = null;
    }

    /**
     * Copies over view dimensions and content and adds the view.
     */
    private fun setupAdContainer() {
        // Requires an Activity context. A missing window makes the non-null ViewGroup cast throw.
        decorView = (sdkManager?.context as Activity?)?.window?.decorView as ViewGroup

        //Creation of RelativeLayout wrapping our VisxAdViewContainer
        stickyLayout = RelativeLayout(sdkManager?.context)

        //Height should correspond to device of screen height for proper clipping of VisxWebView

        var currentAnchorHeight: Int

        if(sdkManager?.anchorView != null) {

            currentAnchorHeight = sdkManager?.anchorView?.height ?: 0

        }else{

            //AnchorView is null - trying to get Rect of view

            val decorHeight = decorView?.height ?: 0
            val availableSizeHeight = ScreenUtil.getAvailableSize(sdkManager?.context!!).height

            // getAvailableSize gives the system-bar gap: for example, a 2400 px decor and a 200 px
            // gap give a 2200 px layout.
            currentAnchorHeight = decorHeight - availableSizeHeight

        }

        stickyLayout!!.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            currentAnchorHeight
        )
        decorView?.addView(stickyLayout)

        // Set the y coordinate of the relative layout

        stickyLayout?.let { layout ->

            val points = IntArray(2)

            if(sdkManager?.anchorView != null) {

                sdkManager?.anchorView?.getLocationInWindow(points)

            } else {

                decorView?.getLocationInWindow(points)

            }

            // points[1] is the window y, so the layout's top lines up with the anchor or decor
            // view.
            val yPos = points[1].toFloat()
            layout.y = yPos
        }


        // Repositioning on every layout pass means positionAd reads a current measuredHeight.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener { positionAd() }
        stickyLayout?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

        //Moving the VisxAdViewContainer into the sticky layout and sizing it
        if (wrapperView == null || adViewContainer == null || stickyLayout == null || adView == null) {
            logFailure(
                "VisxAdViewContainer, AnchorViewMirror, VisxContainerWrapperView and/or VisxAdView null", "setupVisxAdViewContainer"
            )
        } else {
            // A view that still has a parent cannot be added elsewhere, so any other parent is
            // cleared as well.
            wrapperView.removeView(adViewContainer)
            val parent = adViewContainer.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(adViewContainer)
            }
            stickyLayout?.addView(adViewContainer)
            closeButton = createCloseButton()
            adViewContainer.addView(closeButton)
            AdViewUtils.setViewSize(adViewContainer, viewPortWidthPx, viewPortHeightPx)
            AdViewUtils.setViewSize(adView, webViewWidthPx, webViewHeightPx)
        }
        if(sdkManager == null || sdkManager!!.anchorView == null){
            logFailure( "VisxAdSDMManager and/or AnchorView null", "updateCurrentScrollHeight")
        }else{
            // Scroll the anchor by one pixel to trigger a view update
            sdkManager!!.anchorView!!.scrollTo(0, sdkManager!!.anchorView!!.scrollY + 1)
        }
    }

    /**
     * Sets the Y position of the VisxAdContainer such that it stays
     * on the bottom of the viewport.
     */
    fun positionAd() {
        if(stickyLayout == null || adViewContainer == null) {
            logFailure("AnchorViewMirror and/or VisxAdViewContainer null", "positionStickyAd")
            return
        }

        if(sdkManager != null) {
            Logger2.log(LogCategory.REMOTE_LOGGING, "StickyHandler", "StickyEffectSucces", LogLevel.DEBUG, "positionStickyAd", sdkManager!!);
        }
        if (!hidden) {
            //Move to bottom of mirror layout
            val layoutHeight = stickyLayout!!.measuredHeight
            // For example, a 2000 px layout and 500 px viewport give y 1500, the layout's bottom
            // edge. Other non-RecyclerView anchors also subtract the available screen height.
            if(wasPreviouslyDisplayed){
                //Only ViewPort is showed on the screen
                adViewContainer.y = (layoutHeight - viewPortHeightPx).toFloat()
            }else{
                if(sdkManager?.anchorView !is RecyclerView){
                    adViewContainer.y = (layoutHeight - viewPortHeightPx).toFloat() - ScreenUtil.getAvailableSize(sdkManager?.context!!).height
                }else{
                    adViewContainer.y = (layoutHeight - viewPortHeightPx).toFloat()
                }
            }
        } else {
            //Move to top of mirror layout so adViewContainer can not be seen at all
            adViewContainer.y = 0f
        }

        if(decorView == null || adViewContainer == null){
            logFailure("VisxAdSDMManager and/or VisxAdViewContainer null", "positionAdContainerCenterHorizontal")
        } else {
            //Place at horizontal center relative to the decor view
            val decorWidth = decorView!!.width
            val widthDiff = decorWidth - adViewContainer.width
            // For example, a 1080 px decor and 720 px container give x 180. Integer division drops
            // an odd pixel.
            adViewContainer.x = (widthDiff / 2).toFloat()
        }
    }

    /**
     * Removes sticky view and calls `restoreAdView()`.
     */
    fun clearStickyEffect() {
        // Restoring needs all four references. The Activity then runs it on the UI thread,
        // immediately if already there.
        if(sdkManager == null || stickyLayout == null || wrapperView == null || adViewContainer == null)
        {
            logFailure("VisxAdSDMManager, AnchorViewMirror, VisxContainerWrapperView and/or VisxAdViewContainer null", "clearStickyEffect")
        } else {
            (sdkManager!!.context as Activity?)?.runOnUiThread { restoreAdView() }
        }
    }

    /**
     * Logs nothing once sdkManager is cleared, as after a close.
     */
    fun logFailure(desc: String, methodName: String)
    {
        sdkManager?.let { Logger2.log(LogCategory.REMOTE_LOGGING, "StickyHandler", "StickyEffectFailed : $desc", LogLevel.NOTICE, methodName, it) }
    }

    fun createCloseButton(): Button {
        val button = CloseEventRegion.createButton(sdkManager!!, adView)
        // A click closes the ad through onCloseClicked, which clears the effect and zeroes the
        // reported size.
        button.setOnClickListener{v -> onCloseClicked(v)}
        return button
    }

    fun startStickyEffect() {
        // Nothing happens unless all views exist. Setup is posted to the UI thread because it
        // changes the view hierarchy.
        if(sdkManager == null || adView == null || wrapperView == null || adViewContainer == null) return;

        sdkManager!!.runOnUiThread { setupAdContainer() }
    }
}
