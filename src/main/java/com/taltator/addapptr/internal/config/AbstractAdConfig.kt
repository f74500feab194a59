package com.taltator.addapptr.internal.config

/**
 * Common part of a rule and of a group of RTA rules.
 */
abstract class AbstractAdConfig(val priority: Int, val percentage: Int) {
    /**
     * 0 means never tried. This is left out of AdConfig equality.
     */
    var lastTryTimestamp: Long = 0
}
