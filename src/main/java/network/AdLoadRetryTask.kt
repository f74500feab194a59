package network

import ad.controller.AdController

/** Sends the controller's ad request; posted on the main thread for the first try and each retry. */
class AdLoadRetryTask(private val c: AdController) : Runnable {
    override fun run() {
        try {
            c.sendAdRequest()
        } catch (e: Exception) {
            // Any exception is reported instead of escaping run(); a null message becomes an empty
            // string.
            c.reportRequestFailure(e.message ?: "")
        }
    }
}
