package example

import android.app.Activity
import android.os.Bundle
import android.view.Display
import android.widget.LinearLayout
import com.zendelia.visx.sdk.VisxAdManager

/**
 * The app side of the README example. Each part of the SDK adds one line to onCreate that starts
 * its own example in this activity.
 */
class ExampleActivity : Activity() {
    lateinit var layout: LinearLayout
        private set
    var richMediaAd: VisxAdManager? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(layout)
        // MediationExample.start initialises AATKit, which the feed-ad placement is created
        // through, so it runs first.
        MediationExample.start(this)
        FeedAdExample.start(this)
        // The rich-media ad is built only when the intent names an ad server; otherwise
        // richMediaAd stays null.
        intent.getStringExtra(EXTRA_AD_SERVER_URL)?.let { richMediaAd = showRichMediaAd(this, layout, it, ::log) }
    }

    // Robolectric's Activity on SDK 35 has no display of its own; a device answers with this one.
    @Suppress("DEPRECATION")
    override fun getDisplay(): Display = windowManager.defaultDisplay

    override fun onResume() {
        super.onResume()
        MediationExample.onResume(this)
    }

    override fun onPause() {
        // Mediation pauses before super.onPause, the reverse of onResume, where it resumes after
        // super.
        MediationExample.onPause(this)
        super.onPause()
    }

    companion object {
        const val EXTRA_RULES_URL = "rulesUrl"
        const val EXTRA_VIDEO_API_URL = "videoApiUrl"
        const val EXTRA_AD_SERVER_URL = "adServerUrl"
        /**
         * A process-wide list that ExampleRun polls and asserts on; log also prints each event.
         */
        val events = mutableListOf<String>()

        fun log(event: String) {
            events.add(event)
            println(event)
        }
    }
}
