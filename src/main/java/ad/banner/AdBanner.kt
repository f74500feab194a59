/*
 * setup and onExpandStateChanged only decide visibility and pass it to setCloseEnabled, while
 * setCorner rebuilds the region's layout params. Both setters make their view changes inside
 * c.runOnUiThread. When c.closeEventRegion is null, setCorner returns early and setCloseEnabled
 * skips the assignment, so calls made before the region exists have no effect.
 */
package ad.banner

import ad.controller.AdController
import android.view.View
import android.widget.RelativeLayout
import mraid.model.AdCorner

/** Places and shows the MRAID close region of a controller inside its ad container. */
object AdBanner {

    /** Its one caller places the region with [setCorner] right after. */
    fun setup(interstitial: Boolean, c: AdController) = setCloseEnabled(interstitial, c)

    /**
     * Fresh params are built on each call, so rules from an earlier corner never pile up.
     */
    fun setCorner(corner: AdCorner, c: AdController) {
        c.runOnUiThread {
            val region = c.closeEventRegion ?: return@runOnUiThread
            // 50 is scaled by c.density and truncated, so a density of 2.75 gives a square of 137
            // px.
            val size = (50 * c.density).toInt()
            val params = RelativeLayout.LayoutParams(size, size)
            when (corner) {
                AdCorner.TOP_LEFT -> { params.addRule(RelativeLayout.ALIGN_PARENT_TOP); params.addRule(RelativeLayout.ALIGN_PARENT_LEFT) }
                AdCorner.TOP_RIGHT -> { params.addRule(RelativeLayout.ALIGN_PARENT_TOP); params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) }
                AdCorner.TOP_CENTER -> { params.addRule(RelativeLayout.ALIGN_PARENT_TOP); params.addRule(RelativeLayout.CENTER_HORIZONTAL) }
                AdCorner.BOTTOM_LEFT -> { params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); params.addRule(RelativeLayout.ALIGN_PARENT_LEFT) }
                AdCorner.BOTTOM_RIGHT -> { params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) }
                AdCorner.BOTTOM_CENTER -> { params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); params.addRule(RelativeLayout.CENTER_HORIZONTAL) }
                AdCorner.CENTER -> params.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            region.layoutParams = params
            // Moves the region to the end of its parent's child order, so it draws over its
            // siblings.
            region.bringToFront()
        }
    }

    fun setCloseEnabled(enabled: Boolean, c: AdController) {
        c.runOnUiThread {
            // GONE, unlike INVISIBLE, also frees the region's space in the layout.
            c.closeEventRegion?.visibility = if (enabled) View.VISIBLE else View.GONE
        }
    }

    /**
     * An interstitial keeps the region visible whatever the expand state, while an inline ad shows
     * it only while expanded.
     */
    fun onExpandStateChanged(expanded: Boolean, c: AdController) = setCloseEnabled(expanded || c.interstitial, c)
}
