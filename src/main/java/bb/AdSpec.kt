package bb

import android.util.Size

enum class AdType { INLINE, INTERSTITIAL }

/** Size in dp and type of the ad a manager is built for. */
data class AdSpec(val size: Size, val type: AdType) {
    companion object {
        /**
         * Preset for interstitials: 320 by 480 dp.
         */
        val INTERSTITIAL = AdSpec(Size(320, 480), AdType.INTERSTITIAL)
    }
}
