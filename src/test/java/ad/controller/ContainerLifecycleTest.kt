/*
 * One test drives a loaded ad's container through an orientation change, a first size, a hide and
 * a destroy. It checks the JavaScript the creative receives, what the controller holds, and what
 * the tracker records.
 */
package ad.controller

import android.content.res.Configuration
import android.os.Looper
import android.util.Size
import app.quanorel.ContainerCallback
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import mraid.model.AdState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContainerLifecycleTest : RichMediaTestBase() {

    @Test
    fun containerEventsReachTheCreativeAndTheController() {
        val controller = loadCreative()
        val container = controller.adContainer!!
        val web = shadowOf(controller.adView)

        container.dispatchConfigurationChanged(Configuration().apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // The ad view posts each script, so the looper must idle before the last one is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.lastEvaluatedJavascript.startsWith("mraid.setCurrentAppOrientation('landscape'"))

        // The controller's own container had its first size when the screen laid it out; a
        // second container with the same callback shows the first-size path.
        val second = VisxAdViewContainer(activity).apply { setCallback(ContainerCallback(controller)) }
        second.layout(0, 0, 300, 60)
        assertEquals(Size(300, 60), controller.adSize)

        // Forcing EXPANDED makes onHidden observable: it resets the state to DEFAULT, tells the
        // creative, and reports that the app resumed.
        controller.status = AdState.LoadStatus.EXPANDED
        container.onHidden()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AdState.LoadStatus.DEFAULT, controller.status)
        assertTrue(web.lastEvaluatedJavascript.contains("mraid._setState(\"default\")"))
        assertTrue(tracker.calls.contains("onAdResumeApplication"))

        // After destroy, the controller holds neither the ad view nor the wrapper view.
        container.onDestroyed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.adView)
        assertNull(controller.wrapperView)
    }
}
