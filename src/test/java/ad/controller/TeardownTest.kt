/*
 * Checks that cleanup on a loaded ad releases everything it held: the content observer on the
 * system settings, the volume handler, its handlers and pending work, its views, the shared scroll
 * listeners, the viewability watcher thread and the display controller.
 */
package ad.controller

import android.os.Looper
import android.provider.Settings
import android.widget.ScrollView
import app.audio.VolumeHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import visx.understitial.UnderstitialHandler

@RunWith(RobolectricTestRunner::class)
class TeardownTest : RichMediaTestBase() {

    @Test
    fun cleanupReleasesWhatTheAdHolds() {
        val controller = loadCreative()
        val resolver = shadowOf(activity.applicationContext.contentResolver)
        assertEquals(1, resolver.getContentObservers(Settings.System.CONTENT_URI).size)
        val adView = controller.adView!!
        val watcher = adView.viewabilityWatcher!!
        // Seeds the shared listener map so the test can see cleanup empty it.
        UnderstitialHandler.scrollChangeListeners[1] = android.view.View.OnScrollChangeListener { _, _, _, _, _ -> }
        controller.anchorView = ScrollView(activity)

        controller.cleanup()
        shadowOf(Looper.getMainLooper()).idle()
        // The test expects cleanup to stop the watcher thread; join waits up to 2 s for it, so the
        // isAlive check below does not race the thread.
        watcher.join(2000)

        assertEquals(0, resolver.getContentObservers(Settings.System.CONTENT_URI).size)
        assertNull(VolumeHandler.handler)
        assertNull(controller.mediaVolumeHelper)
        assertNull(controller.asyncHandler)
        assertNull(controller.pendingRunnable)
        assertNull(controller.adView)
        assertNull(controller.wrapperView)
        assertNull(controller.anchorView)
        assertTrue(UnderstitialHandler.scrollChangeListeners.isEmpty())
        assertTrue(!watcher.isAlive)
        assertTrue(!controller.displayController.isActive)
    }
}
