/*
 * Plays a FEEDAD rewarded video from start to reward. The video SDK's local server answers the tag
 * request, and the VAST document it points at is written into a temporary folder. The media player
 * reports a 3 s duration. Once the ad screen started by show plays the video to its end, the
 * listener gets the reward and the screen finishes.
 */
package com.taltator.addapptr

import com.taltator.addapptr.MediationTestSupport.rule
import com.taltator.addapptr.MediationTestSupport.rules
import com.taltator.addapptr.MediationTestSupport.start
import com.taltator.addapptr.MediationTestSupport.waitUntil
import com.taltator.addapptr.internal.config.ConfigCacheManager
import com.zalnenor.android.core.InterstitialAdActivity
import com.zalnenor.android.min.VideoTestSupport
import com.zalnenor.proto.Models
import com.zalnenor.proto.Tags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The FEEDAD rewarded video plays a video ad of the video SDK, served by the stand-in; its end is the reward. */
@RunWith(RobolectricTestRunner::class)
class FeedAdRewardedVideoTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun videoPlayedToTheEndEarnsTheReward() {
        // Resets the video SDK's state before its server is started.
        VideoTestSupport.resetSdk()
        val server = VideoTestSupport.server(folder.root)
        try {
            VideoTestSupport.write(folder.root, "vast.xml", "<VAST version=\"3.0\"><Ad id=\"ad-1\"><InLine><Creatives><Creative><Linear>" +
                "<Duration>00:00:03</Duration><MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">{BASE}media/ad.mp4" +
                "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>")
            server.tagResponse = Tags.GetNativeTagResponse.newBuilder().setTagRequestId("request-1")
                .setTag(Models.Tag.newBuilder().setId("tag-1").setVastUrl("{BASE}vast.xml")).build()
            // Every media file reports 3000 ms, matching the VAST duration, so playback can reach
            // its end.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
            ConfigCacheManager.clearCacheRules()
            // The rule key joins the video SDK's token with the placement id.
            val activity = start(rules(rule("FEEDAD", VideoTestSupport.token() + ":placement-1", 1, "REWARDED", null)))
            val recorder = Recorder()
            val placement = AATKit.createRewardedVideoPlacement("Rewarded")!!
            placement.listener = recorder
            placement.reload()
            assertTrue(recorder.events.toString(), waitUntil { recorder.count("onHaveAd") == 1 })

            assertTrue(placement.show())
            // show starts an activity; the test builds InterstitialAdActivity from that intent and
            // runs it through setup.
            val screen = Robolectric.buildActivity(InterstitialAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
            assertTrue(recorder.events.toString(), waitUntil { recorder.events.any { it.startsWith("reward") } })
            // The reward carries no name and no amount.
            assertEquals(listOf("onHaveAd", "onPauseForAd", "reward(null, null)"), recorder.events)
            assertTrue(screen.get().isFinishing)
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop()
        }
    }
}
