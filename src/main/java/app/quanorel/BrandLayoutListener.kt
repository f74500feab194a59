package app.quanorel

import android.view.ViewTreeObserver
import android.webkit.WebView
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView

class BrandLayoutListener(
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
            // brandMarkupHeight and advertisingLabelHeight are the two heights added to the ad height
            containerWrapperView.brandMarkupHeight = webView.height
            // Example: an ad height of 250, a label of 20 and a new brand markup of 40 report a height of 310.
            containerWrapperView.visxAdSDKManager.actionTracker.onAdSizeChanged(containerWrapperView.visxAdSDKManager.displayController.viewportWidth, containerWrapperView.visxAdSDKManager.displayController.viewportHeight + containerWrapperView.brandMarkupHeight + containerWrapperView.advertisingLabelHeight)
            webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
