package example

import com.zalnenor.android.min.ApiUrls

/**
 * The video SDK's part of the example, reached through the mediation SDK: a rewarded video whose
 * rule names the FEEDAD network plays a video ad of the video SDK from the video ad server named
 * in the intent. The end of the ad is the reward.
 */
object FeedAdExample {
    fun start(activity: ExampleActivity) {
        // The video SDK's base URL is set before the placement is created; without the extra,
        // ApiUrls keeps its own value.
        activity.intent.getStringExtra(ExampleActivity.EXTRA_VIDEO_API_URL)?.let { ApiUrls.baseUrl = it }
        MediationExample.showRewardedWhenLoaded("ExampleFeedAd", "feedad")
    }
}
