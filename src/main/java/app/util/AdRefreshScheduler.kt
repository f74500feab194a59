/*
 * Supplies a Runnable that, when run, ends an ad's lifetime: unless the tracker's hasSize flag is
 * set, it logs an expiry notice and reinitializes the ad controller.
 */
package app.util

import ad.controller.AdController
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import app.ad.tracker.InternalActionTrackerImpl

object AdRefreshScheduler {

    var expiry = -1

    /**
     * Creating the Runnable does nothing by itself, and hasSize is read only when the Runnable
     * runs.
     */
    fun scheduleExpiration(internalActionTracker: InternalActionTrackerImpl, visxAdSDKManager: AdController) = Runnable {
        expire(internalActionTracker, visxAdSDKManager)
    }

    // Reports the expiry and reinitializes the manager unless the tracker flag is already set
    private fun expire(internalActionTracker: InternalActionTrackerImpl, visxAdSDKManager: AdController) {
        if (internalActionTracker.hasSize) {
            return
        }
        Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING, "ExpirationTimeoutUtil", "AdViewHasExpired", LogLevel.NOTICE, "startExpirationTimeout", visxAdSDKManager)
        visxAdSDKManager.initialize()
    }

}
