package example

import android.content.Intent
import ad.controller.AdController
import android.os.Looper
import com.zalnenor.android.core.InterstitialAdActivity
import com.zalnenor.proto.Models
import com.zalnenor.proto.Tags
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import rulesserver.RulesServer
import videoadserver.VideoAdServer
import java.io.File
import java.time.Duration

/**
 * Runs the README example: the activity starts the SDK against the rules stand-in and shows a
 * sticky banner and two rewarded videos (one from the video SDK, served by the video ad server
 * stand-in); what happened is printed.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val server = RulesServer(File("src/test/resources/example/rules.json")).start()
        val adServer = startRichMediaAdServer()
        val videoServer = VideoAdServer(File("src/test/resources/example/video"), 0).start()
        videoServer.tagResponse = Tags.GetNativeTagResponse.newBuilder().setTagRequestId("example-request")
            .setTag(Models.Tag.newBuilder().setId("example-tag").setVastUrl("{BASE}vast.xml")).build()
        // Robolectric's media player plays the 3 s video.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        try {
            val intent = Intent().putExtra(ExampleActivity.EXTRA_RULES_URL, server.url)
                .putExtra(ExampleActivity.EXTRA_VIDEO_API_URL, videoServer.baseUrl())
                .putExtra(ExampleActivity.EXTRA_AD_SERVER_URL, adServer.url)
            // setup() runs create, start and resume, so onCreate starts every example and AATKit
            // sees the resume.
            val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
            // At most 200 rounds of 100 ms of looper time, so up to 20 s of simulated time; rounds
            // do nothing once all four events are in.
            repeat(200) {
                if (ExampleActivity.events.none { it.contains("impression") } || ExampleActivity.events.none { it.startsWith("rewarded: reward ") } ||
                    ExampleActivity.events.none { it.startsWith("feedad: reward ") } ||
                    ExampleActivity.events.none { it.startsWith("rich-media: onAdLoadingFinished") }) {
                    // Robolectric's WebView renders nothing: the rich-media page is finished here as a WebView would.
                    if (ExampleActivity.events.contains("rich-media: onAdLoadingStarted")) {
                        // The cast assumes the manager built in showRichMediaAd is an
                        // AdController, whose WebView the shadow can reach.
                        val ad = (activity.richMediaAd as AdController).adView
                        shadowOf(ad).webViewClient.onPageFinished(ad, shadowOf(ad).lastLoadDataWithBaseURL.baseUrl)
                    }
                    // Robolectric starts no activity by itself: the screen the video SDK asks for is started here.
                    shadowOf(activity).nextStartedActivity?.let { Robolectric.buildActivity(InterstitialAdActivity::class.java, it).setup() }
                    // Real time for the HTTP servers and other threads to answer, since idling the
                    // looper alone does not advance them.
                    Thread.sleep(20)
                    // Runs main-looper tasks due within 100 ms, such as callbacks the SDKs post to
                    // a main-thread handler.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                }
            }
            assertTrue(ExampleActivity.events.toString(), ExampleActivity.events.any { it.contains("impression ADCOLONY") })
            assertTrue(ExampleActivity.events.toString(), ExampleActivity.events.contains("rewarded: reward coins 1"))
            assertTrue(ExampleActivity.events.toString(), ExampleActivity.events.contains("feedad: reward null null"))
            assertTrue(ExampleActivity.events.toString(), ExampleActivity.events.contains("rich-media: onAdLoadingFinished AdLoadingFinished"))
        } finally {
            server.stop()
            videoServer.stop()
            adServer.stop()
        }
    }
}
