package timing

import ad.controller.AdController
import android.os.SystemClock

/** Time since the ad view was created, and the header-bidding price of its response. */
class AdTiming(@Suppress("UNUSED_PARAMETER") c: AdController) {
    /**
     * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
     * durations never go backwards.
     */
    private val createdAt = SystemClock.elapsedRealtime()

    /**
     * Milliseconds to seconds; 1500 ms since creation gives 1.5.
     */
    val durationSeconds: Double
        get() = (SystemClock.elapsedRealtime() - createdAt) / 1000.0

    var isValid = false
    var price = Double.NaN
    var currency: String? = ""
    var accepted = false
}
