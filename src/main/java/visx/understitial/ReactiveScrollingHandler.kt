/*
 * Forwards the scroll position of a ScrollView or NestedScrollView anchor to the ad's script as
 * mraid.visxOnScroll calls. initScrollView measures the scrollable range once and sends a first
 * call. It then installs a listener that keeps that range. On each later scroll event,
 * onScrollChanged converts the anchor's scrollY to dp, computes the change since the previous
 * event and sends both. The scroll fields live on a singleton object, so every controller shares
 * them, and ScrollListener also adds to accumulatedScroll.
 */
package visx.understitial

import ad.controller.AdController
import androidx.core.widget.NestedScrollView
import android.view.ViewTreeObserver
import android.widget.ScrollView
import visx.layout.ScreenUtil
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

object ReactiveScrollingHandler {

    /**
     * Values are in dp. previousScroll changes only at the end of onScrollChanged, so the first
     * event reports the full offset as its delta.
     */
    var previousScroll = 0
    var currentScroll = 0
    var scrollDelta = 0
    var accumulatedScroll = 0

    private fun onScrollChanged(manager: AdController, scrollRangeFromTop: Int, viewHeight : Int) {

        currentScroll = ScreenUtil.pxToDp((manager.anchorView?.scrollY?:0), manager.context!!)
        // For example, scrollY moving from 400 px to 600 px at density 2 gives 200 then 300 dp, a
        // delta of 100. Scrolling back gives negative deltas.
        scrollDelta = currentScroll - previousScroll

        if (manager.adView != null) {

            // Second argument is child height minus the view height, in dp. For example, 3000 px
            // and 1000 px at density 2 give 1000.
            if (hasScrollView(manager)) {

                manager.adView?.injectJavascript(
                    "mraid.visxOnScroll(" + scrollRangeFromTop + ", "
                            + ScreenUtil.pxToDp((manager.anchorView as ScrollView).getChildAt(0).height - viewHeight, manager.context!!) + ", "
                            + ScreenUtil.pxToDp((manager.anchorView?.scrollY?:0), manager.context!!) + ", "
                            + scrollDelta + ");"
                );
                
            } else if (hasNestedScrollView(manager)) {

                manager.adView?.injectJavascript(
                    "mraid.visxOnScroll(" + scrollRangeFromTop + ", "
                            + ScreenUtil.pxToDp((manager.anchorView as NestedScrollView).getChildAt(0).height - viewHeight, manager.context!!) + ", "
                            + ScreenUtil.pxToDp((manager.anchorView?.scrollY?:0), manager.context!!) + ", "
                            + scrollDelta + ");"
                );
            }
        }

        // Stored after the script call, so the next event's delta is measured from this one.
        previousScroll = currentScroll

    }

    fun initScrollView(manager: AdController, viewHeight: Int) {

        if(manager.anchorView != null){

            var scrollHeight: Int

            // ScrollView is checked before NestedScrollView. An anchor of neither type, or one
            // without a first child, logs a failure and gets no listener.
            if (hasScrollView(manager)) {
                scrollHeight = (manager.anchorView as ScrollView).getChildAt(0).height
            } else if (hasNestedScrollView(manager)) {
                scrollHeight = (manager.anchorView as NestedScrollView).getChildAt(0).height
            } else {
                logScrollFailure("Scroll view height not obtained", "initScrollView", manager)
                return
            }

            // For example, a child height of 3000 px and viewHeight 1000 px give 2000 px, or
            // 1000 dp at density 2. Both start arguments receive this same value.
            val scrollRange = scrollHeight - viewHeight

            val scrollRangeFromTop = ScreenUtil.pxToDp(scrollRange, manager.context!!)
            val scrollRangeFromSide = ScreenUtil.pxToDp(scrollRange, manager.context!!)

            // scrollDelta is whatever the last scroll event left, or 0 before any event.
            manager.adView?.injectJavascript(
                "mraid.visxOnScroll(" + scrollRangeFromTop + ", "
                        + scrollRangeFromSide + ", "
                        + ScreenUtil.pxToDp((manager.anchorView?.scrollY?:0), manager.context!!) + ", "
                        + scrollDelta + ");"
            );

            // Captures the dp range and px view height. Each call replaces the listener of an
            // earlier one; destroy removes the last.
            manager.anchorView?.viewTreeObserver?.removeOnScrollChangedListener(manager.scrollEventListener)
            manager.scrollEventListener = ViewTreeObserver.OnScrollChangedListener { onScrollChanged(manager, scrollRangeFromTop, viewHeight) }
            manager.anchorView?.viewTreeObserver?.addOnScrollChangedListener(manager.scrollEventListener)

            Logger2.log(
                LogCategory.REMOTE_LOGGING, "ReactiveScrollingHandler", "VisxOnScrollEnableSuccess",
                LogLevel.INFO, "initScrollView", manager
            )
        } else {
            // Reached when the controller has no anchor view.
            logScrollFailure( "Scroll view child at 0 position is NULL", "initScrollView", manager)
        }

    }

    fun logScrollFailure(desc: String, methodName: String, manager: AdController)
    {
        Logger2.log(LogCategory.REMOTE_LOGGING, "ReactiveScrollingHandler",
            "VisxOnScrollEnableFailed : $desc", LogLevel.NOTICE, methodName, manager
        )
    }

    fun hasNestedScrollView(manager: AdController): Boolean {
        return (manager.anchorView is NestedScrollView
                && (manager.anchorView as NestedScrollView).getChildAt(0) != null)
    }


    /**
     * True only when the anchor is of this type and already has a child at index 0. The casts and
     * height reads in this object rely on that.
     */
    fun hasScrollView(manager: AdController): Boolean {
        return (manager.anchorView is ScrollView
                && (manager.anchorView as ScrollView).getChildAt(0) != null)
    }

}
