/*
 * Shared fixture for the mediation tests: rule and rules assemble rules JSON by string
 * concatenation, start writes it to a temp file served by a new RulesServer and initializes the
 * SDK with that server's URL, and startWithRules also waits until the download is cached. reset
 * uses reflection to clear singleton state, covering the init flag, controller collections, server
 * queue, disabled networks, consents and global targeting. waitUntil and idleFor advance
 * Robolectric's main looper clock so queued SDK work runs. Recorder turns listener callbacks into
 * string events for order-sensitive assertions.
 */
package com.taltator.addapptr

import android.app.Activity
import android.os.Looper
import com.taltator.addapptr.internal.AdController
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper
import com.taltator.addapptr.internal.config.ConfigApiManager
import com.taltator.addapptr.internal.config.ConfigCacheManager
import com.taltator.addapptr.internal.config.ConfigDownloader
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rulesserver.RulesServer
import java.io.File
import java.time.Duration

/**
 * Test helper: the SDK's objects live as long as the test JVM, so each test starts them afresh,
 * with a rules server of its own.
 */
object MediationTestSupport {
    /**
     * One temp file for the whole run; each start overwrites it, so only the latest rules are
     * served, and it is deleted when the JVM exits.
     */
    val rulesFile: File = File.createTempFile("rules", ".json").apply { deleteOnExit() }
    /**
     * Stopped and replaced by every start; callers read it with a non-null assertion after start.
     */
    var server: RulesServer? = null

    /**
     * percentage is fixed at 0, bannerSize is dropped entirely when null, and extra must begin
     * with a comma because it is spliced in just before the closing brace. Example: rule("ADMOB",
     * "unit", 1) gives {"network": "ADMOB", "adId": "unit", "adType": "BANNER", "priority": 1,
     * "percentage": 0, "bannerSize": "320x53"}.
     */
    fun rule(network: String, adId: String, priority: Int, adType: String = "BANNER", bannerSize: String? = "320x53", extra: String = "") =
        """{"network": "$network", "adId": "$adId", "adType": "$adType", "priority": $priority, "percentage": 0""" +
            (bannerSize?.let { """, "bannerSize": "$it"""" } ?: "") + extra + "}"

    /**
     * joinToString separates the rules with ", ", keeping the array valid JSON; extra, again
     * starting with a comma, adds top-level keys after the rules array.
     */
    fun rules(vararg rules: String, placements: String = "{}", extra: String = "") =
        """{"placements": $placements, "rules": [${rules.joinToString()}]$extra}"""

    /** The two-network rules: Mintegral (empty unit id, fails) first, then AdColony. */
    val twoBannerNetworks = rules(
        rule("MINTEGRAL", "app:key:placement:", 1),
        rule("ADCOLONY", "app:zone", 2)
    )

    /** Fresh SDK state, a rules server serving [rulesJson], init, and a resumed activity. */
    fun start(rulesJson: String, resume: Boolean = true, unreachableHosts: Collection<String> = emptyList()): Activity {
        // reset runs before anything is written or started, so init sees cleared singletons.
        reset()
        rulesFile.writeText(rulesJson)
        server?.stop()
        server = RulesServer(rulesFile).start()
        // Unreachable hosts are registered before init, so the very first download already meets
        // them.
        server!!.unreachableHosts.addAll(unreachableHosts)
        AATKit.init(AATKitConfiguration(RuntimeEnvironment.getApplication(), rulesUrl = server!!.url))
        // setup() takes the activity through create, start and resume, but the SDK only learns of
        // it through onActivityResume, which resume = false skips.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (resume) {
            AATKit.onActivityResume(activity)
        }
        return activity
    }

    /** [start], then waits until the downloaded rules are cached. */
    fun startWithRules(rulesJson: String): Activity = start(rulesJson).also {
        // Fails the test if no rules are cached within waitUntil's defaults, 200 rounds of 100 ms,
        // that is 20 s of looper time.
        assertTrue(waitUntil { ConfigCacheManager.readCacheRules() != null })
    }

