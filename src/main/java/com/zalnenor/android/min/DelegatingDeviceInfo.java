/*
 * Answers every DeviceInfo query by forwarding it to a wrapped DeviceInfo, so a subclass overrides
 * only the values it supplies and inherits the rest. Because the delegate is itself a DeviceInfo,
 * layers can be stacked, and each call runs down the chain until some layer answers it. No
 * caching, checks or conversion happen on the way, so each call reaches the delegate again. A null
 * delegate makes every unoverridden query throw NullPointerException.
 */
package com.zalnenor.android.min;

import android.location.Location;

/**
 * A device-info layer: every value comes from the layer below unless a subclass overrides it.
 */
public abstract class DelegatingDeviceInfo implements DeviceInfo {
    /**
     * This field is set once at construction; an override that wants the underlying value can
     * still read it here.
     */
    public final DeviceInfo delegate;

    /**
     * The delegate is not checked here, so a null one fails only at its first query.
     */
    public DelegatingDeviceInfo(DeviceInfo delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getScreenWidth() {
        return delegate.getScreenWidth();
    }

    @Override
    public int getScreenHeight() {
        return delegate.getScreenHeight();
    }

    @Override
    public int getScreenDensity() {
        return delegate.getScreenDensity();
    }

    @Override
    public String getDeviceModel() {
        return delegate.getDeviceModel();
    }

    @Override
    public DeviceFormat getDeviceFormat() {
        return delegate.getDeviceFormat();
    }

    @Override
    public DeviceOrientation getDeviceOrientation() {
        return delegate.getDeviceOrientation();
    }

    @Override
    public String getOsVersion() {
        return delegate.getOsVersion();
    }

    @Override
    public String getSdkVersion() {
        return delegate.getSdkVersion();
    }

    @Override
    public String getAppName() {
        return delegate.getAppName();
    }

    @Override
    public String getAppVersionName() {
        return delegate.getAppVersionName();
    }

    @Override
    public String getPackageName() {
        return delegate.getPackageName();
    }

    @Override
    public String getInstallUuid() {
        return delegate.getInstallUuid();
    }

    @Override
    public String getCarrier() {
        return delegate.getCarrier();
    }

    @Override
    public String getNetworkOperator() {
        return delegate.getNetworkOperator();
    }

    @Override
    public int getConnectionType() {
        return delegate.getConnectionType();
    }

    /**
     * The advertising id and the limit-ad-tracking flag are separate calls, so overriding one
     * leaves the other coming from the delegate.
     */
    @Override
    public String getAdvertisingId() {
        return delegate.getAdvertisingId();
    }

    @Override
    public boolean isLimitAdTrackingEnabled() {
        return delegate.isLimitAdTrackingEnabled();
    }

    @Override
    public String getUserAgent() {
        return delegate.getUserAgent();
    }

    /**
     * getUserAgent and getDefaultUserAgent are forwarded independently, so a subclass that changes
     * one does not change the other.
     */
    @Override
    public String getDefaultUserAgent() {
        return delegate.getDefaultUserAgent();
    }

    @Override
    public String getLanguage() {
        return delegate.getLanguage();
    }

    @Override
    public Location getLocation() {
        return delegate.getLocation();
    }

    @Override
    public String getDeviceName() {
        return delegate.getDeviceName();
    }

    @Override
    public String getDeviceId() {
        return delegate.getDeviceId();
    }

    @Override
    public int getAppVersionCode() {
        return delegate.getAppVersionCode();
    }
}
