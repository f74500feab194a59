/*
 * Holds the app id, test account id, alternative bundle and device model. Only init fills them,
 * and other code reads them. Before init they stay empty, null and zero.
 */
package com.taltator.addapptr.internal.http

import android.content.Context
import android.os.Build

/**
 * App and device values sent with rules requests.
 */
internal object AdRequestParams {
    var appID: String = ""
        private set
    var testAppBundle: String? = null
        private set
    var testAppId: Int = 0
        private set
    var model: String = ""
        private set

    fun init(context: Context, testModeAccountId: Int, alternativeBundleId: String?) {
        appID = context.packageName
        testAppId = testModeAccountId
        testAppBundle = alternativeBundleId
        model = Build.MODEL
    }
}
