/*
 * Starts the mediation SDK with the rules URL from the activity's intent and builds a banner whose
 * listeners write each event through ExampleActivity.log. It then sets up a rewarded video with
 * showRewardedWhenLoaded, which FeedAdExample also calls for its own placement. ExampleRun looks
 * for the logged lines, so the text of each log call is what the run waits on. onResume and
 * onPause forward the activity's lifecycle.
 */
package example

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AATKitImpression
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AutoLoadBannerPlacementListener
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.FullscreenPlacementListener
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.Placement

/**
 * The mediation SDK's part of the example: start against the rules server named in the intent,
 * then a sticky auto-load banner at the top of the activity.
 */
object MediationExample {
    fun start(activity: ExampleActivity) {
        // The rules URL is read from the intent extra and is null when the extra is absent.
        AATKit.init(AATKitConfiguration(activity.application, rulesUrl = activity.intent.getStringExtra(ExampleActivity.EXTRA_RULES_URL)))
        // If no banner placement is returned, start returns here and the rewarded video below is
        // not set up either.
        val banner = AATKit.createAutoLoadBannerPlacement("ExampleBanner", BannerSize.Banner320x53) ?: return
        banner.listener = object : AutoLoadBannerPlacementListener {
            override fun onHaveAd(placement: Placement) = ExampleActivity.log("banner: onHaveAd(${placement.getName()})")
            override fun onNoAd(placement: Placement) = ExampleActivity.log("banner: onNoAd(${placement.getName()})")
            override fun onPauseForAd(placement: Placement) = ExampleActivity.log("banner: onPauseForAd(${placement.getName()})")
            override fun onResumeAfterAd(placement: Placement) = ExampleActivity.log("banner: onResumeAfterAd(${placement.getName()})")
        }
        // Only requests and responses are logged; the other counters do nothing.
        banner.statisticsListener = object : AATKit.StatisticsListener {
            override fun countedAdSpace(placement: Placement) {}
            override fun countedMediationCycle(placement: Placement) {}
            override fun countedRequest(placement: Placement, network: AdNetwork) = ExampleActivity.log("banner: request to $network")
            override fun countedResponse(placement: Placement, network: AdNetwork) = ExampleActivity.log("banner: response from $network")
            override fun countedImpression(placement: Placement, network: AdNetwork) {}
            override fun countedVimpression(placement: Placement, network: AdNetwork) {}
            override fun countedNimpression(placement: Placement, network: AdNetwork) {}
            override fun countedDirectDealImpression(placement: Placement, network: AdNetwork) {}
            override fun countedClick(placement: Placement, network: AdNetwork) {}
        }
        banner.impressionListener = object : ImpressionListener {
            // ExampleRun waits for a logged line containing impression, and asserts that one names
            // ADCOLONY, so this text must keep that word and the network name.
            override fun didCountImpression(placement: Placement, impression: AATKitImpression) =
                ExampleActivity.log("banner: impression ${impression.adNetwork} ${impression.bannerSize} shown")
        }
        // The banner view is placed in the activity's layout before auto reload starts.
        activity.layout.addView(banner.placementView)
        banner.startAutoReload()

        showRewardedWhenLoaded("ExampleRewarded", "rewarded")
    }

    /** A rewarded video, shown as soon as it is loaded; its calls are logged under [tag]. */
    fun showRewardedWhenLoaded(name: String, tag: String) {
        // When no placement is returned, nothing is set up and nothing is logged.
        val rewarded = AATKit.createRewardedVideoPlacement(name) ?: return
        rewarded.listener = object : FullscreenPlacementListener {
            override fun onHaveAd(placement: Placement) {
                // The ad is shown from the load callback itself, and the value returned by show()
                // is logged in the same line.
                ExampleActivity.log("$tag: onHaveAd, show() = ${rewarded.show()}")
            }
            override fun onNoAd(placement: Placement) = ExampleActivity.log("$tag: onNoAd")
            override fun onPauseForAd(placement: Placement) = ExampleActivity.log("$tag: onPauseForAd")
            override fun onResumeAfterAd(placement: Placement) = ExampleActivity.log("$tag: onResumeAfterAd")
            // reward may be null, which logs "reward null null". ExampleRun expects exactly that
            // for the feedad tag, and "reward coins 1" for the rewarded tag.
            override fun onUserEarnedIncentive(placement: Placement, reward: AATKitReward?) =
                ExampleActivity.log("$tag: reward ${reward?.name} ${reward?.value}")
        }
        // The listener is set before reload() so that the load started here reports to it.
        rewarded.reload()
    }

    /**
     * Called from ExampleActivity.onResume after super, while onPause below is called before
     * super.
     */
    fun onResume(activity: ExampleActivity) = AATKit.onActivityResume(activity)

    fun onPause(activity: ExampleActivity) = AATKit.onActivityPause(activity)
}
