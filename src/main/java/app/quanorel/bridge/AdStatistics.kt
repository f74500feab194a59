package app.quanorel.bridge

import ad.controller.AdController

/** The last placement values reported, so that only changes reach the tracker. */
object AdStatistics {
    var lastPercentage = -1
    var currentPercentage = -1
    var lastState = "none"
    var lastEffect = ""
    private var lastWidth = -1
    private var lastHeight = -1

    /**
     * Stores the current percentage and state as the last ones only while active; an inactive call
     * keeps the previous values.
     */
    fun record(active: Boolean, c: AdController) {
        if (active) {
            lastPercentage = currentPercentage
            lastState = c.status.name
        }
    }

    /** True when the size differs from the size given last time, which it then stores. */
    fun isSizeChanged(width: Int, height: Int): Boolean {
        if (width == lastWidth && height == lastHeight) return false
        lastWidth = width
        lastHeight = height
        return true
    }

    /**
     * After a reset the next size check reports any real size as changed.
     */
    fun resetSize() {
        lastWidth = -1
        lastHeight = -1
    }
}
