/*
 * Runs fullscreen, rewarded and native placements through the kit. An interstitial falls through a
 * failing network, shows, and ends on the app's next resume. A placement with no working network
 * reports onNoAd. A rewarded ad delivers its reward and a priced impression. Native ads count one
 * impression however often they attach, and each interstitial adapter loads and shows in turn. An
 * APPLOVINMAX native ad renders, reports its impression and click, and stops being ready once
 * destroyed.
 */
package com.taltator.addapptr

import android.widget.FrameLayout
import com.taltator.addapptr.MediationTestSupport.rule
import com.taltator.addapptr.MediationTestSupport.rules
import com.taltator.addapptr.MediationTestSupport.startWithRules
import com.taltator.addapptr.MediationTestSupport.waitUntil
import com.taltator.addapptr.internal.config.ConfigCacheManager
import com.taltator.addapptr.internal.module.DebugScreenHelper
import com.taltator.addapptr.internal.AdController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullscreenPlacementTest {

    @Test
    fun interstitialFallsThroughAFailingNetworkIsShownAndResumesOnTheNextActivityResume() {
        val activity = startWithRules(
            rules(
                rule("VUNGLE2", ":placement", 1, "FULLSCREEN", null),
                rule("BLUESTACK", "media:slot", 2, "FULLSCREEN", null)
            )
        )
        val recorder = Recorder()
        val placement = AATKit.createFullscreenPlacement("Interstitial")!!
        placement.listener = recorder
        placement.setStatisticsListener(recorder)
        // show before any load returns false; reload returns true once it has started.
        assertFalse(placement.show())
        assertTrue(placement.reload())
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        // VUNGLE2 is asked first and sends no response; BLUESTACK is asked next and fills.
        assertEquals(listOf("cycle", "request(VUNGLE2)", "request(BLUESTACK)", "response(BLUESTACK)", "onHaveAd"), recorder.events)

        assertTrue(placement.show())
        assertTrue(waitUntil { recorder.count("onPauseForAd") == 1 })
        // The impression is the last event once onPauseForAd has arrived.
        assertEquals("impression(BLUESTACK)", recorder.events.last())
        // The debug screen remembers the network shown last.
        assertTrue(DebugScreenHelper(AdController).debugInfo.contains("Last shown: BLUESTACK"))
        // The network tells no dismissal: the app's next resume ends the ad.
        AATKit.onActivityPause(activity)
        AATKit.onActivityResume(activity)
        assertEquals("onResumeAfterAd", recorder.events.last())
    }

    @Test
    fun mintegralInterstitialWithoutFillPassesOnToTheNextNetwork() {
        startWithRules(
            rules(
                rule("MINTEGRAL", "app:key:placement:", 1, "FULLSCREEN", null),
                rule("BLUESTACK", "media:slot", 2, "FULLSCREEN", null)
            )
        )
        val recorder = Recorder()
        val placement = AATKit.createFullscreenPlacement("Interstitial")!!
        placement.listener = recorder
        placement.setStatisticsListener(recorder)
        placement.reload()
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        // Only the last two events are checked: the BLUESTACK response leads straight to onHaveAd.
        assertEquals(listOf("response(BLUESTACK)", "onHaveAd"), recorder.events.takeLast(2))
    }

    @Test
    fun interstitialWithoutWorkingNetworkReportsNoAd() {
        startWithRules(rules(rule("VUNGLE2", ":placement", 1, "FULLSCREEN", null)))
        val recorder = Recorder()
        val placement = AATKit.createFullscreenPlacement("Interstitial")!!
        placement.listener = recorder
        placement.reload()
        assertTrue(waitUntil { recorder.events.isNotEmpty() })
        // With no statistics listener set, onNoAd is the only event.
        assertEquals(listOf("onNoAd"), recorder.events)
        assertFalse(placement.hasAd())
    }

    @Test
    fun rewardReachesTheListenerAndPaidEventsPriceTheImpression() {
        startWithRules(rules(rule("ADMOB", "app:unit", 1, "REWARDED", null)))
        val recorder = Recorder()
        val placement = AATKit.createRewardedVideoPlacement("Rewarded")!!
        placement.listener = recorder
        placement.impressionListener = recorder
        placement.reload()
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        assertTrue(placement.show())
        assertTrue(waitUntil { recorder.count("onResumeAfterAd") == 1 })
        // The reward carries the name coins and the amount 1, between onPauseForAd and
        // onResumeAfterAd.
        assertEquals(listOf("onHaveAd", "onPauseForAd", "reward(coins, 1)", "onResumeAfterAd"), recorder.events)
        val impression = recorder.impressions.single()
        // Price, currency and precision come from the network's paid event.
        assertEquals(1500.0, impression.price, 0.0)
        assertEquals("EUR", impression.currencyCode)
        assertEquals(ImpressionPricePrecisionType.PRECISE, impression.precision)
    }

    @Test
    fun nativeAdCountsItsImpressionOnFirstAttachOnly() {
        val activity = startWithRules(rules(rule("BLUESTACK", "media:slot", 1, "NATIVE", null)))
        val recorder = Recorder()
        val placement = AATKit.createNativeAdPlacement("Native")!!
        placement.listener = recorder
        placement.setStatisticsListener(recorder)
        placement.impressionListener = recorder
        placement.reload()
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        val nativeAd = placement.getNativeAd()!!
        // The title shows the rule's key media:slot as the path /media/slot.
        assertEquals("Ad /media/slot", nativeAd.title)
        // Loading alone counts no impression.
        assertEquals(0, recorder.count("impression(BLUESTACK)"))
        val layout = FrameLayout(activity)
        nativeAd.attachToLayout(layout, null, null, null)
        // A second attach to the same layout must not count again.
        nativeAd.attachToLayout(layout, null, null, null)
        waitUntil { recorder.count("impression(BLUESTACK)") > 0 }
        // The wait above only gives the impression time to arrive; this check is what fails.
        assertEquals(1, recorder.count("impression(BLUESTACK)"))
        assertEquals(AdNetwork.BLUESTACK, recorder.impressions.single().adNetwork)
    }

    @Test
    fun eachInterstitialAdapterLoadsAndShows() {
        // The two MINTEGRAL cases differ only by the extraInfo isAppOpen=1 setting.
        val cases = listOf(
            "BLUESTACK" to rule("BLUESTACK", "media:slot", 1, "FULLSCREEN", null),
            "MINTEGRAL" to rule("MINTEGRAL", "app:key:placement:unit", 1, "FULLSCREEN", null),
            "MINTEGRAL" to rule("MINTEGRAL", "app:key:placement:unit", 1, "FULLSCREEN", null, """, "extraInfo": "isAppOpen=1""""),
            "VUNGLE2" to rule("VUNGLE2", "app:placement", 1, "FULLSCREEN", null)
        )
        for ((network, rule) in cases) {
            // The cases share one app, so the rules cached by the last case are dropped.
            ConfigCacheManager.clearCacheRules()
            // Each case starts the kit anew with only its own rule.
            startWithRules(rules(rule))
            val recorder = Recorder()
            val placement = AATKit.createFullscreenPlacement("Interstitial")!!
            placement.listener = recorder
            placement.setStatisticsListener(recorder)
            placement.reload()
            // Each message includes the rule, so a failure names its case.
            assertTrue(rule + recorder.events, waitUntil { recorder.count("onHaveAd") == 1 })
            assertTrue(rule, placement.show())
            // Each case waits for its network's impression, then destroys the placement before the
            // next case.
            assertTrue(rule + recorder.events, waitUntil { recorder.count("impression($network)") == 1 })
            (placement as com.taltator.addapptr.internal.PlacementImplementation).destroy()
        }
    }

    @Test
    fun appLovinMaxNativeAdRendersIntoItsViewAndCountsItsImpression() {
        val activity = startWithRules(rules(rule("APPLOVINMAX", "sdkkey:unit", 1, "NATIVE", null)))
        val recorder = Recorder()
        val placement = AATKit.createNativeAdPlacement("Native")!!
        placement.listener = recorder
        placement.setStatisticsListener(recorder)
        placement.reload()
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        // The ad is attached to the SDK's own MaxNativeAdView and renders into it.
        val view = com.applovin.mediation.nativeAds.MaxNativeAdView(activity)
        placement.getNativeAd()!!.attachToLayout(view, null, null, null)
        assertTrue(waitUntil { recorder.count("impression(APPLOVINMAX)") == 1 })
        // A click on the rendered view is reported as a click for APPLOVINMAX.
        view.performClick()
        assertTrue(waitUntil { recorder.count("click(APPLOVINMAX)") == 1 })
    }

    @Test
    fun appLovinMaxNativeAdIsNoLongerReadyOnceUnloaded() {
        startWithRules(rules(rule("APPLOVINMAX", "sdkkey:unit", 1, "NATIVE", null)))
        val recorder = Recorder()
        val placement = AATKit.createNativeAdPlacement("Native")!!
        placement.listener = recorder
        placement.reload()
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        val nativeAd = placement.getNativeAd()!!
        assertTrue(nativeAd.isReady())
        (placement as com.taltator.addapptr.internal.PlacementImplementation).destroy()
        // Destroying the placement unloads the native ad, which then reports not ready.
        assertFalse(nativeAd.isReady())
    }
}
