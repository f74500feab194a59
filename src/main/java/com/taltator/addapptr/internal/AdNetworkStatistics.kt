/*
 * Request and response counts of one rule, written by PlacementStats and readable by anyone.
 */
package com.taltator.addapptr.internal

class AdNetworkStatistics {
    var numRequests: Int = 0
        internal set
    var numResponses: Int = 0
        internal set

    override fun toString() = "requests $numRequests, responses $numResponses"
}
