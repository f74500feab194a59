/*
 * Implements the tracker callbacks by appending a label to calls, so tests can check with
 * containsAll which callbacks ran. Labels with a value carry it after a space, such as
 * onAdSizeChanged 300:250 or onEffectChange sticky. Failures are also kept as pairs of code and
 * fatal flag, so tests can compare them as a list.
 */
package ad.controller

import app.ad.tracker.AbstractActionTracker
import com.zendelia.visx.sdk.VisxAdManager

/** Test helper: records the tracker calls by name, with their main argument. */
class RecordingTracker : AbstractActionTracker() {
    /**
     * Grows for the tracker's whole lifetime; tests clear it by hand before loading a second ad.
     */
    val calls = mutableListOf<String>()
    val failures = mutableListOf<Pair<Int, Boolean>>()

    override fun onAdLoadingStarted(visxAdManager: VisxAdManager) { calls += "onAdLoadingStarted" }
    override fun onAdRequestStarted(visxAdManager: VisxAdManager) { calls += "onAdRequestStarted" }
    override fun onAdResponseReceived(visxAdManager: VisxAdManager, message: String) { calls += "onAdResponseReceived" }
    override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) { calls += "onAdLoadingFinished" }
    /**
     * Each failure adds to both lists: a label with the code, and the pair.
     */
    override fun onAdLoadingFailed(message: String, errorCode: Int, isFatalError: Boolean) {
        calls += "onAdLoadingFailed $errorCode"
        failures += errorCode to isFatalError
    }
    override fun onEffectChange(effect: String) { calls += "onEffectChange $effect" }
    override fun onVideoFinished() { calls += "onVideoFinished" }
    override fun onLandingPageOpened(internalAction: Boolean) { calls += "onLandingPageOpened" }
    override fun onInterstitialWillBeClosed() { calls += "onInterstitialWillBeClosed" }
    override fun onInterstitialClosed() { calls += "onInterstitialClosed" }
    override fun onAdSizeChanged(dpWidth: Int, dpHeight: Int) { calls += "onAdSizeChanged $dpWidth:$dpHeight" }
    override fun onAdViewable() { calls += "onAdViewable" }
    override fun onAdClicked() { calls += "onAdClicked" }
    override fun onAdClosed() { calls += "onAdClosed" }
    override fun onAdResumeApplication() { calls += "onAdResumeApplication" }
    override fun onAdLeftApplication() { calls += "onAdLeftApplication" }
}
