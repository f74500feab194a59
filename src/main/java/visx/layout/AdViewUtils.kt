/*
 * Sizes and shows the ad view and its container through layout params, with setViewSize as the
 * shared step. updateLayoutParams computes the target size and then posts applyLayoutParams to the
 * UI thread through the controller. refreshVisibility posts resizeToRootView the same way.
 */
package visx.layout

import ad.controller.AdController
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import mraid.model.AdState

internal object AdViewUtils {

    /**
     * Acts only when both the view and the container exist, and resets the container to wrap the
     * ad view's new size.
     */
    fun applyLayoutParams(adController: AdController, params: ViewGroup.LayoutParams?) {
        val adView = adController.adView
        val adContainer = adController.adContainer

        if (adView != null && adContainer != null) {
            // An ad view that has no layout params yet is left without; setting null would throw.
            params?.let { adView.layoutParams = it }
            setViewSize(adContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The context must be a non-null Activity, since getRootViewRect casts it.
     */
    fun resizeToRootView(adController: AdController) {
        val adContainer = adController.adContainer ?: return

        setViewSize(adContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        ScreenUtil.getRootViewRect(adController.context!!).let { r ->
            setViewSize(adController.adView, r.width(), r.height())
        }
    }

    /**
     * Creates params only for the known SDK view types; any other view without params is left
     * unchanged. Reassigning the params is what makes the view lay out again.
     */
    fun setViewSize(view: View?, widthPx: Int, heightPx: Int) {
        if (view != null) {
            var layoutParams = view.layoutParams

            if (layoutParams == null && view is VisxAdView) {
                layoutParams = RelativeLayout.LayoutParams(widthPx, heightPx)

            } else if (layoutParams == null && (view is VisxAdViewContainer || view is VisxContainerWrapperView)) {
                layoutParams = LinearLayout.LayoutParams(widthPx, heightPx)

            } else if (layoutParams != null) {
                layoutParams.width = widthPx
                layoutParams.height = heightPx
            }

            if (layoutParams != null) {
                view.layoutParams = layoutParams
            }
        }
    }

    /*
     * For a 1px-sized or expanded ad, resizes the ad view to the root view;
     * without an ad view the container is hidden instead.
     */
    fun refreshVisibility(adController: AdController) {
        // Sizes are compared in dp, so a width or height of exactly 1 takes this branch.
        if (adController.adWidthDp == 1 || adController.adHeightDp == 1
            || adController.status == AdState.LoadStatus.EXPANDED
        ) {

            if (adController.adView != null) {
                adController.runOnUiThread(java.lang.Runnable { resizeToRootView(adController) })
            } else {
                adController.adContainer?.visibility = View.GONE
            }
        }
    }

    /*
     * Fills the root view for interstitials, otherwise scales the ad down to fit the available ad size.
     */
    fun updateLayoutParams(adController: AdController) {
        var params = adController.adView?.layoutParams

        // If the ad view has no params, nothing is sized here, but the apply step below still
        // runs.
        if (adController.interstitial) {
            ScreenUtil.getRootViewRect(adController.context!!).run {
                params?.apply {
                    height = this@run.height()
                    width = this@run.width()
                }
            }
        } else {
            val context: Context = adController.context!!
            val adSizeWidth: Int = ScreenUtil.dpToPx(adController.adWidthDp!!, context)
            val adSizeHeight: Int = ScreenUtil.dpToPx(adController.adHeightDp!!, context)
            var ratio = 1.0
            var width = adController.adSize.width
            var height = adController.adSize.height
            var heightAbsolute = adSizeHeight

            // Width is capped first: a 600x500 px creative with 400x600 available gives a ratio of
            // about 0.667 and a height of 333, ending at 400x333.
            if (adSizeWidth > width) {
                ratio = width.toDouble() / adSizeWidth
                heightAbsolute = (adSizeHeight * ratio).toInt()
            } else {
                width = adSizeWidth
            }
            // Height wins only when it needs a smaller scale: with 700x300 available, the width
            // stays 600, then heightRatio 0.6 gives 360x300.
            val heightRatio = height.toDouble() / adSizeHeight
            if (adSizeHeight > height && heightRatio < ratio) {
                width = (adSizeWidth * heightRatio).toInt()
            } else {
                height = heightAbsolute
            }
            params?.apply {
                this@apply.width = width
                this@apply.height = height
            }
        }
        // Runs even when params is null, which then only resets the container.
        adController.runOnUiThread(java.lang.Runnable { applyLayoutParams(adController, params) })
    }
}
