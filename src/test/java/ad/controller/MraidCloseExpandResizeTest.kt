/*
 * Drives the MRAID close, expand and resize commands of a loaded creative's display bridge, and
 * checks the controller's status, view tree and script replies. The commands post their work, so
 * each call is followed by idling the main looper before asserting. Expand moves the ad container
 * out of its wrapper view into the expand activity, and resize moves it into an overlay. Closing
 * moves it back and returns the status to DEFAULT. A close in DEFAULT state instead unloads the
 * ad, and a close in HIDDEN state is refused with an error event.
 */
package ad.controller

import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.Button
import bb.AdSpec
import bb.AdType
import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity
import mraid.model.AdState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MraidCloseExpandResizeTest : RichMediaTestBase() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun closeTearsDownADefaultAdAndIsRefusedWhenHidden() {
        val controller = loadCreative()
        val bridge = controller.displayController
        val web = shadowOf(controller.adView)
        // In HIDDEN state, close replies to the creative with an error instead of acting.
        controller.status = AdState.LoadStatus.HIDDEN
        bridge.close()
        idle()
        assertTrue(web.lastEvaluatedJavascript.contains("'error', \"Ad already closed\""))

        controller.status = AdState.LoadStatus.DEFAULT
        bridge.close()
        idle()
        assertNull(controller.adView)
        assertEquals(View.GONE, controller.wrapperView!!.visibility)
        assertTrue(controller.unloaded)
        assertTrue(tracker.calls.contains("onAdClosed"))
    }

    @Test
    fun expandOpensTheExpandScreenAndCloseGivesTheContainerBack() {
        // With fixedSize the expand goes through, while the default creative is refused, as the
        // universal-ad test shows.
        val controller = loadCreative(fixedSize = true)
        val wrapper = controller.wrapperView!!
        val container = controller.adContainer!!
        controller.displayController.expand()
        idle()
        assertEquals(AdState.LoadStatus.EXPANDED, controller.status)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VisxExpandAdModalActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(VisxExpandAdModalActivity::class.java, intent).setup().get()
        // While expanded, the container is hosted by the expand screen, not by the wrapper.
        assertNotSame(wrapper, container.parent)

        controller.displayController.close()
        idle()
        assertTrue(screen.isFinishing)
        assertSame(wrapper, container.parent)
        assertEquals(AdState.LoadStatus.DEFAULT, controller.status)
    }

    @Test
    fun expandIsRefusedForAUniversalAd() {
        val controller = loadCreative()
        controller.displayController.expand()
        idle()
        assertTrue(shadowOf(controller.adView).lastEvaluatedJavascript.contains("Expand is not supported for Universal Creative"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun resizeMovesTheContainerIntoAnOverlayAndItsCloseButtonRestoresIt() {
        val controller = loadCreative(spec = AdSpec(Size(300, 250), AdType.INLINE), fixedSize = true)
        val bridge = controller.displayController
        val container = controller.adContainer!!
        val wrapper = controller.wrapperView!!
        // With no resize properties set, resize changes nothing: the status and the container's
        // parent stay as they were.
        bridge.resize()
        idle()
        assertEquals(AdState.LoadStatus.DEFAULT, controller.status)
        assertSame(wrapper, container.parent)
        // The slot size before resizing, to compare after the restore.
        val slot = container.width to container.height

        val location = IntArray(2).also { controller.adView!!.getLocationOnScreen(it) }
        // 200 by 80 dp with offsets 10 and 20 dp, all scaled by density: at density 2 the width is
        // 400 px and x is the ad's screen x plus 20 px.
        bridge.setResizeProperties("200", "80", "top-right", "10", "20", "false")
        bridge.resize()
        idle()
        assertEquals(AdState.LoadStatus.RESIZED, controller.status)
        assertNotSame(wrapper, container.parent)
        val density = controller.density
        assertEquals((200 * density).toInt(), container.layoutParams.width)
        assertEquals((80 * density).toInt(), container.layoutParams.height)
        assertEquals(location[0] + 10 * density, container.x)

        (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<Button>().single().performClick()
        idle()
        assertSame(wrapper, container.parent)
        assertEquals(AdState.LoadStatus.DEFAULT, controller.status)
        assertEquals(slot, container.width to container.height)
        // For the 300 by 250 spec, the restored slot is 250 dp tall, in pixels.
        assertEquals((250 * density).toInt(), slot.second)
        assertEquals(View.VISIBLE, controller.adView!!.visibility)
    }

    @Test
    fun placementEffectSizesTheAdByItsHeightNotItsViewport() {
        val controller = loadCreative()
        controller.displayController.getMaxSize()
        // From the values 320, 50, 320, 480, the ad height is taken from the second one, 50, not
        // from the last one, 480.
        controller.displayController.visxSetPlacementEffect("understitial-mini", "320", "50", "320", "480")
        assertEquals(50, controller.adHeightDp)
        controller.cleanup()
    }
}
