/*
 * Serves a bundled HTML creative from a loopback HTTP server and shows it as a 320x50 inline ad
 * through the VISX SDK. Call startRichMediaAdServer first and pass the server's url to
 * showRichMediaAd. That function points AdController at the server, builds a VisxAdManager whose
 * tracker turns each callback into a log line, and puts the manager's ad container into the given
 * view group. The caller keeps the returned manager, and nothing here stops the server.
 */
package example

import ad.controller.AdController
import adserver.RichMediaAdServer
import android.app.Activity
import android.util.Size
import android.view.ViewGroup
import app.ad.tracker.AbstractActionTracker
import bb.AdSpec
import bb.AdType
import com.zendelia.visx.sdk.VisxAdManager
import java.io.File

/** Starts the ad-server stand-in on this machine, answering with the example creative. */
fun startRichMediaAdServer(): RichMediaAdServer = RichMediaAdServer().start().apply {
    // getResource gives null when the creative is not on the test classpath, so the !! fails here.
    // File(URI) accepts only file: URIs, so the creative must sit in an unpacked resources folder,
    // not inside a jar.
    answer(File(RichMediaAdServer::class.java.getResource("/example/rich-media-ad.html")!!.toURI()))
}

/**
 * Shows an inline 320x50 rich-media ad from the ad server at [serverUrl] in [container] and hands
 * every tracker call to [log]. The ad reports loading finished when its WebView finishes the page.
 */
fun showRichMediaAd(activity: Activity, container: ViewGroup, serverUrl: String, log: (String) -> Unit): VisxAdManager {
    // The url is set on the class, not on this manager, so it stays set after this function
    // returns and is shared with any other code that reads it.
    AdController.adServerUrl = serverUrl
    val tracker = object : AbstractActionTracker() {
        override fun onAdRequestStarted(visxAdManager: VisxAdManager) = log("rich-media: onAdRequestStarted")
        override fun onAdResponseReceived(visxAdManager: VisxAdManager, message: String) = log("rich-media: onAdResponseReceived $message")
        override fun onAdLoadingStarted(visxAdManager: VisxAdManager) = log("rich-media: onAdLoadingStarted")
        override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) = log("rich-media: onAdLoadingFinished $message")
        // isFatalError is left out of this log line, as internalAction is further down.
        override fun onAdLoadingFailed(message: String, errorCode: Int, isFatalError: Boolean) = log("rich-media: onAdLoadingFailed $errorCode $message")
        override fun onEffectChange(effect: String) = log("rich-media: onEffectChange $effect")
        override fun onAdSizeChanged(dpWidth: Int, dpHeight: Int) = log("rich-media: onAdSizeChanged $dpWidth x $dpHeight")
        override fun onAdViewable() = log("rich-media: onAdViewable")
        override fun onAdClicked() = log("rich-media: onAdClicked")
        override fun onAdClosed() = log("rich-media: onAdClosed")
        override fun onLandingPageOpened(internalAction: Boolean) = log("rich-media: onLandingPageOpened")
        override fun onAdLeftApplication() = log("rich-media: onAdLeftApplication")
        override fun onAdResumeApplication() = log("rich-media: onAdResumeApplication")
        override fun onVideoFinished() = log("rich-media: onVideoFinished")
        override fun onInterstitialWillBeClosed() = log("rich-media: onInterstitialWillBeClosed")
        override fun onInterstitialClosed() = log("rich-media: onInterstitialClosed")
    }
    val manager = VisxAdManager.Builder().context(activity).actionTracker(tracker).adId("906571")
        .adSpec(AdSpec(Size(320, 50), AdType.INLINE)).appDomain("example.org").build()
    container.addView(manager.getAdContainer())
    return manager
}
