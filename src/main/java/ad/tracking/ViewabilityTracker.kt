package ad.tracking

import android.graphics.Rect
import com.zendelia.visx.sdk.adview.webview.VisxAdView

/** Measures the visible share of an ad view and sends its changes to the creative. */
class ViewabilityTracker {
    /** Last exposure in percent; -1.0 forces the next measure to be reported. */
    var viewability: Double = -1.0

    fun track(view: VisxAdView) {
        val area = view.width.toDouble() * view.height
        val rect = Rect()
        // Zero area or no visible rect gives 0; a rect covering the view gives 100; otherwise the
        // share, e.g. 160x50 visible of 320x50 is 50.
        val exposure = if (area > 0 && view.getGlobalVisibleRect(rect)) {
            if (rect.width() >= view.width && rect.height() >= view.height) 100.0
            else rect.width().toDouble() * rect.height() * 100.0 / area
        } else 0.0
        // Only changes reach the creative.
        if (exposure != viewability) {
            viewability = exposure
            view.exposureChange = exposure
            view.setExposure(exposure)
        }
    }
}
