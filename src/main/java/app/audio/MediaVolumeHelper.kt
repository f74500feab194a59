/*
 * Gives up audio focus for the given context. On API 26 and later it abandons the stored focus
 * request, but only when one is set; below that it abandons focus with a null listener.
 */
package app.audio

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

class MediaVolumeHelper(var context: Context) {

    var audioFocusRequest: AudioFocusRequest? = null

    fun getAudioManager(): AudioManager {
        return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest != null) {
                getAudioManager().abandonAudioFocusRequest(audioFocusRequest!!)
                // Cleared so that a second release() call does not abandon the same request again.
                audioFocusRequest = null
            }
        } else {
            getAudioManager().abandonAudioFocus(null)
        }
    }
}
