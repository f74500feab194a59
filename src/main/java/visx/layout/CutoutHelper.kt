package visx.layout

import android.graphics.Rect
import android.view.DisplayCutout

object CutoutHelper {
    /** The notch area at the top of the screen; its height is the notch height. */
    fun getSafeInsetRect(cutout: DisplayCutout): Rect? {
        // Only a rect flush with the screen top counts as the notch.
        val top = cutout.boundingRects.firstOrNull { it.top == 0 }
        if (top != null) return top
        // No such rect: a zero-width rect carries only the inset height.
        if (cutout.safeInsetTop > 0) return Rect(0, 0, 0, cutout.safeInsetTop)
        return null
    }
}
