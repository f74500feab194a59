package app.quanorel

import android.view.ViewTreeObserver
import android.webkit.WebView
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView

class LabelLayoutListener(
    val webView: WebView,
    val containerWrapperView: VisxContainerWrapperView
) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * A zero height means the view is not laid out yet, so the listener stays registered until a
     * real height arrives. It then reports once and removes itself.
     */
    override fun onGlobalLayout() {
        val newHeight = webView.height
        if (newHeight != 0) {
            // advertisingLabelHeight and brandMarkupHeight are the two heights added to the ad height
            containerWrapperView.advertisingLabelHeight = webView.height
            // Example: an ad height of 250, a brand markup of 40 and a new label of 20 report a height of 310.
            containerWrapperView.visxAdSDKManager.actionTracker.onAdSizeChanged(containerWrapperView.visxAdSDKManager.displayController.viewportWidth, containerWrapperView.visxAdSDKManager.displayController.viewportHeight + containerWrapperView.brandMarkupHeight + containerWrapperView.advertisingLabelHeight)
            webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