    fun reset() {
        // Clearing the flag lets the next start initialize the SDK from scratch.
        setField(AATKit, "initialized", false)
        setField(ConfigDownloader, "running", false)
        setField(AdController, "activity", null)
        setField(AdController, "lastRules", null)
        // Emptied in place rather than replaced, so the controller keeps the same collection
        // instances.
        for (name in listOf("allPlacements", "autoLoadBanners", "bannerCaches")) {
            (field(AdController, name) as MutableCollection<*>).clear()
        }
        AdController.networkWhitelistForTargeting.clear()
        (field(ConfigApiManager, "servers") as MutableMap<String, Int>).let { servers ->
            val queue = field(ConfigApiManager, "availableServers") as MutableCollection<String?>
            // Each known server's count goes back to 0 and the server is queued again, so every
            // test's download starts with all servers available.
            queue.clear()
            servers.keys.forEach { servers[it] = 0; queue.add(it) }
        }
        SupportedNetworks.disabledNetworks.clear()
        (field(ConsentHelper, "networkConsents") as MutableMap<*, *>).clear()
        // Child-directed and global targeting settings are cleared so keyword tests begin without
        // leftovers.
        ChildNetworkStopList.isChildDirected = false
        GlobalTargetingInformation.keywordTargetingMap = null
        GlobalTargetingInformation.contentTargetingUrl = null
        GlobalTargetingInformation.keywordTargetingFromServer = null
        setField(FeedAdHelper, "clientTokenInUse", null)
    }

    /** Runs the main looper, letting [step] of clock time pass each round, until [done] holds. */
    fun waitUntil(step: Duration = Duration.ofMillis(100), rounds: Int = 200, done: () -> Boolean): Boolean {
        // done is checked before each round, so a condition already true returns at once; after
        // the last round one final check decides. The short real sleep lets other threads progress
        // while the looper clock moves by step. Defaults give 200 × 100 ms = 20 s of looper time
        // and at least 5 s of wall time.
        repeat(rounds) {
            if (done()) return true
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(step)
        }
        return done()
    }

    fun idleFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /**
     * getDeclaredField finds private fields of the object's own class only, not ones inherited
     * from a superclass.
     */
    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun setField(owner: Any, name: String, value: Any?) {
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }
}

/** Records every listener call of a placement, as "call(network)" lines. */
class Recorder : AutoLoadBannerPlacementListener, AutoLoadMultiSizeBannerPlacementListener, FullscreenPlacementListener, NativeAdPlacementListener,
    AATKit.StatisticsListener, ImpressionListener, BannerCache.CacheDelegate {
    /**
     * Events in call order; impressions and banner views are kept separately as objects.
     */
    val events = mutableListOf<String>()
    val impressions = mutableListOf<AATKitImpression>()
    val bannerViews = mutableListOf<BannerPlacementLayout>()

    override fun onHaveAd(placement: Placement) { events.add("onHaveAd") }
    override fun onNoAd(placement: Placement) { events.add("onNoAd") }
    override fun onPauseForAd(placement: Placement) { events.add("onPauseForAd") }
    override fun onResumeAfterAd(placement: Placement) { events.add("onResumeAfterAd") }
    override fun onHaveAdWithBannerView(placement: Placement, bannerView: BannerPlacementLayout) {
        events.add("onHaveAdWithBannerView")
        bannerViews.add(bannerView)
    }
    /**
     * A null reward, name or value prints as "null", which is why some cases expect reward(null,
     * null).
     */
    override fun onUserEarnedIncentive(placement: Placement, reward: AATKitReward?) { events.add("reward(${reward?.name}, ${reward?.value})") }
    override fun countedAdSpace(placement: Placement) { events.add("adspace") }
    override fun countedMediationCycle(placement: Placement) { events.add("cycle") }
    override fun countedRequest(placement: Placement, network: AdNetwork) { events.add("request($network)") }
    override fun countedResponse(placement: Placement, network: AdNetwork) { events.add("response($network)") }
    override fun countedImpression(placement: Placement, network: AdNetwork) { events.add("impression($network)") }
    override fun countedVimpression(placement: Placement, network: AdNetwork) { events.add("vimpression($network)") }
    override fun countedNimpression(placement: Placement, network: AdNetwork) { events.add("nimpression($network)") }
    override fun countedDirectDealImpression(placement: Placement, network: AdNetwork) { events.add("directDealImpression($network)") }
    override fun countedClick(placement: Placement, network: AdNetwork) { events.add("click($network)") }
    /**
     * Kept as objects so price and mediation type can be checked; nothing is added to events.
     */
    override fun didCountImpression(placement: Placement, impression: AATKitImpression) { impressions.add(impression) }
    override fun firstBannerLoaded() { events.add("firstBannerLoaded") }

    /**
     * Counts exact matches only, so events with a network suffix must be given in full.
     */
    fun count(event: String) = events.count { it == event }
}
