/*
 * Exercises in-feed banner placements end to end under Robolectric: each test builds rules JSON
 * with the support helpers, starts the SDK against it, waits for the rules to be cached, then
 * requests a banner and checks the completion answer and the Recorder's event log. The private
 * request helper turns the asynchronous completion callback into a blocking call by driving the
 * main looper until the listener has fired. The last test switches to auto-load banners to
 * contrast how their keywords are built. Every test calls startWithRules, which resets the shared
 * SDK state first.
 */
package com.taltator.addapptr

import com.mngads.MNGAdsFactory
import com.taltator.addapptr.MediationTestSupport.rule
import com.taltator.addapptr.MediationTestSupport.rules
import com.taltator.addapptr.MediationTestSupport.startWithRules
import com.taltator.addapptr.MediationTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InfeedBannerTest {
    /**
     * Captures a request's completion: calls counts invocations so a test can tell an unanswered
     * request (0) from an answered one, while layout and error keep whatever the last call passed,
     * either of which may be null.
     */
    private class Answer : BannerRequestCompletionListener {
        var calls = 0
        var layout: BannerPlacementLayout? = null
        var error: BannerRequestError? = null
        override fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?) {
            calls++
            this.layout = layout
            this.error = error
        }
    }

    /**
     * waitUntil's boolean is ignored, so if no answer arrives within its rounds the returned
     * Answer still has calls 0 and null fields, and the caller's assertions fail instead.
     */
    private fun request(placement: InfeedBannerPlacement, request: BannerRequest = BannerRequest(null)): Answer {
        val answer = Answer()
        placement.requestAd(request, answer)
        waitUntil { answer.calls > 0 }
        return answer
    }

    @Test
    fun requestIsAnsweredWithABannerAndItsImpressionIsPriced() {
        // This extra goes inside the rule object, adding mediationType and rtaPriceFactor; the
        // test expects the impression price to equal that factor, 0.5, and the type to be MAYO.
        val activity = startWithRules(
            rules(rule("ADCOLONY", "app:zone", 1, extra = """, "mediationType": "MAYO", "rtaPriceFactor": 0.5"""))
        )
        val recorder = Recorder()
        val placement = AATKit.createInfeedBannerPlacement("Feed", null)!!
        placement.setStatisticsListener(recorder)
        placement.impressionListener = recorder
        val answer = request(placement)
        assertNull(answer.error)
        // Statistics come in this order for the single rule: ad space, mediation cycle, one
        // request, one response; no impression yet because the layout is not attached.
        assertEquals(listOf("adspace", "cycle", "request(ADCOLONY)", "response(ADCOLONY)"), recorder.events)
        // The test expects attaching the layout to the activity to add the impression event, so
        // this must follow the request assertions.
        activity.setContentView(answer.layout)
        assertEquals("impression(ADCOLONY)", recorder.events.last())
        // A delta of 0.0 demands the exact price, and single() also fails if more than one
        // impression was recorded.
        assertEquals(0.5, recorder.impressions.single().price, 0.0)
        assertEquals(MediationType.MAYO, recorder.impressions.single().mediationType)
    }

    @Test
    fun cancelledRequestIsNotAnswered() {
        startWithRules(rules(rule("ADCOLONY", "app:zone", 1)))
        val placement = AATKit.createInfeedBannerPlacement("Feed", null)!!
        val request = BannerRequest(null)
        val answer = Answer()
        placement.requestAd(request, answer)
        // The cancel comes before the looper is idled at all, and the test expects no answer even
        // after five seconds of idle clock.
        placement.cancel(request)
        MediationTestSupport.idleFor(Duration.ofSeconds(5))
        assertEquals(0, answer.calls)
    }

    @Test
    fun requestOfASizeNoRuleHasFailsWithAnError() {
        startWithRules(rules(rule("ADCOLONY", "app:zone", 1)))
        val placement = AATKit.createInfeedBannerPlacement("Feed", null)!!
        // The only rule carries rule()'s default size 320x53, so a request for 300x250 alone has
        // nothing to try and the answer has an error and no layout.
        val answer = request(placement, BannerRequest(null).apply { bannerSizes = listOf(BannerSize.Banner300x250) })
        assertNull(answer.layout)
        assertNotNull(answer.error)
    }

    @Test
    fun networksAreTriedByPrioritySkippingDisabledAndUnroutedOnes() {
        // The expected order means ascending priority: 1 is skipped, 2 is tried and fails, 3 is
        // disabled, 4 answers.
        startWithRules(
            rules(
                rule("ADCOLONY", "app:zone", 4),
                rule("BLUESTACK", "media:slot", 3),
                rule("MINTEGRAL", "app:key:placement:", 2),
                rule("ADMOB", "unit", 1)
            )
        )
        // Disabled before the placement exists; reset() empties the disabled set at the next
        // start.
        AATKit.setNetworkEnabled(AdNetwork.BLUESTACK, false)
        val recorder = Recorder()
        val placement = AATKit.createInfeedBannerPlacement("Feed", null)!!
        placement.setStatisticsListener(recorder)
        // Filtering on the prefix "re" keeps request(...) and response(...) and drops adspace and
        // cycle, leaving just the network order.
        assertNotNull(request(placement).layout)
        // AdMob has no banner adapter, Bluestack is switched off, Mintegral fails.
        assertEquals(
            listOf("request(MINTEGRAL)", "request(ADCOLONY)", "response(ADCOLONY)"),
            recorder.events.filter { it.startsWith("re") }
        )
    }

    @Test
    fun requestKeywordsReachTheAdUnlessTheWhitelistWithholdsThem() {
        // This extra is given to rules(), not rule(), so the keywords object sits at the top level
        // of the rules JSON.
        startWithRules(rules(rule("BLUESTACK", "media:slot", 1), extra = """, "keywords": {"server": ["x"]}"""))
        AATKit.setTargetingInfo(mapOf("global" to listOf("g")))
        val placement = AATKit.createInfeedBannerPlacement("Feed", null)!!
        val withKeywords = BannerRequest(null).apply {
            targetingInformation = mapOf("sport" to listOf("tennis"))
            contentTargetingUrl = "https://example.com/article"
        }
        // In-feed placements use the request's targeting only, not the global or server keywords.
        assertNotNull(request(placement, withKeywords).layout)
        // Expects the key=value form built from the request's map alone.
        assertEquals("sport=tennis", MNGAdsFactory.lastPreference.keyword)

        // Whitelisting only ADCOLONY leaves BLUESTACK, the only rule here, off the list; the test
        // then expects no keyword while the content URL still arrives.
        AATKit.addAdNetworkForKeywordTargeting(AdNetwork.ADCOLONY)
        assertNotNull(request(placement, withKeywords).layout)
        assertNull(MNGAdsFactory.lastPreference.keyword)
        assertEquals("https://example.com/article", MNGAdsFactory.lastPreference.contentUrl)
    }

    @Test
    fun stickyBannerMergesServerKeywordsIntoPlacementOrGlobalOnes() {
        // Same server and global keywords as the previous test, but auto-load banners append the
        // server keywords after the global map, or after the placement's own map when it has one.
        startWithRules(rules(rule("BLUESTACK", "media:slot", 1), extra = """, "keywords": {"server": ["x"]}"""))
        AATKit.setTargetingInfo(mapOf("global" to listOf("g")))
        val recorder = Recorder()
        val global = AATKit.createAutoLoadBannerPlacement("Sticky", BannerSize.Banner320x53)!!
        global.listener = recorder
        global.startAutoReload()
        // One Recorder serves both placements, so its onHaveAd count is cumulative: 1, then 2.
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        assertEquals("global=g;server=x", MNGAdsFactory.lastPreference.keyword)

        val own = AATKit.createAutoLoadBannerPlacement("Sticky2", BannerSize.Banner320x53)!!
        own.targetingInfo = mapOf("sport" to listOf("tennis"))
        own.listener = recorder
        own.startAutoReload()
        assertTrue(waitUntil { recorder.count("onHaveAd") == 2 })
        assertEquals("sport=tennis;server=x", MNGAdsFactory.lastPreference.keyword)
    }
}
