/*
 * Groups small Android helpers: reading the app's label, opening a URL through an ACTION_VIEW
 * intent with remote logging of the outcome, and reporting the auto-rotation setting as a string.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

import ad.controller.AdController

import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

object AppNameProvider {

        /**
         * Uses the label string resource when labelRes is nonzero. Otherwise, including when
         * context is null, it returns nonLocalizedLabel passed through toString().
         */
        fun getAppName(context: Context?): String? {
            val applicationInfo = context?.applicationInfo
            val labelRes = applicationInfo?.labelRes ?: 0
            return if (labelRes == 0) {
                applicationInfo?.nonLocalizedLabel.toString()
            } else context?.getString(labelRes)
        }

        /**
         * Every message uses the fixed "canOpenURLInBrowser()" tag, whichever caller logs it.
         */
        fun logMessage(message: String, visxAdSDKManager: AdController, level: LogLevel) {
            Logger2.log(LogCategory.REMOTE_LOGGING, "Util", message, level, "canOpenURLInBrowser()", visxAdSDKManager)
        }

        fun openUrl(url: String, visxAdSDKManager: AdController, logAdditionalInfo: Boolean): Boolean {
            // Any exception from parsing or starting the activity is caught, logged at INFO with
            // its stack trace, and turned into false.
            return try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // With a null controller context the start is skipped, yet success is still logged
                // and true returned.
                visxAdSDKManager.context?.startActivity(intent)
                // When logAdditionalInfo is set, the Mraid message is logged first, then the
                // landing-page message.
                if (logAdditionalInfo) logMessage("MraidOpenSuccess Additional info: $url", visxAdSDKManager, LogLevel.DEBUG)
                logMessage("LandingPageSuccess URL: $url", visxAdSDKManager, LogLevel.DEBUG)
                true
            } catch (e: Exception) {
                if (logAdditionalInfo) logMessage("MraidOpenFailed Additional info: $url Exception: ${Log.getStackTraceString(e)}", visxAdSDKManager, LogLevel.INFO)
                logMessage("LandingPageFailed Additional info: $url Exception: ${Log.getStackTraceString(e)}", visxAdSDKManager, LogLevel.INFO)
                false
            }
        }

        // "0" when auto-rotation is enabled, "1" otherwise
        fun getRotationLock(context: Context) : String {
            // A missing setting defaults to 0, which is reported as "1".
            return if (1 == Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)) "0" else "1"
        }
}
