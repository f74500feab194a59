/*
 * Reports the music stream volume as a percentage of its maximum, and passes content change
 * notifications to a callback through VolumeObserver. getDeviceVolume logs any exception remotely
 * with its stack trace instead of throwing it.
 */
package app.audio

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.util.Log
import ad.controller.AdController
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

object VolumeHandler {

    @JvmField
    var handler: Handler? = null

    fun getDeviceVolume(context: Context, visxAdSDKManager: AdController): Double {
        // -1.0 stays the result if the lookup or either query below throws.
        var volume = -1.0
        try {
            val audioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Example: volume 7 of max 15 gives 7.0 / 15 * 100 ≈ 46.67. A max of 0 divides in
            // floating point, so it gives NaN or Infinity instead of throwing.
            volume = currentVolume.toDouble() / maxVolume.toFloat() * 100
        } catch (e: Exception) {
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                "MediaVolumeHelper",
                "AudioManagerFailed : " + Log.getStackTraceString(e),
                LogLevel.NOTICE,
                "getDeviceVolume",
                visxAdSDKManager
            )
        }
        return volume
    }

    class VolumeObserver(handler: Handler?, val callback: VolumeChangeCallback) :
        ContentObserver(handler) {
        /**
         * Each notification, self-changes included, calls the callback, and selfChange is not
         * passed on.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            callback.onVolumeChanged()
        }
    }

    interface VolumeChangeCallback {
        fun onVolumeChanged()
    }
}
