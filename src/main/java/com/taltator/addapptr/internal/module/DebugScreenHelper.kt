/*
 * Shows a debug dialog with app, placement and network status when the device is shaken.
 * enableDebugScreen checks for a strong enough accelerometer and attaches a ShakeDetector whose
 * callback calls showDebugDialog, which builds the dialog on the UI thread of the delegate's
 * current activity. The host must forward lifecycle events: handleActivityPause and
 * handleActivityResume detach and reattach the sensor listener, while the pause also dismisses an
 * open dialog and onActivityResume rebuilds it. Two flags tie this together: debugScreenEnabled
 * says the listener is in use, and showingDebugDialog says a dialog should be on screen.
 */
package com.taltator.addapptr.internal.module

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.taltator.addapptr.AdType
import com.taltator.addapptr.R
import com.taltator.addapptr.internal.FullscreenPlacementImplementation
import com.taltator.addapptr.internal.NativePlacementImplementation
import com.taltator.addapptr.internal.PlacementImplementation
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.http.AdRequestParams

internal class DebugScreenHelper (private val delegate : Delegate) {

    companion object {
        /**
         * Accelerometers whose maximumRange is below this value leave the debug screen disabled.
         */
        private const val MIN_ACCELEROMETER_RANGE = 19
    }

    private var debugScreenEnabled = false
    private var sensorManager : SensorManager? = null
    private var accelerometer : Sensor? = null
    private var shakeDetector : ShakeDetector? = null
    private var debugDialog: AlertDialog? = null
    /**
     * Stays true across a pause, because dismiss does not run the cancel listener;
     * onActivityResume relies on this to show the dialog again.
     */
    private var showingDebugDialog = false

    interface Delegate {
        val application: Application
        val placements: List<PlacementImplementation>
        val activity: Activity?
    }

    /**
     * Must run on the UI thread; both callers post it with runOnUiThread.
     */
    private fun showDebugDialogInternal(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(Version.FULL_NAME)

        val inflater = activity.layoutInflater
        @SuppressLint("InflateParams") val view: View = inflater.inflate(R.layout.aatkit_debug_dialog, null)

        builder.setView(view)

        val textView = view.findViewById<TextView>(R.id.debugDialogMessage)
        textView!!.text = debugInfo
        // Ticking the checkbox before closing unregisters the shake listener, so later shakes open
        // nothing until enableDebugScreen is called again.
        builder.setNeutralButton("Close") { dialog, _ ->
            val checkbox = view.findViewById<CheckBox>(R.id.doNotShowAgainCheckbox)
            if (checkbox!!.isChecked) {
                disableDebugScreen()
            }
            dialog.cancel()
        }

        val dialog = builder.create()
        dialog.setCancelable(true)
        // Only a cancel, from the Close button or by the user, resets the flags; the dismiss in
        // handleActivityPause keeps showingDebugDialog set.
        dialog.setOnCancelListener {
            showingDebugDialog = false
            debugDialog = null
        }
        showingDebugDialog = true
        dialog.show()
        debugDialog = dialog
    }


    /**
     * Leaves shakeDetector and accelerometer in place, so a later enableDebugScreen reuses the
     * same detector.
     */
    fun disableDebugScreen() {
        if (debugScreenEnabled) {
            sensorManager?.unregisterListener(shakeDetector)
            debugScreenEnabled = false
        }
    }

    /**
     * Does nothing while already enabled. When activityResumed is false the listener is not
     * registered here and is first attached by handleActivityResume; with no accelerometer or a
     * range under the minimum, the screen stays disabled and a later call tries again.
     */
    fun enableDebugScreen(activityResumed: Boolean) {
        if (!debugScreenEnabled) {
            val sm =
                this.delegate.application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorManager = sm
            if (sm != null) {
                accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                if (accelerometer != null &&
                    accelerometer!!.maximumRange >= MIN_ACCELEROMETER_RANGE
                ) {
                    debugScreenEnabled = true
                    if (shakeDetector == null) {
                        // Created once and kept for later enables; its callback only requests the
                        // dialog.
                        shakeDetector =
                            ShakeDetector(accelerometer!!.maximumRange) {
                                showDebugDialog()
                            }
                    }
                    if (activityResumed) {
                        sm.registerListener(
                            shakeDetector,
                            accelerometer,
                            SensorManager.SENSOR_DELAY_UI
                        )
                    }
                }
            }
        }
    }

