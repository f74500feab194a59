/*
 * Registered as a SensorEventListener; each event's three axis values give a magnitude that is
 * tested against maxRange, and the only state kept is the time of the last accepted shake.
 */
package com.taltator.addapptr.internal.module

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * A shake is an acceleration, without gravity, above half the sensor's range; at most one per
 * second.
 */
internal class ShakeDetector(private val maxRange: Float, private val onShake: () -> Unit) : SensorEventListener {
    private var lastShake = 0L

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = Triple(event.values[0], event.values[1], event.values[2])
        // Subtracting standard gravity makes a device at rest read about zero; with maxRange 39.2
        // the threshold is 19.6, so the raw magnitude must exceed about 29.4.
        val acceleration = sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH
        val now = System.currentTimeMillis()
        // Strictly more than 1000 ms must pass; lastShake starts at 0, so the first qualifying
        // event fires.
        if (acceleration > maxRange / 2 && now - lastShake > 1000) {
            lastShake = now
            onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
