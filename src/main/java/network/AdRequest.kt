/*
 * Turns an HTTP outcome into internal tracker calls, in one of two ways: onResponse maps status
 * ranges, and onFailure maps exceptions.
 */
package network

import ad.controller.AdController
import app.ad.tracker.AdErrorType
import java.net.SocketTimeoutException

/** The ad request of a controller; its callback hands the ad server's answer to the internal tracker. */
class AdRequest(val manager: AdController) {

    class ResponseCallback(private val manager: AdController) {

        fun onResponse(status: Int, body: String?, contentType: String) {
            val tracker = manager.actionTrackerImpl
            // A 2xx passes the body, or "" if there is none. A 5xx reports a response with a null
            // body. Any other status, such as 404, is a fatal AD_REQUEST_BAD_RESPONSE.
            when (status) {
                in 200..299 -> tracker.onAdResponseReceived(body ?: "", contentType)
                in 500..599 -> tracker.onAdResponseReceived(null, "")
                else -> tracker.onAdLoadingFailed(AdErrorType.AD_REQUEST_BAD_RESPONSE.message, AdErrorType.AD_REQUEST_BAD_RESPONSE.code, true)
            }
        }

        fun onFailure(e: Exception) {
            val tracker = manager.actionTrackerImpl
            // Only a timeout gets its own code, and every failure here is non-fatal.
            if (e is SocketTimeoutException) {
                tracker.onAdLoadingFailed(AdErrorType.AD_REQUEST_TIMEOUT.message, AdErrorType.AD_REQUEST_TIMEOUT.code, false)
            } else {
                tracker.onAdLoadingFailed(AdErrorType.AD_REQUEST_EXCEPTION.message, AdErrorType.AD_REQUEST_EXCEPTION.code, false)
            }
        }
    }
}
