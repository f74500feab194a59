package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

/**
 * Reports a placement's counters when its reporting name changes. No report server exists, so the
 * report goes to the log.
 */
internal object Reporter {
    fun reportPlacementStatistics(placement: PlacementImplementation) {
        // Checked first, so the report string is built only when debug logging is on.
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Statistics of ${placement.reportingName}: ${placement.stats}")
        }
    }
}
