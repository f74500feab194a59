/*
 * Background thread that polls an ad view about every 100 ms, passing it to a ViewabilityTracker
 * while it is visible and calling setViewable only when its on-screen state changes. The view and
 * the controller are held weakly, so the loop ends by itself once the view is collected.
 * interrupt() sets a volatile stop flag, and any RuntimeException during a poll is logged and ends
 * the loop.
 */
package app.viewability

import android.graphics.Rect
import android.util.Log
import android.view.View
import ad.controller.AdController
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import ad.tracking.ViewabilityTracker
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import java.lang.ref.WeakReference

/**
 * viewable is the last known state, so the first poll calls setViewable only if the real state
 * differs from it.
 */
internal class ViewabilityWatcher(view: VisxAdView, private var viewable: Boolean, visxAdSDKManager: WeakReference<AdController>) : Thread() {
    @Volatile
    private var stopped = false
    private val viewRef: WeakReference<VisxAdView> = WeakReference(view)
    private val sdkManagerRef: WeakReference<AdController> = visxAdSDKManager
    val viewabilityTracker: ViewabilityTracker = ViewabilityTracker()
    override fun run() {
        val rect = Rect()
        while (!isInterrupted && !stopped && viewRef.get() != null) {
            try {
                if (viewRef.get()?.visibility == View.VISIBLE) viewabilityTracker.track(viewRef.get()!!)
                // getGlobalVisibleRect returns false when no part of the view is on screen. If the
                // view was collected since the loop check, the result is null, and the !! below
                // throws, which ends the loop through the catch.
                val nowViewable = viewRef.get()?.getGlobalVisibleRect(rect)
                if (viewable != nowViewable) {
                    viewable = nowViewable!!
                    viewRef.get()?.setViewable(viewable)
                }
            } catch (t: RuntimeException) {
                // Any runtime failure stops watching; it is logged only while the controller lives.
                sdkManagerRef.get()?.let { Logger2.log(LogCategory.CONSOLE_REMOTE_ERROR, TAG, "ViewableStateViolation : " + Log.getStackTraceString(t), LogLevel.WARNING, "run", it) }
                break
            }
            try {
                sleep(100)
            } catch (e: InterruptedException) {
                // The interrupted flag is cleared here, but interrupt() has set stopped, which ends
                // the loop.
                sdkManagerRef.get()?.let { Logger2.log(LogCategory.CONSOLE, TAG, "ViewableStateViolation : " + Log.getStackTraceString(e), LogLevel.DEBUG, "run", it) }
            }
        }
    }

    @Synchronized
    override fun start() {
        // Clears the flag before starting, so an earlier interrupt() call does not end the loop at
        // once.
        stopped = false
        super.start()
    }

    override fun interrupt() {
        stopped = true
        super.interrupt()
    }

    companion object {
        @JvmField
        val TAG: String = ViewabilityWatcher::class.java.simpleName
    }

}
