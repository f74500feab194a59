/*
 * Holds the last location fix in process-wide mutable fields. Calling update copies a fix into
 * them.
 */
package app.util

import android.location.Location

import java.util.Date
import java.util.concurrent.TimeUnit

object LocationCache {

    var latitude = -999.9

    var longitude = -999.9

    var provider: String? = ""

    var accuracy = 0.0f

    var ageSeconds = 0L

    var permissionGranted = false

    fun update(fix: Location) {
        latitude = fix.latitude
        longitude = fix.longitude
        provider = fix.provider
        accuracy = fix.accuracy
        val fixTime = Date(fix.time)
        val fixAge = Date().time - fixTime.time
        // The age uses the current clock and truncates: a fix 2500 ms old stores 2.
        ageSeconds = TimeUnit.MILLISECONDS.toSeconds(fixAge)
    }
}
