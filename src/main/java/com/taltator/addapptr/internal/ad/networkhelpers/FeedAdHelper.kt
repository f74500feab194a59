package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.zalnenor.android.FeedAd
import com.zalnenor.android.RequestOptions

/**
 * Parses "clientToken:placementId" and starts the video SDK once; the first client token wins.
 */
internal object FeedAdHelper {
    private var clientTokenInUse: String? = null

    @Synchronized
    fun initAndExtractPlacementId(application: Application, adId: String): String? {
        // Only the first two parts are used: "token:id:more" gives placement "id".
        val parts = adId.split(":")
        if (parts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Not enough arguments for FeedAd config! Check your network key configuration.")
            }
            return null
        }
        val clientToken = parts[0]
        // The SDK is started only once, with the first token seen.
        if (clientTokenInUse == null) {
            clientTokenInUse = clientToken
            FeedAd.init(application, clientToken)
        } else if (clientTokenInUse != clientToken) {
            return null
        }
        return parts[1]
    }

    /**
     * The content URL goes with the request; keywords have no place in the video SDK's options.
     */
    fun createAdRequestOptions(targetingInformation: TargetingInformation?): RequestOptions =
        RequestOptions().apply { webContentURL = targetingInformation?.contentTargetingUrl }
}
