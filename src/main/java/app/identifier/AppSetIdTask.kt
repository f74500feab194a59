/*
 * Asynchronously requests the Play services app set ID and stores it on the controller as
 * fallbackAdId. createAdView is called from both the success and the failure listener, so ad view
 * creation goes ahead even without the ID.
 */
package app.identifier

import ad.controller.AdController
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import com.google.android.gms.appset.AppSet

object AppSetIdTask {

    fun fetchAppSetId(visxAdSDKManager: AdController) {
        // A null context throws here, synchronously, before any listener is attached.
        val client = AppSet.getClient(visxAdSDKManager.context!!)
        val task = client.appSetIdInfo
        task.addOnSuccessListener { appSetIdInfo ->
            val appSetId = appSetIdInfo.id
            // Stored as a fallback identifier.
            visxAdSDKManager.fallbackAdId = appSetId
            visxAdSDKManager.createAdView()
        }
        task.addOnFailureListener { e ->
            // Failed to retrieve the appSetId.
            Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING,"AppSetIDTask", "App Set ID acquisition procedure fails - not using appSetId. Exception:" + e.message, LogLevel.WARNING, "acquireAppSetId", visxAdSDKManager)
            visxAdSDKManager.createAdView()
        }
    }
}
