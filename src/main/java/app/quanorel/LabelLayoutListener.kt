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
            // e holds the advertising label height, f the brand markup height
            containerWrapperView.e = webView.height
            // Example: an ad height of 250, f at 40 and a new e of 20 report a height of 310.
            containerWrapperView.b.actionTracker.onAdSizeChanged(containerWrapperView.b.displayController.adWidth(), containerWrapperView.b.displayController.adHeight() + containerWrapperView.f + containerWrapperView.e)
            webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
