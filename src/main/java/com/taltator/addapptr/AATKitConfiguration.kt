package com.taltator.addapptr

import android.app.Application

/**
 * Start configuration. rulesUrl points the rules download at another server (null: the default
 * rules servers).
 */
class AATKitConfiguration(
    val application: Application,
    val testModeAccountId: Int = 0,
    val alternativeBundleId: String? = null,
    val rulesUrl: String? = null
)
