/*
 * Measures screen, window and view geometry in pixels and converts between dp and px using the
 * context's density. Several helpers cast the context to Activity and throw for any other context.
 * Version checks use the newer window APIs from Android Q or R onward and the deprecated display
 * calls below that.
 */
package visx.layout

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.Size
import android.view.Display
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import kotlin.math.roundToInt

object ScreenUtil {
    /**
     * Falls back to the whole root view when no view is given.
     */
    fun getViewRect(context: Context, view: View?): Rect {
        return view?.let { getRectOnScreen(it) } ?: getRootViewRect(context)
    }

    /**
     * The rect is in screen coordinates, so a 100x50 view at (20, 40) yields (20, 40, 120, 90).
     */
    fun getRectOnScreen(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rect = Rect()
        rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        return rect
    }

    fun getDisplay(activity: Activity): Display? {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            activity.display
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay
        }
    }

    /**
     * Measures the top-level view that holds the content view, not the content view alone.
     */
    fun getRootViewRect(context: Context): Rect {
        val rootView = (context as Activity).findViewById<View>(android.R.id.content)
        return getRectOnScreen(rootView!!.rootView)
    }

    /** The status-bar view of the activity's window; its height is the status-bar height. */
    fun statusBarView(context: Context): View =
        (context as? Activity)?.window?.decorView?.findViewById(android.R.id.statusBarBackground) ?: View(context)

    /**
     * For a null view, returns an empty rect.
     */
    fun getVisibleRect(view: View?): Rect {
        val rect = Rect()
        view?.getGlobalVisibleRect(rect)
        return rect
    }

    /**
     * Throws through the non-null assertion if the activity has no display.
     */
    fun getRealDisplayMetrics(activity: Activity): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        val display: Display = getDisplay(activity)!!
        display.getRealMetrics(displayMetrics)
        return displayMetrics
    }

    /**
     * From R on, this is the full window bounds height, with insets included; before R it comes
     * from the default display metrics.
     */
    fun getWindowHeight(activity: Activity): Int {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val windowMetrics: WindowMetrics = activity.windowManager.currentWindowMetrics
            windowMetrics.bounds.height()
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            (activity.windowManager.defaultDisplay.getMetrics(displayMetrics))
            displayMetrics.heightPixels
        }
    }

    /**
     * Returns the app width and the gap between the real and app display heights, minus any cutout
     * safe inset. For example, a real height of 2400 and an app height of 2200 with an 80 px inset
     * give 120. It returns 0x0 when the app area is not shorter than the real display.
     */
    fun getAvailableSize(context: Context): Size {
        @Suppress("DEPRECATION")
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val point = Point()
        display.getSize(point)
        val size = Size(point.x, point.y)
        @Suppress("DEPRECATION")
        val realDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val realPoint = Point()
        realDisplay.getRealSize(realPoint)
        val realSize = Size(realPoint.x, realPoint.y)
        val cutout = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            (context as Activity).window.decorView.rootWindowInsets.displayCutout
        } else null

        // The cutout height is 0 before Q or without a cutout, and a null helper result also
        // counts as 0.
        val cutoutHeight = if (cutout != null) CutoutHelper.getSafeInsetRect(cutout)?.height() else 0
        return if (size.height < realSize.height) {
            Size(size.width, realSize.height - size.height - (cutoutHeight ?: 0))
        } else {
            Size(0, 0)
        }
    }

    /**
     * From R on, the left and right system bar insets are subtracted, even while the bars are
     * hidden; before R the width comes from the default display metrics.
     */
    fun getWindowWidth(activity: Activity): Int {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val windowMetrics: WindowMetrics = activity.windowManager.currentWindowMetrics
            windowMetrics.bounds.width() - windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                .run { left + right }
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            (activity.windowManager.defaultDisplay.getMetrics(displayMetrics))
            displayMetrics.widthPixels
        }
    }

    fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    /**
     * Converts dp values to px values using the density of the given context
     *
     * @param dp value to convert
     */
    fun dpToPx(dp: Int, context: Context): Int {
        // Rounds to nearest, so 3 dp at density 2.625 is 7.875, giving 8 px.
        return (dp * getDensity(context)).roundToInt()
    }

    /**
     * Converts px values to dp values using the density of the given context
     *
     * @param px value to convert
     */
    fun pxToDp(px: Int, context: Context): Int {
        // Also rounds, so 8 px at density 2.625 is about 3.05, giving 3 dp.
        return Math.round(px / getDensity(context))
    }
}
