/*
 * Plays an ad video in an external player after making sure the host window is hardware
 * accelerated. playVideo first checks the window flag, then the activity's manifest flag. If
 * neither is set, it posts enableHardwareAcceleration to the UI thread. It then opens a connection
 * to the url and reads the Content-Type header. Only an exact video/mp4 starts an ACTION_VIEW
 * intent. Every other outcome is reported through a remote INFO log.
 */
package mraid.handler

import ad.controller.AdController
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import java.io.IOException
import java.net.URL
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

object PlayVideoHandler {

    fun reportPlayFailure(errorMsg: String, controller: AdController) {
        Logger2.log(
            LogCategory.REMOTE_LOGGING,
            TAG,
            "MraidPlayVideoFailed : $errorMsg",
            LogLevel.INFO,
            "play",
            controller
        )
    }

    fun enableHardwareAcceleration(controller: AdController) {
        val activity = controller.context as Activity?
        val window = activity?.window

        // add hardware acceleration
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
    }

    fun playVideo(controller: AdController, uri: String?) {
        // Unlike the nullable casts in this handler, this cast requires the context to be a
        // non-null Activity.
        val activity = controller.context as Activity
        val window = activity.window

        val hardwareAccelerationEnabled: Boolean
        if (window != null) {
            // The infix and binds tighter than !=, so the flags are masked first and then tested
            // for a nonzero result.
            hardwareAccelerationEnabled = window.attributes.flags and WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED != 0
        } else {
            hardwareAccelerationEnabled = false
            Logger2.log("Hardware acceleration not found in Activity")
        }

        var manifestFlagEnabled = false
        if (!hardwareAccelerationEnabled) {
            val ai: ActivityInfo
            try {
                // With flags 0, getActivityInfo still fills ai.flags, which carries the manifest's
                // hardwareAccelerated setting.
                ai = activity.packageManager.getActivityInfo(activity.componentName, 0)
                val hardwareAcceleratedFlag = ai.flags and ActivityInfo.FLAG_HARDWARE_ACCELERATED
                manifestFlagEnabled = hardwareAcceleratedFlag != 0
            } catch (aie: PackageManager.NameNotFoundException) {
                Logger2.log("Hardware accelerated not found in MANIFEST")
            }
        }

        if (!hardwareAccelerationEnabled && !manifestFlagEnabled) {
            // The window flag is set asynchronously, so the url check below does not wait for it.
            activity.runOnUiThread {
                enableHardwareAcceleration(controller)
            }
        }
        if (TextUtils.isEmpty(uri)) {
            val error = ("URI String for video is NULL or empty. Native " +
                    "video player not called.")
            reportPlayFailure(error, controller)
        } else {
            var mimeType = ""
            try {
                val url = URL(uri)
                // openConnection does not connect by itself; getHeaderField makes the request.
                // This is network I/O on the calling thread.
                val urlConnection = url.openConnection()
                mimeType = urlConnection.getHeaderField("Content-Type") ?: ""
            } catch (e: IOException) {
                val error = Log.getStackTraceString(e)
                // After an I/O failure mimeType stays empty, so the check below also reports "not
                // a video", and two failures are logged.
                reportPlayFailure(error, controller)
            }

            // The match is exact, so "video/mp4; codecs=avc1" or "Video/MP4" is rejected.
            val invalidMime = "video/mp4" != mimeType
            if (invalidMime) {
                val error = "Provided URL is not a video."
                reportPlayFailure(error, controller)
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                // The system picks the app that handles ACTION_VIEW for video/mp4.
                intent.setDataAndType(Uri.parse(uri), "video/mp4")
                // start playing ...
                controller.context?.startActivity(intent)
                Logger2.log(
                    LogCategory.REMOTE_LOGGING,
                    TAG,
                    "MraidPlayVideoStarted",
                    LogLevel.DEBUG,
                    "play",
                    controller
                )
            }
        }
    }

    private const val TAG = "PlayVideoHandler"
}
