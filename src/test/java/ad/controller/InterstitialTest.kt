/*
 * Tests the interstitial path. Showing starts the interstitial screen, which holds the container
 * with the ad view as its first child. Back goes to the creative, and the close region finishes
 * the screen and reports closing. If the app's activity is finishing, showing fails with fatal
 * code 503.
 */
package ad.controller

import android.os.Looper
import bb.AdSpec
import com.zendelia.visx.sdk.adview.modal.VisxInterstitialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterstitialTest : RichMediaTestBase() {

    @Test
    fun interstitialIsShownInItsScreenAndClosed() {
        val controller = loadCreative(spec = AdSpec.INTERSTITIAL)
        controller.showInterstitial()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VisxInterstitialActivity::class.java.name, intent.component!!.className)
        // Robolectric only records the started intent, so the screen is built from it here.
        val screen = Robolectric.buildActivity(VisxInterstitialActivity::class.java, intent).setup().get()
        val container = controller.adContainer!!
        assertSame(screen, (container.parent as android.view.View).context)
        assertSame(controller.adView, container.getChildAt(0))

        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(controller.adView).lastEvaluatedJavascript.contains("visxOnBackPressed"))

        // Clicking the close region closes the ad, which also releases the ad view.
        controller.closeEventRegion!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        assertTrue(tracker.calls.containsAll(listOf("onInterstitialWillBeClosed", "onInterstitialClosed", "onAdClosed")))
        assertNull(controller.adView)
    }

    @Test
    fun finishingAppScreenReports503() {
        val controller = loadCreative(spec = AdSpec.INTERSTITIAL)
        activity.finish()
        controller.showInterstitial()
        assertEquals(503 to true, tracker.failures.last())
    }
}
