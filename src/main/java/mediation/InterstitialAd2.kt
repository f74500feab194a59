package mediation

import android.content.Context
import tracking.TrackingReporter

/** A mediation adapter named in a backfill answer; it needs a public no-arg constructor. */
interface InterstitialAd2 {
    /**
     * The map, its keys and its values may each be null.
     */
    fun load(parameters: Map<String?, String?>?, context: Context?, listener: TrackingReporter)
    fun show()
    fun destroy()
}
