/*
 * Covers AATKit's global entry points. Placement factories return null until the kit is started,
 * and a second init changes nothing. A shake read from the accelerometer opens the debug dialog,
 * whose text reflects the placements and the networks disabled from code. Network SDK versions are
 * read from each linked SDK, or are null where none is linked.
 */
package com.taltator.addapptr

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.app.AlertDialog
import android.widget.CheckBox
import android.widget.TextView
import com.taltator.addapptr.MediationTestSupport.startWithRules
import com.taltator.addapptr.MediationTestSupport.twoBannerNetworks
import com.taltator.addapptr.MediationTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class AATKitTest {

    @Test
    fun placementsNeedInitAndASecondInitIsIgnored() {
        // Resets the kit so the factories below run before any init.
        MediationTestSupport.reset()
        assertNull(AATKit.createAutoLoadBannerPlacement("Sticky", BannerSize.Banner320x53))
        assertNull(AATKit.createInfeedBannerPlacement("Feed", null))
        assertNull(AATKit.createBannerCache(BannerCacheConfiguration("Cache", 1)))

        startWithRules(twoBannerNetworks)
        // This second init uses a different rules address; the single requested host asserted
        // below shows that it was ignored.
        AATKit.init(AATKitConfiguration(RuntimeEnvironment.getApplication(), rulesUrl = "http://localhost:1"))
        val recorder = Recorder()
        val placement = AATKit.createAutoLoadBannerPlacement("Sticky", BannerSize.Banner320x53)!!
        placement.listener = recorder
        placement.startAutoReload()
        assertTrue(waitUntil { recorder.count("onHaveAd") == 1 })
        assertEquals(1, MediationTestSupport.server!!.requestedHosts.size)
    }

    @Test
    fun shakingShowsTheDebugDialog() {
        val activity = startWithRules(twoBannerNetworks)
        // This placement never gets an ad, so the dialog lists it as Feed: None.
        AATKit.createInfeedBannerPlacement("Feed", null)
        AATKit.setNetworkEnabled(AdNetwork.MINTEGRAL, false)
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(accelerometer).setMaximumRange(39.2f)
        shadowOf(sensorManager).addSensor(accelerometer)
        // Enabling the debug screen registers a listener on the accelerometer; the event below is
        // delivered to it.
        AATKit.enableDebugScreen()

        // One reading of 30 on the x axis counts as a shake here, since the dialog is expected to
        // open.
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(30f, 0f, 0f)).build()
        )
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(R.id.debugDialogMessage)!!.text.toString()
        // The message opens with the package name in parentheses, followed by the mode.
        assertTrue(message, message.startsWith("(${activity.packageName})\nLive Mode"))
        assertTrue(message, message.contains("Feed: None"))
        assertTrue(message, message.contains("Networks disabled from code:\nMINTEGRAL"))

        // "Do not show again" switches shake detection off.
        dialog.findViewById<CheckBox>(R.id.doNotShowAgainCheckbox)!!.isChecked = true
        // The neutral button closes the dialog; with the box ticked, the sensor listener is also
        // removed, as the empty listener list shows.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)
        assertTrue(shadowOf(sensorManager).listeners.isEmpty())
    }

    @Test
    fun sdkVersionsComeFromTheNetworksOrAreNullWithoutSdk() {
        assertEquals("9.8.0", AdNetworkUtils.getSDKVersionName(AdNetwork.AMAZONHB))
        assertEquals("22.6.0", AdNetworkUtils.getSDKVersionName(AdNetwork.ADMOB))
        assertEquals("4.8.0", AdNetworkUtils.getSDKVersionName(AdNetwork.ADCOLONY))
        assertEquals("6.0.0", AdNetworkUtils.getSDKVersionName(AdNetwork.CRITEOSDK))
        // No UNITY SDK is linked into the tests, so its version is null.
        assertNull(AdNetworkUtils.getSDKVersionName(AdNetwork.UNITY))
    }
}
