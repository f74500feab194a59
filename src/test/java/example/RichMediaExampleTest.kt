package example

import ad.controller.AdController
import ad.controller.TestActivity
import android.os.Looper
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RichMediaExampleTest {
    @Test
    fun exampleShowsTheServedAdAndPrintsTheTrackerCalls() {
        val server = startRichMediaAdServer()
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        val lines = mutableListOf<String>()
        try {
            val ad = showRichMediaAd(activity, container, server.url) { lines += it } as AdController
            val end = System.currentTimeMillis() + 10000
            while (!lines.contains("rich-media: onAdLoadingStarted") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // Robolectric's WebView renders nothing, so the page is finished here as a WebView would.
            val web = shadowOf(ad.adView)
            web.webViewClient.onPageFinished(ad.adView, web.lastLoadDataWithBaseURL.baseUrl)
            assertEquals(
                listOf(
                    "rich-media: onAdRequestStarted", "rich-media: onAdResponseReceived Received an ad to render.",
                    "rich-media: onAdLoadingStarted", "rich-media: onAdLoadingFinished AdLoadingFinished"
                ),
                lines
            )
            assertEquals(ad.getAdContainer(), container.getChildAt(0))
        } finally {
            server.stop()
            AdController.adServerUrl = "https://t.adkit.example/adj"
        }
    }
}
