/*
 * Checks how consent and child-directed settings change mediation for rewarded placements.
 * Child-directed requests skip stop-listed networks and tag AdMob's request configuration.
 * Withheld non-IAB consent stops one network and asks another for non-personalised ads. A TCF
 * string in the shared preferences wins over non-IAB values. A consent opt-in in the rules reaches
 * a callback registered afterwards.
 */
package com.taltator.addapptr

import android.preference.PreferenceManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.huawei.hms.ads.HwAds
import com.taltator.addapptr.MediationTestSupport.rule
import com.taltator.addapptr.MediationTestSupport.rules
import com.taltator.addapptr.MediationTestSupport.start
import com.taltator.addapptr.MediationTestSupport.startWithRules
import com.taltator.addapptr.MediationTestSupport.waitUntil
import com.taltator.addapptr.internal.config.ConfigCacheManager
import com.taltator.addapptr.internal.module.ManagedConsentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    @Suppress("DEPRECATION")
    private fun iabValues(vararg values: Pair<String, Any>) {
        // Writes IAB keys to the default shared preferences, storing Int values as ints and
        // anything else as its string; commit writes them synchronously, before the load reads
        // them.
        val editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        values.forEach { (key, value) -> if (value is Int) editor.putInt(key, value) else editor.putString(key, value.toString()) }
        editor.commit()
    }

    /** Loads a rewarded ad with [json] as rules, after [setup] has set what the app sets. */
    private fun loadRewarded(json: String, setup: () -> Unit = {}): Recorder {
        // Drops rules cached by an earlier call, so this load caches json afresh.
        ConfigCacheManager.clearCacheRules()
        start(json)
        setup()
        // The placement is made only once the rules are cached, so it is created under them.
        assertTrue(waitUntil { ConfigCacheManager.readCacheRules() != null })
        val recorder = Recorder()
        val placement = AATKit.createRewardedVideoPlacement("Rewarded")!!
        placement.listener = recorder
        placement.setStatisticsListener(recorder)
        placement.reload()
        // Exactly one of onHaveAd or onNoAd ends the load.
        assertTrue(waitUntil { recorder.count("onHaveAd") + recorder.count("onNoAd") == 1 })
        return recorder
    }

    @Test
    fun childDirectedSkipsStopListedNetworksAndTagsTheRequest() {
        val recorder = loadRewarded(
            rules(rule("BLUESTACK", "media:slot", 1, "REWARDED", null), rule("ADMOB", "unit", 2, "REWARDED", null))
        ) { AATKit.setIsChildDirected(true) }
        // Filtering on the re prefix keeps request and response events. BLUESTACK never appears,
        // so under child-directed treatment it is skipped before being asked.
        assertEquals(listOf("request(ADMOB)", "response(ADMOB)"), recorder.events.filter { it.startsWith("re") })
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, MobileAds.getRequestConfiguration().tagForChildDirectedTreatment)
    }

    @Test
    fun withheldConsentStopsFacebookAndAsksAdMobForNonPersonalisedAds() {
        iabValues("IABTCF_gdprApplies" to 1)
        val recorder = loadRewarded(
            rules(rule("FACEBOOK", "placement", 1, "REWARDED", null), rule("ADMOB", "unit", 2, "REWARDED", null))
        ) {
            AATKit.setConsentForNetwork(AdNetwork.FACEBOOK, NonIABConsent.WITHHELD)
            AATKit.setConsentForNetwork(AdNetwork.ADMOB, NonIABConsent.WITHHELD)
        }
        // FACEBOOK is requested but gives no response, and the load falls through to ADMOB.
        assertEquals(listOf("request(FACEBOOK)", "request(ADMOB)", "response(ADMOB)"), recorder.events.filter { it.startsWith("re") })
        // npa set to 1 in the AdMob adapter extras marks the request as non-personalised.
        assertEquals("1", RewardedAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
    }

    @Test
    fun tcfConsentStringReachesTheNetworkInsteadOfNonIabValues() {
        iabValues("IABTCF_gdprApplies" to 1, "IABTCF_TCString" to "CPtcfString")
        val withheld = { AATKit.setConsentForNetwork(AdNetwork.ADMOB, NonIABConsent.WITHHELD) }
        loadRewarded(rules(rule("HUAWEI", "adid", 1, "REWARDED", null)), withheld)
        // The TCF string reaches HUAWEI as its consent. The second load shows that ADMOB, despite
        // its withheld non-IAB consent, gets no npa extras bundle.
        assertEquals("CPtcfString", HwAds.getRequestOptions().consent)
        assertEquals(0, HwAds.getRequestOptions().nonPersonalizedAd)
        loadRewarded(rules(rule("ADMOB", "unit", 1, "REWARDED", null)), withheld)
        assertNull(RewardedAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter::class.java))
    }

    @Test
    fun rulesAskingForConsentFireTheCallbackRegisteredLater() {
        startWithRules(rules(extra = """, "consentOptIn": true"""))
        var calls = 0
        ManagedConsentManager.setCallbackToConsentNeedsUi { calls++ }
        // Setting consentOptIn after the rules asked for it calls the callback exactly once.
        ManagedConsentManager.consentOptIn = true
        assertEquals(1, calls)
    }
}
