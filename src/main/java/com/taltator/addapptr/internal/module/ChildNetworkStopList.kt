/*
 * Decides whether an ad network must be skipped: only while isChildDirected is true, and only for
 * networks in the fixed stop set; with the flag false every network passes.
 */
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.AdNetwork

internal object ChildNetworkStopList {
    var isChildDirected: Boolean = false
        /**
         * Exposes the setter to Java under the name setIsChildDirected.
         */
        @JvmName("setIsChildDirected") set

    // Networks that are skipped while child-directed treatment is enabled
    private val stopSet = setOf(
        AdNetwork.AMAZONHB,
        AdNetwork.APPNEXUS,
        AdNetwork.BLUESTACK,
        AdNetwork.FACEBOOK,
        AdNetwork.FEEDAD,
        AdNetwork.INMOBI,
        AdNetwork.OGURY,
        AdNetwork.SMARTAD,
        AdNetwork.SMARTADSERVERDIRECT,
        AdNetwork.YOC,
        AdNetwork.TEADS,
    )

    fun shouldSkipNetwork(network: AdNetwork): Boolean {
        return isChildDirected && stopSet.contains(network)
    }
}
