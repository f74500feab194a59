/*
 * Robolectric tests of the load path, using the base class's server, build, loadCreative, waitFor
 * and recording tracker. They cover the query parameters, the markup put in the WebView, the
 * bridge, callback order, failure codes and fatality, retry, reload at expiry, and the tracking
 * flags.
 */
package ad.controller

import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.webkit.WebResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdLoadTest : RichMediaTestBase() {

    @Test
    fun inlineAdIsRequestedRenderedAndReported() {
        server.answer(200, "text/html", "<html><head></head><body><script src=\"mraid.js\"></script>Ad</body></html>")
        val controller = build()
        waitFor { tracker.calls.contains("onAdLoadingStarted") }

        val query = server.parameters(0)
        // The first request's query carries the ad unit as auid and the domain as app_domain.
        assertEquals("906571", query["auid"])
        assertEquals("example.org", query["app_domain"])
        val adView = controller.adView!!
        val loaded = shadowOf(adView).lastLoadDataWithBaseURL
        // A script element is injected right after <head>, and the creative's body is kept.
        assertTrue(loaded.data.contains("<head><script type=\"text/javascript\">"))
        assertTrue(loaded.data.contains("Ad</body>"))

        // The creative reaches the bridge through mraid.js, which the ad view's client serves.
        assertSame(controller.displayController, shadowOf(adView).getJavascriptInterface("JavaScriptBridge"))
        // The intercepted response is read as text to check that it sets window.mraid.
        val script = shadowOf(adView).webViewClient.shouldInterceptRequest(adView, request(loaded.baseUrl + "/mraid.js"))
        assertTrue(script!!.data.bufferedReader().readText().contains("window.mraid = mraid"))

        // Finishing the page brings onAdLoadingFinished. onEffectChange calls are filtered out, so
        // only these four are compared in order.
        shadowOf(adView).webViewClient.onPageFinished(adView, loaded.baseUrl)
        assertEquals(
            listOf("onAdRequestStarted", "onAdResponseReceived", "onAdLoadingStarted", "onAdLoadingFinished"),
            tracker.calls.filter { !it.startsWith("onEffectChange") }
        )
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun failedResponsesAreReportedWithTheirCodes() {
        // Each case gives status, content type and expected code: 500 gives 102, an empty 200 HTML
        // body gives 202, and 404 gives 103.
        val cases = listOf(
            Triple(500, "", 102), Triple(200, "text/html", 202), Triple(404, "text/html", 103)
        )
        for ((status, type, code) in cases) {
            // Clearing before each build makes failures[0] belong to this case.
            tracker.failures.clear()
            server.answer(status, type, "")
            build()
            waitFor { tracker.failures.isNotEmpty() }
            assertEquals("status $status", code, tracker.failures[0].first)
        }
        tracker.failures.clear()
        // A 2xx text/plain answer fails with code 200, and that failure is fatal.
        server.answer(200, "text/plain", "an ad")
        build()
        waitFor { tracker.failures.isNotEmpty() }
        assertEquals(200 to true, tracker.failures[0])
    }

    @Test
    fun failureIsRetriedWhileTriesAreLeft() {
        server.answer(500, "", "")
        val controller = build()
        waitFor { tracker.calls.contains("onAdRequestStarted") }
        // Tries are granted after the request starts, so the 500 failure is retried; it has code
        // 102 and is non-fatal.
        controller.requestTriesLeft = 2
        waitFor { tracker.failures.size == 1 }
        assertEquals(102 to false, tracker.failures[0])
        server.answer(200, "text/html", "<html><body>Ad</body></html>")
        // One second of main-looper time lets the posted retry run against the new 200 answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { tracker.calls.contains("onAdLoadingStarted") }
        assertEquals(2, server.requests.size)
    }

    @Test
    fun adWithoutSizeIsRequestedAgainWhenItExpires() {
        loadCreative()
        assertEquals(1, server.requests.size)
        // 900 seconds of looper time pass the ad's expiry and trigger a second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900))
        waitFor { server.requests.size == 2 }
        // The new ad view still has one volume observer.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().contentResolver).getContentObservers(Settings.System.CONTENT_URI).size)
    }

    @Test
    fun requestCarriesTheUsersLimitedAdTracking() {
        server.answer(200, "text/html", "<html><body>Ad</body></html>")
        val controller = build()
        // what the advertising id fetch sets for a user who limited ad tracking
        controller.limitAdTracking = true
        controller.doNotTrack = true
        // The flags are set only after build, yet must be in the first request's query.
        waitFor { server.requests.isNotEmpty() }
        val query = server.parameters(0)
        // Both flags are sent as "1": dnt for doNotTrack and lmt for limitAdTracking.
        assertEquals("1" to "1", query["dnt"] to query["lmt"])
    }
}
