/*
 * Moves the controller's ad view to a vertical offset on the UI thread, and skips any call whose
 * offset equals the last one applied.
 */
package visx.understitial

import ad.controller.AdController
import java.util.Timer
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

class ManualUnderstitialHandler() {

    var timer: Timer? = null
    /**
     * Starts at 0, so a first request for offset 0 is skipped.
     */
    var lastY = 0f

    fun isDisabled(manager: AdController): Boolean {
        return false
    }

    fun differsFromLast(newY: Float): Boolean {
        return newY != lastY
    }

    fun applyOffset(y: Float, manager: AdController) {
        if(!differsFromLast(y)){
            return;
        }
        // Set before the posted update runs, so repeated requests are dropped at once.
        lastY = y

        manager.runOnUiThread { manager.adView?.y = y }
    }

    fun reportError(message: String, manager: AdController){
        Logger2.log(LogCategory.REMOTE_LOGGING, "ManualUnderstitialHandler", "UnderstitialEffectFailed : " + message, LogLevel.NOTICE, "updateView", manager);
    }
}
