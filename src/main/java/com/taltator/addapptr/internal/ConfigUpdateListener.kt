/*
 * Callback through which a listener receives a newly applied PlacementConfig.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.PlacementConfig

internal interface ConfigUpdateListener {
    fun onConfigUpdated(newConfig: PlacementConfig)
}
