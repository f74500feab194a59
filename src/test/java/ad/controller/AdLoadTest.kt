package ad.controller

import adserver.RichMediaAdServer
import android.app.Activity
import android.os.Looper
import android.util.Size
import android.widget.FrameLayout
import bb.AdSpec
import bb.AdType
import com.zendelia.visx.sdk.VisxAdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdLoadTest {
    private val server = RichMediaAdServer().start()
    private lateinit var activity: Activity
    private val tracker = RecordingTracker()

    @Before
    fun setUp() {
        AdController.adServerUrl = server.url
        activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop()
        AdController.adServerUrl = "https://t.adkit.example/adj"
    }

    private fun build(): AdController {
        val manager = VisxAdManager.Builder().context(activity).actionTracker(tracker).adId("906571")
            .adSpec(AdSpec(Size(320, 50), AdType.INLINE)).appDomain("example.org").build()
        activity.setContentView(FrameLayout(activity).apply { addView(manager.getAdContainer()) })
        return manager as AdController
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out; calls: ${tracker.calls}", condition())
    }

    @Test
    fun inlineAdIsRequestedRenderedAndReported() {
        server.answer(200, "text/html", "<html><head></head><body><script src=\"mraid.js\"></script>Ad</body></html>")
        val controller = build()
        waitFor { tracker.calls.contains("onAdLoadingStarted") }

        val query = server.parameters(0)
        assertEquals("906571", query["auid"])
        assertEquals("example.org", query["app_domain"])
        val adView = controller.adView!!
        val loaded = shadowOf(adView).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains("<head><script type=\"text/javascript\">"))
        assertTrue(loaded.data.contains("Ad</body>"))

        shadowOf(adView).webViewClient.onPageFinished(adView, loaded.baseUrl)
        assertEquals(
            listOf("onAdRequestStarted", "onAdResponseReceived", "onAdLoadingStarted", "onAdLoadingFinished"),
            tracker.calls.filter { !it.startsWith("onEffectChange") }
        )
    }
}
