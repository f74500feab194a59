/*
 * Returns the last known location without requesting updates. With fine permission the GPS fix is
 * preferred, and the network fix is used when the GPS fix is null. With only coarse permission the
 * network fix is used. With neither permission, or on any exception, the result is null.
 */
package com.taltator.addapptr.internal.module

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.taltator.addapptr.internal.AdController

/**
 * Last known location, when the app holds a location permission.
 */
internal object LocationUtils {
    @Suppress("MissingPermission")
    fun getLocation(): Location? {
        val context = AdController.application
        val fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!fine && !coarse) {
            return null
        }
        // A missing location service also gives null.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            (if (fine) manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) else null)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            null
        }
    }
}
