/*
 * Runs the rewarded-video path through every adapter in cases, one SDK start per case. load clears
 * cached rules, restarts the SDK with a single REWARDED rule, waits for it to be cached, then
 * reloads a new placement whose Recorder collects the events; the tests show the ad and compare
 * the reward string or the order of pause and resume events. Each case destroys its placement
 * before the next one starts.
 */
package com.taltator.addapptr

import com.taltator.addapptr.MediationTestSupport.rule
import com.taltator.addapptr.MediationTestSupport.rules
import com.taltator.addapptr.MediationTestSupport.start
import com.taltator.addapptr.MediationTestSupport.waitUntil
import com.taltator.addapptr.internal.AdController
import com.taltator.addapptr.internal.config.ConfigCacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each rewarded adapter parses its ad id, loads through its network's SDK and passes the reward
 * on; an id it cannot parse ends in no ad.
 */
@RunWith(RobolectricTestRunner::class)
class RewardedAdaptersTest {
    /**
     * Per network: a valid adId, a badAdId expected to end in onNoAd, the exact reward event the
     * Recorder should log, and an optional extra fragment spliced into the rule.
     */
    private class Case(val network: String, val adId: String, val badAdId: String, val reward: String, val extra: String = "")

    /**
     * reward(null, null) means the adapter passed either a null reward or one whose name and value
     * are null.
     */
    private val cases = listOf(
        Case("ADCOLONY", "app:zone", "app", "reward(coins, 1)"),
        Case("APPLOVIN", "sdkkey:zone", ":zone", "reward(coins, 1)"),
        Case("APPLOVINMAX", "sdkkey:unit", "sdkkey", "reward(coins, 1)"),
        Case("BLUESTACK", "media:slot", "media", "reward(coins, 1)"),
        Case("DFP", "/1234/rewarded", "", "reward(coins, 1)", """, "extraInfo": "prebidConfigId=config|prebidAccountId=account""""),
        Case("FACEBOOK", "placement", "", "reward(null, null)"),
        Case("HUAWEI", "adid", "", "reward(coins, 1)"),
        Case("INMOBI", "x:account:1234", "x:account:notanumber", "reward(coins, 1)"),
        Case("IRONSOURCE", "appkey:placement", "appkey", "reward(coins, 1)"),
        Case("MINTEGRAL", "app:key:placement:unit", "app:key:placement", "reward(coins, 1)"),
        Case("OGURY", "asset:unit", "asset", "reward(coins, 1)"),
        Case("PUBNATIVE", "token:zone", "token", "reward(null, null)"),
        Case("VUNGLE2", "RewardedVideo:app:placement", "RewardedVideo:app", "reward(null, null)")
    )

    private fun load(network: String, adId: String, extra: String): Pair<Recorder, FullscreenPlacement> {
        // The cases share one app, so the rules cached by the last case are dropped.
        ConfigCacheManager.clearCacheRules()
        /**
         * A null bannerSize leaves the size out of the rule, and extra goes inside the rule
         * object.
         */
        start(rules(rule(network, adId, 1, "REWARDED", null, extra)))
        /**
         * The network name is the assertion message, so a failing case names itself.
         */
        assertTrue(network, waitUntil { ConfigCacheManager.readCacheRules() != null })
        val recorder = Recorder()
        val placement = AATKit.createRewardedVideoPlacement("Rewarded")!!
        placement.listener = recorder
        /**
         * reload returns without waiting; callers wait for onHaveAd themselves.
         */
        placement.reload()
        return recorder to placement
    }

    @Test
    fun eachAdapterLoadsShowsAndRewards() {
        for (case in cases) {
            val (recorder, placement) = load(case.network, case.adId, case.extra)
            // The recorded events are appended to the message to show what did happen if the wait
            // times out.
            assertTrue(case.network + recorder.events, waitUntil { recorder.count("onHaveAd") == 1 })
            assertTrue(case.network, placement.show())
            assertTrue(case.network + recorder.events, waitUntil { recorder.events.any { it.startsWith("reward") } })
            // single() fails on two reward events as well as on a wrong one.
            assertEquals(case.network + recorder.events, case.reward, recorder.events.single { it.startsWith("reward") })
            (placement as com.taltator.addapptr.internal.PlacementImplementation).destroy()
        }
    }

    @Test
    fun vungleRewardedVideoPausesTheAppUntilItsActivityResumes() {
        val (recorder, placement) = load("VUNGLE2", "RewardedVideo:app:placement", "")
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        assertTrue(placement.show())
        assertTrue(waitUntil { recorder.count("reward(null, null)") == 1 })
        // The activity the SDK holds is the one start passed to onActivityResume.
        val activity = AdController.activity!!
        // The test expects this pause and resume of the app's activity to produce onResumeAfterAd,
        // after the reward.
        AATKit.onActivityPause(activity)
        AATKit.onActivityResume(activity)
        assertEquals(listOf("onHaveAd", "onPauseForAd", "reward(null, null)", "onResumeAfterAd"), recorder.events)
        (placement as com.taltator.addapptr.internal.PlacementImplementation).destroy()
    }

    @Test
    fun adColonyRewardedVideoResumesTheAppWhenItCloses() {
        val (recorder, placement) = load("ADCOLONY", "app:zone", "")
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        assertTrue(placement.show())
        // No activity pause or resume is sent here; the resume event is expected from the ad
        // closing alone.
        assertTrue(waitUntil { recorder.count("onResumeAfterAd") == 1 })
        assertEquals(listOf("onHaveAd", "onPauseForAd", "reward(coins, 1)", "onResumeAfterAd"), recorder.events)
        (placement as com.taltator.addapptr.internal.PlacementImplementation).destroy()
    }

    @Test
    fun ironSourceAdUnloadedAfterItsCloseLeavesTheNextPlacementItsCallbacks() {
        val (first, firstPlacement) = load("IRONSOURCE", "appkey:placement", "")
        assertTrue(waitUntil { first.count("onHaveAd") == 1 })
        assertTrue(firstPlacement.show())
        assertTrue(waitUntil { first.count("reward(coins, 1)") == 1 })
        val second = Recorder()
        // Created in the same SDK session without another load, so it uses the same IRONSOURCE
        // rule.
        val secondPlacement = AATKit.createRewardedVideoPlacement("Rewarded2")!!
        secondPlacement.listener = second
        secondPlacement.reload()
        assertTrue(waitUntil { second.count("onHaveAd") == 1 })
        // The first placement drops its closed ad; the second one's ad still reports its reward.
        (firstPlacement as com.taltator.addapptr.internal.PlacementImplementation).destroy()
        assertTrue(secondPlacement.show())
        assertTrue(waitUntil { second.count("reward(coins, 1)") == 1 })
        (secondPlacement as com.taltator.addapptr.internal.PlacementImplementation).destroy()
    }

    @Test
    fun eachAdapterRefusesAnAdIdItCannotParse() {
        for (case in cases) {
            val (recorder, placement) = load(case.network, case.badAdId, case.extra)
            // Waits for any first event, then requires that onNoAd be the only one, with no
            // onHaveAd before it.
            assertTrue(case.network + recorder.events, waitUntil { recorder.events.isNotEmpty() })
            assertEquals(case.network, listOf("onNoAd"), recorder.events)
            (placement as com.taltator.addapptr.internal.PlacementImplementation).destroy()
        }
    }
}
