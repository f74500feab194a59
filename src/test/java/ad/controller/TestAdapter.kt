package ad.controller

import android.content.Context
import mediation.InterstitialAd2
import tracking.TrackingReporter

/** Test helper: a mediation adapter that a backfill answer can name; it keeps what it was given. */
class TestAdapter : InterstitialAd2 {
    /**
     * Keeps the parameters and reports loaded at once, so tests need no wait.
     */
    override fun load(parameters: Map<String?, String?>?, context: Context?, listener: TrackingReporter) {
        loaded = parameters
        listener.onAdLoaded()
    }

    override fun show() { shown = true }

    override fun destroy() {}

    /**
     * Static, so a test can read them from an instance the SDK made. They outlive tests and must
     * be reset.
     */
    companion object {
        var loaded: Map<String?, String?>? = null
        var shown = false
    }
}
