/*
 * Implements every ActionTracker callback with an empty body, so an instance can be supplied
 * wherever a tracker is required while all ad events are ignored.
 */
package app.ad.tracker

import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker

/**
 * Holds no fields, so its callbacks have no effect no matter how often or in what order they are
 * called.
 */
class DefaultActionTracker : ActionTracker {
    override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {}
    override fun onAdRequestStarted(visxAdManager: VisxAdManager) {}
    override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {}
    override fun onAdLoadingFailed(message: String, errorCode: Int, isFatalError: Boolean) {}
    override fun onEffectChange(effect: String) {}
    override fun onVideoFinished() {}
    override fun onLandingPageOpened(internalAction: Boolean) {}
    override fun onInterstitialWillBeClosed() {}
    override fun onInterstitialClosed() {}
    override fun onAdSizeChanged(dpWidth: Int, dpHeight: Int) {}
    override fun onAdViewable() {}
    override fun onAdResponseReceived(visxAdManager: VisxAdManager, message: String) {}
    override fun onAdClicked() {}
    override fun onAdClosed() {}
    override fun onAdResumeApplication() {}
    override fun onAdLeftApplication() {}
}
