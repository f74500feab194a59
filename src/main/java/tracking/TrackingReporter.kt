/*
 * Routes what an adapter reports in two ways. Load results go to the internal tracker, and a
 * failure is always fatal with the MEDIATION_NO_AD code. Clicks and closes go straight to the
 * app's ActionTracker.
 */
package tracking

import ad.controller.AdController
import app.ad.tracker.AdErrorType
import app.ad.tracker.InternalActionTrackerImpl
import com.zendelia.visx.sdk.adview.tracker.ActionTracker

/** What a mediation adapter reports back to the SDK. */
class TrackingReporter(
    private val internalTracker: InternalActionTrackerImpl,
    private val actionTracker: ActionTracker,
    private val controller: AdController
) {
    fun onAdLoaded() = internalTracker.onAdLoadingFinished(controller, "AdLoadingFinished")

    fun onAdFailedToLoad(message: String) = internalTracker.onAdLoadingFailed(message, AdErrorType.MEDIATION_NO_AD.code, true)

    fun onAdClicked() = actionTracker.onAdClicked()

    fun onAdClosed() = actionTracker.onAdClosed()
}
