/*
 * Exercises the banner cache. It fills to its configured size on creation and refills after
 * banners are consumed, telling its delegate about the first banner only once. It retries a failed
 * load after a fixed interval until it is destroyed. Once the placement's per-session impression
 * cap is reached, it stops handing out banners and stops refilling.
 */
package com.taltator.addapptr

import com.taltator.addapptr.MediationTestSupport.rule
import com.taltator.addapptr.MediationTestSupport.rules
import com.taltator.addapptr.MediationTestSupport.startWithRules
import com.taltator.addapptr.MediationTestSupport.twoBannerNetworks
import com.taltator.addapptr.MediationTestSupport.waitUntil
import com.taltator.addapptr.internal.BannerCacheImplementation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerCacheTest {

    /**
     * Starts the kit with the given rules and creates a cache named Cache whose delegate is the
     * recorder.
     */
    private fun createCache(json: String, size: Int, recorder: Recorder): BannerCacheImplementation {
        startWithRules(json)
        val configuration = BannerCacheConfiguration("Cache", size)
        configuration.delegate = recorder
        return AATKit.createBannerCache(configuration) as BannerCacheImplementation
    }

    @Test
    fun cacheFillsHandsOutBannersAndRefills() {
        val recorder = Recorder()
        val cache = createCache(twoBannerNetworks, 2, recorder)
        assertTrue(waitUntil { cache.loadedBanners.size == 2 })
        assertEquals(1, recorder.count("firstBannerLoaded"))

        assertNotNull(cache.consume())
        assertNotNull(cache.consume())
        assertTrue(waitUntil { cache.loadedBanners.size == 2 })
        // The count is still one: the refill does not repeat firstBannerLoaded.
        assertEquals(1, recorder.count("firstBannerLoaded"))
    }

    @Test
    fun emptyCacheRetriesFailedLoadsAfterTheInterval() {
        val recorder = Recorder()
        // The only rule is MINTEGRAL, whose load fails here, so the cache stays empty.
        val cache = createCache(rules(rule("MINTEGRAL", "app:key:placement:", 1)), 1, recorder)
        cache.setStatisticsListener(recorder)
        assertNull(cache.consume())
        // The first request ran when the cache was made; its failure is retried after 10 s.
        MediationTestSupport.idleFor(Duration.ofSeconds(9))
        // At 9 s the retry has not run; by 11 s it has run exactly once. After destroy, 30 more
        // seconds add no request.
        assertEquals(0, recorder.count("request(MINTEGRAL)"))
        MediationTestSupport.idleFor(Duration.ofSeconds(2))
        assertEquals(1, recorder.count("request(MINTEGRAL)"))
        cache.destroy()
        MediationTestSupport.idleFor(Duration.ofSeconds(30))
        assertEquals(1, recorder.count("request(MINTEGRAL)"))
    }

    @Test
    fun impressionCapStopsConsumeAndFilling() {
        val recorder = Recorder()
        // Caps the Cache placement at one impression per session.
        val cache = createCache(
            twoBannerNetworks.replace(
                "\"placements\": {}",
                "\"placements\": {\"Cache\": [{\"name\": \"Cache\", \"share\": 1, \"maxImpressionsPerSession\": 1}]}"
            ),
            1, recorder
        )
        cache.setStatisticsListener(recorder)
        assertTrue(waitUntil { cache.loadedBanners.size == 1 })
        assertNotNull(cache.consume())
        assertTrue(waitUntil { cache.loadedBanners.size == 1 })
        // The first consume used the one allowed impression, so consume returns null even with a
        // banner loaded, and so does consume(true); that banner stays in the cache.
        assertNull(cache.consume())
        assertNull(cache.consume(true))
        assertEquals(1, cache.loadedBanners.size)
    }
}
