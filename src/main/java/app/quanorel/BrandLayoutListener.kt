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
            // f holds the brand markup height, e the advertising label height
            containerWrapperView.f = webView.height
            // Example: an ad height of 250, e at 20 and a new f of 40 report a height of 310.
            containerWrapperView.b.actionTracker.onAdSizeChanged(containerWrapperView.b.displayController.adWidth(), containerWrapperView.b.displayController.adHeight() + containerWrapperView.f + containerWrapperView.e)
            webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
