/*
 * Pushes each volume-change callback into the ad's web content as an MRAID audio volume event.
 */
package ad.controller

import app.audio.VolumeHandler

internal class AudioVolumeListener(private val sdkManager: AdController) : VolumeHandler.VolumeChangeCallback {

    /**
     * Reports the current device volume to the ad's JS:
     *
     * mraid.audioVolumeChange(volume);
     */
    override fun onVolumeChanged() {
        // Skips the notification without error while either the ad view or the context is null.
        sdkManager.adView?.let { adView ->
            sdkManager.context?.let { context ->
                adView.injectJavascript("mraid.audioVolumeChange(" + VolumeHandler.getDeviceVolume(context, sdkManager) + ");")
            }
        }
    }

}
