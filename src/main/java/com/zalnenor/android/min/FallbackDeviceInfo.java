/*
 * DeviceInfo used when real device values are missing. Getters that have a neutral default return
 * zero, null, an unknown enum value, "en" or false. Getters for app and platform identity, such as
 * app name and version, package name, user agents, install id, SDK version and OS version, throw a
 * RuntimeException instead of returning a default.
 */
package com.zalnenor.android.min;

import android.location.Location;

import java.util.UUID;

/**
 * Default fallback values for the device info.
 */
public final class FallbackDeviceInfo implements DeviceInfo {
    @Override
    public final int getScreenWidth() {
        // A zero here means the value is unknown. getScreenHeight, getScreenDensity and
        // getConnectionType also return zero.
        return 0;
    }

    @Override
    public final String getAppName() {
        throw new RuntimeException("getAppName() must not use default fallback");
    }

    @Override
    public final int getScreenHeight() {
        return 0;
    }

    @Override
    public final String getCarrier() {
        // getCarrier, getDeviceModel, getNetworkOperator and getLocation all return null, so
        // callers must handle null from these four.
        return null;
    }

    @Override
    public final String getUserAgent() {
        throw new RuntimeException("getUserAgent() must not use default fallback");
    }

    @Override
    public final DeviceFormat getDeviceFormat() {
        return DeviceFormat.DeviceFormatUnknown;
    }

    @Override
    public final String getAdvertisingId() {
        // Built from two zero halves, so every call returns the same id string.
        return new UUID(0, 0).toString();
    }

    @Override
    public final int getScreenDensity() {
        return 0;
    }

    @Override
    public final String getLanguage() {
        // Language falls back to the fixed value "en" rather than to null.
        return "en";
    }

    @Override
    public final String getAppVersionName() {
        throw new RuntimeException("getAppVersionName() must not use default fallback");
    }

    @Override
    public final int getConnectionType() {
        return 0;
    }

    @Override
    public final String getInstallUuid() {
        throw new RuntimeException("getInstallUUID() must not use default fallback");
    }

    @Override
    public final DeviceOrientation getDeviceOrientation() {
        return DeviceOrientation.DeviceOrientationUnknown;
    }

    @Override
    public final String getSdkVersion() {
        throw new RuntimeException("getSdkVersion() must not use default fallback");
    }

    @Override
    public final String getDeviceModel() {
        return null;
    }

    @Override
    public final String getOsVersion() {
        throw new RuntimeException("getOSVersion() must not use default fallback");
    }

    @Override
    public final String getDefaultUserAgent() {
        // Throws with the same getUserAgent() message as getUserAgent itself, so the message alone
        // does not tell the two calls apart.
        throw new RuntimeException("getUserAgent() must not use default fallback");
    }

    @Override
    public final String getNetworkOperator() {
        return null;
    }

    @Override
    public final Location getLocation() {
        return null;
    }

    @Override
    public final String getPackageName() {
        throw new RuntimeException("getPackageName() must not use default fallback");
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() {
        // Reports ad tracking as not limited.
        return false;
    }
}
