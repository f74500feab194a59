package example

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.FullscreenPlacementListener
import com.taltator.addapptr.Placement
import com.zalnenor.android.min.ApiUrls

/**
 * The video SDK's part of the example, reached through the mediation SDK: a rewarded video whose
 * rule names the FEEDAD network plays a video ad of the video SDK from the video ad server named
 * in the intent. The end of the ad is the reward.
 */
object FeedAdExample {
    fun start(activity: ExampleActivity) {
        activity.intent.getStringExtra(ExampleActivity.EXTRA_VIDEO_API_URL)?.let { ApiUrls.baseUrl = it }
        val rewarded = AATKit.createRewardedVideoPlacement("ExampleFeedAd") ?: return
        rewarded.listener = object : FullscreenPlacementListener {
            override fun onHaveAd(placement: Placement) {
                ExampleActivity.log("feedad: onHaveAd, show() = ${rewarded.show()}")
            }
            override fun onNoAd(placement: Placement) = ExampleActivity.log("feedad: onNoAd")
            override fun onPauseForAd(placement: Placement) = ExampleActivity.log("feedad: onPauseForAd")
            override fun onResumeAfterAd(placement: Placement) = ExampleActivity.log("feedad: onResumeAfterAd")
            override fun onUserEarnedIncentive(placement: Placement, reward: AATKitReward?) =
                ExampleActivity.log("feedad: reward ${reward?.name} ${reward?.value}")
        }
        rewarded.reload()
    }
}
