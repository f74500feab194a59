/*
 * Tests the placement-effect and event commands a creative sends through the display bridge. These
 * cover placement dimensions, sticky, understitial and branded takeover effects, scroll, volume
 * and video events, label markup and viewability. Each test loads a creative through the base
 * class, often with a scroll anchor view, then checks the controller's view tree, the recording
 * tracker and the last script run in the ad WebView. Effects move the ad container between its
 * wrapper and overlays and register listeners in shared handler state. For that reason tests call
 * cleanup and check that those listener sets are empty again. Idling the main looper and
 * dispatching scroll changes by hand drive what frames would do.
 */
package ad.controller

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import visx.understitial.CompanionHandler
import visx.understitial.UnderstitialHandler

@RunWith(RobolectricTestRunner::class)
class PlacementAndEventsTest : RichMediaTestBase() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Gives an empty string when no script has run, so the string checks never meet null.
     */
    private fun lastScript(controller: AdController) = shadowOf(controller.adView).lastEvaluatedJavascript ?: ""

    @Test
    fun placementSizeAndStickyEffectReachTheLayoutAndTheTracker() {
        val controller = loadCreative()
        val bridge = controller.displayController
        // A size of 300 by 250 reaches the tracker and sets the ad view's height.
        bridge.visxSetPlacementDimension("300", "250", "300", "250")
        idle()
        assertTrue(tracker.calls.contains("onAdSizeChanged 300:250"))
        assertEquals(250, controller.adView!!.layoutParams.height)
        // Sending the same size again is refused with a script reply.
        bridge.visxSetPlacementDimension("300", "250", "300", "250")
        idle()
        assertTrue(lastScript(controller).contains("Size values same as previous"))

        bridge.getMaxSize()
        val wrapper = controller.wrapperView!!
        // Sticky moves the container out of the wrapper into an overlay and reports the effect to
        // the tracker.
        bridge.visxSetPlacementEffect("sticky", "320", "50", "320", "50")
        idle()
        assertTrue(tracker.calls.contains("onEffectChange sticky"))
        val container = controller.adContainer!!
        assertNotSame(wrapper, container.parent)

        // its close button takes the container out of the overlay and unloads the ad
        (0 until container.childCount).map { container.getChildAt(it) }.last { it is android.widget.Button }.performClick()
        idle()
        assertNull(container.parent)
        assertEquals(android.view.View.GONE, wrapper.visibility)
        assertTrue(tracker.calls.containsAll(listOf("onAdSizeChanged 0:0", "onAdClosed")))
        assertTrue(controller.unloaded)
        // clearing the effect of the closed ad again does nothing
        bridge.inlineToSticky!!.clearStickyEffect()
    }

    @Test
    fun clearingTheStickyEffectGivesTheContainerBackAsItWas() {
        val controller = loadCreative()
        val wrapper = controller.wrapperView!!
        val container = controller.adContainer!!
        // Counts Button children, which is how the sticky close button is detected.
        fun buttons() = (0 until container.childCount).count { container.getChildAt(it) is android.widget.Button }
        controller.displayController.getMaxSize()
        // Runs twice to show that sticky can be applied and cleared again without leaving an extra
        // close button.
        repeat(2) {
            controller.displayController.visxSetPlacementEffect("sticky", "300", "50", "300", "50")
            idle()
            assertEquals(1, buttons())
            controller.displayController.inlineToSticky!!.clearStickyEffect()
            idle()
            assertTrue(wrapper === container.parent)
            assertEquals(0, buttons())
        }
        // later layout passes leave it where the wrapper puts it
        activity.window.decorView.requestLayout()
        idle()
        assertEquals(0f, container.translationX)
        assertEquals(0f, container.translationY)
    }

    /** A creative in an understitial placement that follows [anchor]. */
    private fun understitialIn(anchor: ViewGroup) = loadCreative(scrollAnchor = anchor).also {
        it.displayController.getMaxSize()
        it.displayController.visxSetPlacementEffect("understitial", "320", "480", "320", "480")
        idle()
    }

    @Test
    fun understitialFollowsTheScrollAnchorOrATimerWithoutOne() {
        val anchor = ScrollView(activity)
        val controller = understitialIn(anchor)
        assertTrue(tracker.calls.contains("onEffectChange understitial"))
        // One scroll-change listener, kept in the handler's shared registry, follows the
        // ScrollView anchor.
        assertEquals(1, UnderstitialHandler.scrollChangeListeners.size)
        anchor.scrollTo(0, 300)
        // the ad stays put in the window while its container scrolls over it
        assertEquals(-700f, controller.adView!!.y)
        // Cleanup runs before the next load, because the listener registry is shared.
        controller.cleanup()
        idle()

        // Clears the first creative's calls before a second one is loaded without an anchor.
        tracker.calls.clear()
        val manual = loadCreative()
        manual.displayController.getMaxSize()
        manual.displayController.visxSetPlacementEffect("understitial-mini", "320", "50", "320", "50")
        idle()
        // With no scroll anchor, the manual understitial runs a timer instead.
        assertNotNull(manual.manualUnderstitial!!.timer)
        manual.cleanup()
    }

    @Test
    fun aManualUnderstitialStartsAgainAfterTheCreativeSwitchedToBanner() {
        val controller = loadCreative()
        controller.displayController.getMaxSize()
        // Switches to banner and back; the manual understitial's timer must run again afterwards.
        for (effect in listOf("understitial-mini", "banner", "understitial-mini")) {
            controller.displayController.visxSetPlacementEffect(effect, "320", "50", "320", "50")
            idle()
        }
        assertNotNull(controller.manualUnderstitial!!.timer)
        controller.cleanup()
    }

    @Test
    fun understitialFollowsANestedScrollViewOrRecyclerViewAnchor() {
        val nested = NestedScrollView(activity)
        val controller = understitialIn(nested)
        nested.scrollTo(0, 300)
        assertEquals(-700f, controller.adView!!.y)
        controller.cleanup()
        idle()

        tracker.calls.clear()
        val recycler = RecyclerView(activity)
        val inList = understitialIn(recycler)
        recycler.scrollBy(0, 100)
        // The RecyclerView anchor moves the ad by the scrolled amount: 100 down gives y = -100.
        assertEquals(-100f, inList.adView!!.y)
        inList.cleanup()
    }

    @Test
    fun releasingAnUnderstitialInAListKeepsTheAppsOwnScrollListeners() {
        val recycler = RecyclerView(activity)
        var appScrolled = 0
        // The app's own listener, which must keep counting after the ad's listener is removed.
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) { appScrolled += dy }
        })
        val controller = loadCreative(scrollAnchor = recycler)
        recycler.layoutParams = android.widget.FrameLayout.LayoutParams(320, 300)
        controller.displayController.getMaxSize()
        controller.displayController.visxSetPlacementEffect("understitial-mini", "320", "480", "320", "480")
        idle()
        // One list listener is added while the understitial is active, and it is removed when the
        // effect turns to banner.
        assertEquals(1, UnderstitialHandler.recyclerScrollListeners.size)
        controller.displayController.visxSetPlacementEffect("banner", "320", "480", "320", "480")
        idle()
        assertTrue(UnderstitialHandler.recyclerScrollListeners.isEmpty())
        recycler.scrollBy(0, 50)
        // 50 are scrolled with the ad's listener gone; after cleanup, another 50 make 100.
        assertEquals(50, appScrolled)
        controller.cleanup()
        idle()
        recycler.scrollBy(0, 50)
        assertEquals(100, appScrolled)
    }

    @Test
    fun brandedTakeoverStickySlidesInOverTheScreen() {
        val controller = loadCreative()
        controller.displayController.visxShowBrandedTakeoverSticky("<b>Brand</b>", "320", "50", "", "bottom")
        idle()
        // The companion WebView is found in the decor view by id 51.
        val companion = activity.window.decorView.findViewById<android.webkit.WebView>(51)
        assertNotNull(companion)
        assertTrue(lastScript(controller).contains("visxStickyIsDisplayed"))

        // it rests at the bottom of its overlay, and the creative's hide slides it out below
        val sticky = companion!!.parent as android.view.View
        val overlayHeight = (sticky.parent as android.view.View).height.toFloat()
        // One second lets the slide-in animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // At rest it sits at the bottom: the overlay height minus its own height.
        assertEquals(overlayHeight - sticky.height, sticky.y)
        controller.displayController.visxHideBrandedTakeoverSticky("", "rising-up")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // After the rising-up hide, its top is at the overlay's bottom edge.
        assertEquals(overlayHeight, sticky.y)
    }

    @Test
    fun aHiddenBrandedTakeoverShowsAgainWhenReady() {
        // Driven directly on the handler, not through the bridge.
        val companion = CompanionHandler(loadCreative(), "<b>Brand</b>", "320", "50")
        companion.show("", "bottom")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Hiding and then showIfReady must make both the layout and the WebView visible again.
        companion.hideViews()
        companion.showIfReady()
        idle()
        assertEquals(android.view.View.VISIBLE, companion.stickyLayout!!.visibility)
        assertEquals(android.view.View.VISIBLE, companion.webView!!.visibility)
    }

    @Test
    fun scrollingTheAnchorReachesTheCreative() {
        val anchor = ScrollView(activity)
        val controller = loadCreative(scrollAnchor = anchor)
        controller.displayController.visxEnableOnScrollEvent()
        idle()
        // Enabling sends a first scroll event at once.
        assertTrue(lastScript(controller).startsWith("mraid.visxOnScroll("))
        anchor.scrollTo(0, 300)
        // what the next frame does after a scroll
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Unit>(anchor.viewTreeObserver, "dispatchOnScrollChanged")
        idle()
        // After the dispatch, the reported position is 300.
        assertTrue(lastScript(controller).matches(Regex("mraid\\.visxOnScroll\\(.*, 300, .*\\);")))
        controller.cleanup()
    }

    /** What the next frame does after the anchor scrolled to [y]. */
    private fun scrollAnchorTo(anchor: ScrollView, y: Int) {
        anchor.scrollTo(0, y)
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Unit>(anchor.viewTreeObserver, "dispatchOnScrollChanged")
        idle()
    }

    @Test
    fun enablingScrollEventsTwiceReportsEachScrollOnce() {
        val anchor = ScrollView(activity)
        val controller = loadCreative(scrollAnchor = anchor)
        // Enabled twice; the last script still reports one scroll, from 300 to 400, as a move of
        // 100.
        controller.displayController.visxEnableOnScrollEvent()
        controller.displayController.visxEnableOnScrollEvent()
        scrollAnchorTo(anchor, 300)
        scrollAnchorTo(anchor, 400)
        // position 400, moved by 100
        assertTrue(lastScript(controller).endsWith(", 400, 100);"))
        controller.cleanup()
    }

    @Test
    fun scrollEventsReportTheOffsetOfAListScrolledBeforehand() {
        val recycler = RecyclerView(activity)
        val controller = loadCreative(scrollAnchor = recycler)
        controller.displayController.visxSetPlacementDimension("320", "480", "320", "480")
        idle()
        // The list is scrolled before events are enabled, so the first event must carry the offset
        // 100.
        recycler.scrollBy(0, 100)
        controller.displayController.visxEnableOnScrollEvent()
        idle()
        assertTrue(lastScript(controller).matches(Regex("mraid\\.visxOnScroll\\(.*, 100, .*\\);")))
        recycler.scrollBy(0, 50)
        idle()
        // 50 more: position 150, moved by 50.
        assertTrue(lastScript(controller).endsWith(", 150, 50);"))
        controller.cleanup()
    }

    @Test
    fun scrollEventsNeedNoActivityContext() {
        val anchor = ScrollView(activity)
        val controller = loadCreative(scrollAnchor = anchor)
        // A context that wraps the activity but is not an activity itself.
        controller.context = android.view.ContextThemeWrapper(activity, 0)
        controller.displayController.visxEnableOnScrollEvent()
        idle()
        assertTrue(lastScript(controller).startsWith("mraid.visxOnScroll("))
    }

    @Test
    fun labelAndBrandMarkupSitAboveAndBelowTheAd() {
        val controller = loadCreative()
        controller.displayController.visxShowAdvertisementMessageAbove("<b>Advertisement</b>")
        controller.displayController.visxShowAdvertisementMessageBelow("<i>Brand</i>")
        idle()
        val wrapper = controller.wrapperView!!
        // A view with id 10001 sits above the ad and one with id 10002 below it, with the
        // container between them.
        assertEquals(10001, wrapper.getChildAt(0).id)
        assertTrue(wrapper.getChildAt(1) === controller.adContainer)
        assertEquals(10002, wrapper.getChildAt(2).id)
    }

    @Test
    fun volumeAndVideoEventsReachCreativeAndTracker() {
        val controller = loadCreative()
        val bridge = controller.displayController
        // Starting volume reporting sends a first audioVolumeChange.
        bridge.initAudioVolumeChange()
        idle()
        assertTrue(lastScript(controller).startsWith("mraid.audioVolumeChange("))
        bridge.visxSetPlacementEffect("banner", "320", "50", "320", "50")
        idle()
        // A system settings change leads to another volume report to the creative, even after the
        // banner effect.
        activity.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
        idle()
        assertTrue(lastScript(controller).startsWith("mraid.audioVolumeChange("))

        // Unmuting requests audio focus.
        bridge.visxVideoWasUnmuted()
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertNotNull(shadowOf(audio).lastAudioFocusRequest)
        bridge.visxVideoFinished()
        bridge.visxOnAdViewable()
        assertTrue(tracker.calls.containsAll(listOf("onVideoFinished", "onAdViewable")))
    }

    @Test
    fun viewabilityWatcherReportsExposure() {
        val controller = loadCreative()
        val adView = controller.adView!!
        // This local tracker, the watcher's own, hides the base class's recording tracker within
        // this test.
        val tracker = adView.viewabilityWatcher!!.viewabilityTracker
        // Robolectric's WebView takes no size from a layout pass (its provider ignores setFrame), so
        // the watcher first measures no exposure; it still reports that measure, once, to the creative.
        val end = System.currentTimeMillis() + 5000
        // Both waits share one 5-second deadline.
        while (tracker.viewability != 0.0 && System.currentTimeMillis() < end) Thread.sleep(20)
        // A position query makes the watcher report its next measure again.
        controller.displayController.getCurrentPosition()
        // Right after the query, the measure reads -1.0 until the watcher measures again.
        assertEquals(-1.0, tracker.viewability, 0.0)
        while (tracker.viewability != 0.0 && System.currentTimeMillis() < end) Thread.sleep(20)
        idle()
        assertEquals("mraid._setExposure(0.0);", lastScript(controller))

        // Given bounds by hand, twice as tall as its 50 px container, half of it shows: the ad
        // becomes viewable at 50% exposure.
        adView.left = 0; adView.top = 0; adView.right = 320; adView.bottom = 100
        waitFor { lastScript(controller) == "mraid._setViewable(true);" }
        assertEquals(50.0, adView.exposureChange, 0.0)
        controller.cleanup()
    }
}
