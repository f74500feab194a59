/*
 * Follows auto-reloading banner placements through the kit. A sticky banner shows in its placement
 * view, reports one impression per banner and is replaced at the rules' refresh interval, and the
 * debug screen names its network. A placement with no working network reports onNoAd once. Pausing
 * the activity holds loading back until resume. A multi-size placement hands its view to the
 * listener.
 */
package com.taltator.addapptr

import android.widget.FrameLayout
import com.taltator.addapptr.MediationTestSupport.rule
import com.taltator.addapptr.MediationTestSupport.rules
import com.taltator.addapptr.MediationTestSupport.start
import com.taltator.addapptr.MediationTestSupport.startWithRules
import com.taltator.addapptr.MediationTestSupport.twoBannerNetworks
import com.taltator.addapptr.MediationTestSupport.waitUntil
import com.taltator.addapptr.internal.AdController
import com.taltator.addapptr.internal.module.DebugScreenHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerPlacementTest {

    @Test
    fun stickyBannerIsShownCountedAndReloadedAtTheRulesInterval() {
        // Gives the Sticky placement a refresh interval of 12000 ms in place of the empty
        // placements object.
        val activity = startWithRules(
            twoBannerNetworks.replace(
                "\"placements\": {}",
                "\"placements\": {\"Sticky\": [{\"name\": \"Sticky\", \"share\": 1, \"bannerRefreshInterval\": 12000}]}"
            )
        )
        val recorder = Recorder()
        val placement = AATKit.createAutoLoadBannerPlacement("Sticky", BannerSize.Banner320x53)!!
        placement.listener = recorder
        placement.statisticsListener = recorder
        placement.impressionListener = recorder
        // The placement view becomes the activity's content, so the loaded banner is attached to a
        // window.
        activity.setContentView(placement.placementView)
        placement.startAutoReload()

        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        val frame = placement.placementView as FrameLayout
        val first = frame.getChildAt(0)
        // The placement view is a FrameLayout whose first child is the current banner's layout.
        assertTrue(first is BannerPlacementLayout)
        assertTrue(placement.hasAd())
        // The first cycle starts before the banner forwards statistics; its AdColony answer is seen.
        assertEquals(listOf("adspace", "request(ADCOLONY)", "response(ADCOLONY)"), recorder.events.take(3))
        assertEquals(1, recorder.count("impression(ADCOLONY)"))
        // The impression carries the banner size, the network, the rule's key, waterfall mediation
        // and a price of 0.0.
        assertEquals(
            AATKitImpression("320x53", AdNetwork.ADCOLONY, "app:zone", false, MediationType.WATERFALL, 0.0),
            recorder.impressions.single()
        )

        // The rules' refresh interval (12 s) swaps the banner; the default would be 30 s.
        MediationTestSupport.idleFor(Duration.ofSeconds(13))
        // The swap is checked by identity: the first child must be a different view.
        assertTrue(waitUntil { frame.getChildAt(0) !== first })
        assertNotSame(first, frame.getChildAt(0))
        // The new banner adds a second impression.
        assertEquals(2, recorder.impressions.size)
    }

    @Test
    fun debugScreenNamesTheNetworkOfAStickyBanner() {
        startWithRules(twoBannerNetworks)
        val recorder = Recorder()
        val placement = AATKit.createAutoLoadBannerPlacement("Sticky", BannerSize.Banner320x53)!!
        placement.listener = recorder
        placement.startAutoReload()
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        // DebugScreenHelper, built over the kit's AdController, names the network that filled each
        // placement.
        assertTrue(DebugScreenHelper(AdController).debugInfo.contains("Sticky: ADCOLONY"))
    }

    @Test
    fun stickyBannerWithoutWorkingNetworkReportsNoAdOnce() {
        // The only rule is MINTEGRAL, whose load fails here.
        start(rules(rule("MINTEGRAL", "app:key:placement:", 1)))
        val recorder = Recorder()
        val placement = AATKit.createAutoLoadBannerPlacement("Sticky", BannerSize.Banner320x53)!!
        placement.listener = recorder
        placement.startAutoReload()
        assertTrue(waitUntil { recorder.count("onNoAd") == 1 })
        // Failed loads are retried every 4 s without telling the app again.
        MediationTestSupport.idleFor(Duration.ofSeconds(9))
        // 9 s covers two retries at 4 s each; events still holds only onNoAd, so neither retry
        // reached the listener.
        assertEquals(listOf("onNoAd"), recorder.events)
    }

    @Test
    fun stickyBannerStopsLoadingWhileTheActivityIsPaused() {
        val activity = startWithRules(twoBannerNetworks)
        val recorder = Recorder()
        val placement = AATKit.createAutoLoadBannerPlacement("Sticky", BannerSize.Banner320x53)!!
        placement.listener = recorder
        placement.statisticsListener = recorder
        // The activity is paused before auto-reload starts, so 5 s pass with no request and no
        // listener call.
        AATKit.onActivityPause(activity)
        placement.startAutoReload()
        MediationTestSupport.idleFor(Duration.ofSeconds(5))
        assertTrue(recorder.events.isEmpty())
        // Resuming lets the held-back load run and deliver one banner.
        AATKit.onActivityResume(activity)
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
    }

    @Test
    fun multiSizeBannerHandsTheViewToTheListener() {
        // There are two banner rules: BLUESTACK with a fixed 300x250 size and ADCOLONY with no
        // size.
        startWithRules(
            rules(
                rule("BLUESTACK", "media:slot", 1, bannerSize = "300x250"),
                rule("ADCOLONY", "app:zone", 2, bannerSize = null)
            )
        )
        val recorder = Recorder()
        val placement = AATKit.createAutoLoadMultiSizeBannerPlacement("Multi")!!
        placement.listener = recorder
        placement.statisticsListener = recorder
        placement.startAutoReload()
        assertTrue(waitUntil { recorder.count("onHaveAdWithBannerView") == 1 })
        // Only sized rules serve a multi-size placement: the unsized AdColony rule is never asked.
        assertTrue(recorder.events.contains("response(BLUESTACK)"))
        assertTrue(recorder.events.none { it.contains("ADCOLONY") })
        // The view handed to the listener holds exactly one child, the banner.
        assertEquals(1, recorder.bannerViews.single().childCount)
    }
}
