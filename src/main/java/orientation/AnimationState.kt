package orientation

import ad.controller.AdController
import android.app.Activity
import android.content.pm.ActivityInfo

/** Orientation lock of an ad, as the creative sets it, and the orientation to restore. */
class AnimationState(val controller: AdController) {
    var suspended = false
    var isInitial = false
    var isExpanded = false
    var locked = false
    var lastState = "none"
    var lastValue = -999
    var orientation: String? = null
    /** -999 means that no orientation was saved. */
    var originalOrientation = -999

    val isReady: Boolean
        get() = isExpanded || controller.interstitial

    fun save() {
        (controller.context as? Activity)?.let { originalOrientation = it.requestedOrientation }
    }

    fun applyOrientation() {
        val activity = controller.context as? Activity ?: return
        // Nothing changes while unlocked, or for values other than "portrait" and "landscape".
        if (!locked) return
        when (orientation) {
            "portrait" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
}
