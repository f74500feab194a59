/*
 * Reads the Google advertising ID on a worker thread, stores it and its limit-ad-tracking flags on
 * the AdController, and then triggers ad view creation on the main thread. fetchAdvertisingIdAsync
 * starts a new single-thread executor and runs fetchAdvertisingId on it. That method queries
 * AdvertisingIdClient only for the one provider value it handles and logs every failure through
 * logNotUsingAdvertiserId. Whether the lookup succeeds, fails or is skipped, it then posts
 * createAdView to the main looper and shuts its executor down.
 */
package app.identifier

import android.os.Handler
import android.os.Looper
import ad.controller.AdController
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AdvertisingIdTask {

    /**
     * This call blocks on Play services, so it is meant to run on the executor it is given, and it
     * shuts that executor down itself, which means the executor cannot be reused afterwards.
     */
    fun fetchAdvertisingId(
        provider: Int,
        visxAdSDKManager: AdController,
        executor: ExecutorService
    ) {
        if (provider == 1111) {

            try {

                // A null context throws NullPointerException here, which the final Throwable
                // branch catches, so the controller's ID and flags keep their earlier values.
                val info = AdvertisingIdClient.getAdvertisingIdInfo(visxAdSDKManager.context!!)
                val isLAT = info.isLimitAdTrackingEnabled
                // When tracking is limited, limitAdTracking and doNotTrack are set; otherwise both
                // are cleared.
                if (!isLAT) {
                    visxAdSDKManager.limitAdTracking = false
                    visxAdSDKManager.doNotTrack = false
                } else {
                    logNotUsingAdvertiserId(visxAdSDKManager, "User has limited ad tracking - not using advertiser ID.")
                    visxAdSDKManager.limitAdTracking = true
                    visxAdSDKManager.doNotTrack = true
                }
                val id = info.id
                // The ID is stored even when tracking is limited, and a null ID is stored as an
                // empty string rather than null.
                visxAdSDKManager.advertiserId = id ?: ""
            } catch (e: IllegalStateException) {
                logNotUsingAdvertiserId(
                    visxAdSDKManager,
                    "Advertiser ID acquisition procedure called from wrong thread - not using advertiser ID. Exception:" + e.message
                )
            } catch (e: GooglePlayServicesRepairableException) {
                logNotUsingAdvertiserId(
                    visxAdSDKManager,
                    "GooglePlayServicesRepairableException - not using advertiser ID. Exception:" + e.message
                )
            } catch (e: IOException) {
                logNotUsingAdvertiserId(
                    visxAdSDKManager,
                    "Connection to Google Play Services has failed with IOException - not using advertiser ID. Exception:" + e.message
                )
            } catch (e: GooglePlayServicesNotAvailableException) {
                logNotUsingAdvertiserId(
                    visxAdSDKManager,
                    "GooglePlayServicesNotAvailableException - not using advertiser ID. Exception:" + e.message
                )
            } catch (e: Throwable) {
                logNotUsingAdvertiserId(
                    visxAdSDKManager,
                    "Advertiser ID acquisition procedure fails - not using advertiser ID. Exception:" + e.message
                )
            }
        } else {
            Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING,"AdvertisingIDTask", "No Advertisement Provider found", LogLevel.WARNING, "getAdvertisementProvider()",  visxAdSDKManager)
        }
        // createAdView runs on the main looper because it builds views, and it runs on every path
        // through this method.
        Handler(Looper.getMainLooper()).post { onFetchFinished(visxAdSDKManager) }
        // shutdown lets the running task finish, so the executor's only thread ends once this
        // method returns.
        executor.shutdown()
    }

    /**
     * Returns at once, and each call creates its own executor and thread.
     */
    fun fetchAdvertisingIdAsync(visxAdSDKManager: AdController, provider: Int) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            fetchAdvertisingId(
                provider,
                visxAdSDKManager,
                executor
            )
        }
    }

    /**
     * Every warning is tagged with the method name "initGoogleAdProvider()", whichever branch
     * reports it.
     */
    fun logNotUsingAdvertiserId(visxAdSDKManager: AdController, message: String) {
        Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING,"AdvertisingIDTask", message, LogLevel.WARNING, "initGoogleAdProvider()", visxAdSDKManager)
    }
    private fun onFetchFinished(visxAdSDKManager: AdController){
        visxAdSDKManager.createAdView()
    }
}
