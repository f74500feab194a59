/*
 * Checks how rules reach placements: downloads that fall through unreachable or unparsable hosts,
 * and the cache ages that decide whether cached rules are used without download, used as a
 * fallback or ignored. Tests seed the cache with writeCache before start, then probe with
 * requestBanner, which returns a layout only once rules have arrived. The test server records the
 * hosts it was asked, in order, so the fallback sequence can be asserted.
 */
package com.taltator.addapptr

import com.taltator.addapptr.MediationTestSupport.rule
import com.taltator.addapptr.MediationTestSupport.rules
import com.taltator.addapptr.MediationTestSupport.start
import com.taltator.addapptr.MediationTestSupport.startWithRules
import com.taltator.addapptr.MediationTestSupport.twoBannerNetworks
import com.taltator.addapptr.MediationTestSupport.waitUntil
import com.taltator.addapptr.internal.config.ConfigCacheManager
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RulesDownloadTest {
    /**
     * Expected order of the config hosts; tests tell the server which of them to treat as
     * unreachable.
     */
    private val hosts = listOf("rules.config-host.example", "rules2.config-host.example", "rules3.config-host.example")
    /**
     * Evaluated on each access, so it gives the server of the latest start.
     */
    private val server get() = MediationTestSupport.server!!

    /** An in-feed request answers with a banner only once rules have reached the placement. */
    private fun requestBanner(): BannerPlacementLayout? {
        val placement = AATKit.createInfeedBannerPlacement("Feed", null)!!
        var answer: BannerPlacementLayout? = null
        // Kept apart from answer because a null layout is itself a valid answer.
        var answered = false
        placement.requestAd(BannerRequest(null), object : BannerRequestCompletionListener {
            override fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?) {
                answer = layout
                answered = true
            }
        })
        // Unlike the in-feed tests' helper, a missing answer fails here at once.
        assertTrue(waitUntil { answered })
        return answer
    }

    private fun writeCache(json: String, ageHours: Long) {
        // The cache is written before start runs init, so preferences are set up here.
        SharedPreferencesHelper.init(RuntimeEnvironment.getApplication())
        ConfigCacheManager.writeRules(json)
        // Backdates the cache timestamp: ageHours 40 stores now minus 144,000,000 ms under the key
        // the cache is read with.
        SharedPreferencesHelper.write("aatkit_cached_rules_timestamp_", (System.currentTimeMillis() - ageHours * 3600 * 1000).toString())
    }

    @Test
    fun failedServersAreLeftForTheNextOneAndTheRulesAreCached() {
        // The first two hosts fail, so all three are asked and the third one's rules are cached
        // verbatim.
        start(twoBannerNetworks, unreachableHosts = hosts.take(2))
        assertTrue(waitUntil { ConfigCacheManager.readCacheRules() != null })
        assertEquals(hosts, server.requestedHosts)
        assertEquals(twoBannerNetworks, ConfigCacheManager.readCacheRules())
        assertNotNull(requestBanner())
    }

    @Test
    fun cachedRulesOlderThan36HoursAreUsedWhenNoServerAnswers() {
        writeCache(twoBannerNetworks, ageHours = 40)
        // The server offers only {} and every host fails, so a banner can only come from the
        // 40-hour-old cache.
        start("{}", unreachableHosts = hosts)
        // The result is ignored; the banner check decides.
        waitUntil { server.requestedHosts.size == 3 }
        assertNotNull(requestBanner())
        // Each server is asked once; the resume's download then finds all of them waiting out
        // their failure and asks the first default.
        assertEquals(hosts, server.requestedHosts.take(3))
    }

    @Test
    fun cachedRulesYoungerThan36HoursAreUsedWithoutDownload() {
        writeCache(twoBannerNetworks, ageHours = 1)
        start("{}")
        assertNotNull(requestBanner())
        // An empty host list shows the one-hour-old cache was used with no download.
        assertTrue(server.requestedHosts.isEmpty())
    }

    @Test
    fun cachedRulesOlderThan14DaysAreNotUsed() {
        writeCache(twoBannerNetworks, ageHours = 15 * 24)
        start("{}", unreachableHosts = hosts)
        // 360 hours is past the 14-day limit, so with no host answering there are no rules and no
        // banner.
        assertNull(requestBanner())
    }

    @Test
    fun unparsableRulesCountAsAFailedServer() {
        // Only the first host answers, with invalid JSON; the other two are unreachable, so all
        // three are asked and nothing is cached.
        start("not json", unreachableHosts = hosts.drop(1))
        waitUntil { server.requestedHosts.size == 3 }
        assertNull(ConfigCacheManager.readCacheRules())
    }

    @Test
    fun placementWithoutRulesReportsNoAdAfterTenSeconds() {
        startWithRules(rules(rule("ADCOLONY", "app:zone", 1)))
        val recorder = Recorder()
        // The only rule is a BANNER rule, leaving this fullscreen placement with none of its own.
        val placement = AATKit.createFullscreenPlacement("Interstitial")!!
        placement.listener = recorder
        assertTrue(placement.reload())
        // 9 s then 2 s brackets the ten-second limit: nothing after 9 s, a single onNoAd after 11
        // s.
        MediationTestSupport.idleFor(Duration.ofSeconds(9))
        assertTrue(recorder.events.isEmpty())
        MediationTestSupport.idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("onNoAd"), recorder.events)
    }
}
