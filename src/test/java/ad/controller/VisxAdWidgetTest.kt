/*
 * Drives the VisxAd widget end to end. Attaching it with an ad id and size starts a request to the
 * local server. The widget adds the manager's wrapper view once the page has finished, and
 * removing the widget from its parent empties that wrapper.
 */
package ad.controller

import android.os.Looper
import android.widget.FrameLayout
import com.zendelia.visx.sdk.adview.VisxAd
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class VisxAdWidgetTest : RichMediaTestBase() {

    @Test
    fun widgetLoadsItsAdShowsItWhenLoadedAndCleansUpOnDetach() {
        server.answer(200, "text/html", "<html><head></head><body>Ad</body></html>")
        val widget = VisxAd(activity).apply { adId = "906571"; adSize = "320x50" }
        val root = FrameLayout(activity)
        activity.setContentView(root)
        root.addView(widget)
        waitFor { server.requests.isNotEmpty() }
        // The widget's adId travels as the auid parameter of the first request.
        assertEquals("906571", server.parameters(0)["auid"])

        // The widget shows the manager's view once loading has finished; the page is finished
        // here as a WebView would.
        val manager = ReflectionHelpers.getField<AdController>(widget, "adManager")
        // Waits until the manager holds the served HTML before the page load is finished by hand.
        waitFor { manager.htmlContent != null }
        val adView = manager.adView!!
        shadowOf(adView).webViewClient.onPageFinished(adView, "https://mobile-sdk-android.adkit.example")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(widget.getChildAt(0) is VisxContainerWrapperView)

        root.removeView(widget)
        shadowOf(Looper.getMainLooper()).idle()
        // Detaching keeps the wrapper as the widget's child but removes the ad from it.
        assertEquals(0, (widget.getChildAt(0) as VisxContainerWrapperView).childCount)
    }
}
