/*
 * Gives each rich-media test a fresh TestActivity, a running local ad server and a recording
 * tracker, and points AdController's shared server address at that server for the length of the
 * test. build makes a VisxAdManager and places its container in one of three layouts: alone in a
 * frame, as the middle item of a RecyclerView, or between two spacers in another scroll anchor.
 * waitFor pumps the main looper until a condition holds. loadCreative joins these steps: it queues
 * the HTML answer, builds the ad, waits for loading to start and then finishes the page load by
 * hand.
 */
package ad.controller

import adserver.RichMediaAdServer
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bb.AdSpec
import bb.AdType
import com.zendelia.visx.sdk.VisxAdManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helper: an app screen, the ad-server stand-in and a recording tracker for each test. */
abstract class RichMediaTestBase {
    /**
     * The server starts on construction, and JUnit makes a new instance for every test, so every
     * test gets its own running server.
     */
    val server = RichMediaAdServer().start()
    lateinit var activity: TestActivity
    val tracker = RecordingTracker()

    @Before
    fun startScreen() {
        // This is set before the activity and manager exist, so any ad built in the test asks the
        // local server.
        AdController.adServerUrl = server.url
        activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
    }

    @After
    fun stopServer() {
        server.stop()
        AdController.adServerUrl = "https://t.adkit.example/adj"
    }

    /** With a [scrollAnchor], the ad sits between two tall spacers inside it (in a RecyclerView, 200 px ones). */
    fun build(
        spec: AdSpec = AdSpec(Size(320, 50), AdType.INLINE), fixedSize: Boolean = false, scrollAnchor: ViewGroup? = null
    ): AdController {
        val manager = VisxAdManager.Builder().context(activity).actionTracker(tracker).adId("906571")
            .adSpec(spec).appDomain("example.org").fixedSize(fixedSize).anchorView(scrollAnchor).build()
        if (scrollAnchor == null) {
            activity.setContentView(FrameLayout(activity).apply { addView(manager.getAdContainer()) })
        } else if (scrollAnchor is RecyclerView) {
            val items = listOf(View(activity), manager.getAdContainer(), View(activity))
            scrollAnchor.layoutManager = LinearLayoutManager(activity)
            scrollAnchor.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = items.size
                // The view type equals the position, so onCreateViewHolder gets the index and
                // returns that prebuilt view; each of the three views is then held by exactly one
                // holder.
                override fun getItemViewType(position: Int) = position
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    items[viewType].apply { if (viewType != 1) layoutParams = RecyclerView.LayoutParams(320, 200) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
            activity.setContentView(scrollAnchor)
        } else {
            val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            // With these spacers, the ad starts 1000 px down the column.
            column.addView(View(activity), ViewGroup.LayoutParams(320, 1000))
            column.addView(manager.getAdContainer())
            column.addView(View(activity), ViewGroup.LayoutParams(320, 1000))
            scrollAnchor.addView(column)
            activity.setContentView(scrollAnchor)
        }
        return manager as AdController
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Each round runs the main looper's queued work and sleeps 20 ms, so work done on other
        // threads can land; the loop gives up after 10 s.
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The condition is checked once more after the loop, so a timeout fails with the tracker's
        // calls in the message.
        assertTrue("timed out; calls: ${tracker.calls}", condition())
    }

    /** Builds an ad, serves it this creative and finishes its page load, as the WebView would. */
    fun loadCreative(
        html: String = "<html><head></head><body>Ad</body></html>",
        spec: AdSpec = AdSpec(Size(320, 50), AdType.INLINE),
        fixedSize: Boolean = false,
        scrollAnchor: ViewGroup? = null
    ): AdController {
        server.answer(200, "text/html", html)
        val controller = build(spec, fixedSize, scrollAnchor)
        // Waits for the tracker's onAdLoadingStarted before reading adView, which the next line
        // requires to be non-null.
        waitFor { tracker.calls.contains("onAdLoadingStarted") }
        val adView = controller.adView!!
        // Robolectric's WebView does not load pages, so onPageFinished is called by hand with the
        // base URL of the last loadDataWithBaseURL call.
        shadowOf(adView).webViewClient.onPageFinished(adView, shadowOf(adView).lastLoadDataWithBaseURL.baseUrl)
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }
}