    /**
     * Rebuilt on every read: the app ID, then test bundle before test ID before live mode, each
     * placement's loaded ads with a loading note and last shown ad, ads attached to layouts for
     * native placements, the three network lists when not empty, and the device model.
     */
    val debugInfo: String
        get() {
            val debugInfoBuilder = StringBuilder()
            debugInfoBuilder.append("(").append(AdRequestParams.appID).append(")\n")
            if (null != AdRequestParams.testAppBundle) {
                debugInfoBuilder.append("Using test bundle: ").append(AdRequestParams.testAppBundle)
                    .append("\n\n")
            } else if (0 != AdRequestParams.testAppId) {
                debugInfoBuilder.append("Using test ID:").append(AdRequestParams.testAppId)
                    .append("\n\n")
            } else {
                debugInfoBuilder.append("Live Mode\n\n")
            }
            debugInfoBuilder.append("Currently loaded ads: \n")
            for (placement in delegate.placements) {
                var loadedAdNames = placement.loadedAdNames
                val placementProvider = placement.provider
                if (placementProvider != null && placementProvider.isLoading) {
                    // Example: loaded names "A" with the provider still loading gives "A, Loading
                    // new ad.".
                    loadedAdNames = "$loadedAdNames, Loading new ad."
                }
                debugInfoBuilder.append(placement.realName).append(": ").append(loadedAdNames)
                    .append("\n")
                if (placement is FullscreenPlacementImplementation) {
                    debugInfoBuilder.append("\t\t Last shown: ")
                        .append(placement.lastShownAdName ?: "None")
                        .append("\n")
                } else if (placement is NativePlacementImplementation) {
                    debugInfoBuilder.append("\t\t Last shown: ")
                        .append(placement.lastShownAdName ?: "None")
                        .append("\n")
                }
                if (placement.type == AdType.NATIVE) {
                    // A placement of type NATIVE must be a NativePlacementImplementation, or this
                    // cast throws.
                    val nativePlacement = placement as NativePlacementImplementation
                    if (nativePlacement.adsAttachedToLayout.isNotEmpty()) {
                        debugInfoBuilder.append("\t\t Attached to layout: ")
                            .append(nativePlacement.adsAttachedToLayout.joinToString { it.config.network.name })
                            .append("\n")
                    }
                }
            }
            if (SupportedNetworks.disabledNetworks.isNotEmpty()) {
                debugInfoBuilder.append("\nNetworks disabled from code:\n")
                for (network in SupportedNetworks.disabledNetworks) {
                    debugInfoBuilder.append(network.toString()).append("\n")
                }
            }
            if (SupportedNetworks.networksWithRemovedSdks.isNotEmpty()) {
                debugInfoBuilder.append("\nNetworks with removed SDKs:\n")
                for (network in SupportedNetworks.networksWithRemovedSdks) {
                    debugInfoBuilder.append(network.toString()).append("\n")
                }
            }
            if (SupportedNetworks.unsupportedNetworks.isNotEmpty()) {
                debugInfoBuilder.append("\nNetworks not supported on this device:\n")
                for (network in SupportedNetworks.unsupportedNetworks) {
                    debugInfoBuilder.append(network.toString()).append("\n")
                }
            }
            debugInfoBuilder.append("\nDevice type: ").append(AdRequestParams.model)
            return debugInfoBuilder.toString()
        }


    /**
     * Leaves debugScreenEnabled unchanged, so handleActivityResume can register the same listener
     * again.
     */
    fun handleActivityPause() {
        if (debugScreenEnabled) {
            sensorManager?.unregisterListener(shakeDetector)
        }

        debugDialog?.dismiss()

        debugDialog = null
    }

    fun handleActivityResume() {
        if (debugScreenEnabled) {
            sensorManager?.registerListener(
                shakeDetector,
                accelerometer,
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    /**
     * Recreates a dialog that was open when the activity paused, on the resumed activity rather
     * than the old one.
     */
    fun onActivityResume(activity: Activity) {
        if (showingDebugDialog && !activity.isFinishing) {
            activity.runOnUiThread {
                showDebugDialogInternal(activity)
            }
        }
    }

    /**
     * A missing or finishing activity skips the request, and once a dialog is showing further
     * shakes are ignored.
     */
    fun showDebugDialog() {
        val activity = delegate.activity
        if (activity != null && !activity.isFinishing && !showingDebugDialog) {
            activity.runOnUiThread {
                showDebugDialogInternal(activity)
            }
        }
    }

}
