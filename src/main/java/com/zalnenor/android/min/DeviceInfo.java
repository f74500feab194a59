/*
 * Describes the device and app for outgoing events: implementations supply screen, network,
 * identity and app values, and the default getDevice reads them all into one Models.Device
 * message. Device name, device id and app version code have defaults of null, null and zero, so
 * implementations need not provide them.
 */
package com.zalnenor.android.min;

import android.location.Location;

import com.zalnenor.proto.Models;

public interface DeviceInfo {

  int getScreenWidth();

  int getScreenHeight();

  int getScreenDensity();

  String getDeviceModel();

  DeviceFormat getDeviceFormat();

  DeviceOrientation getDeviceOrientation();

  String getOsVersion();

  String getSdkVersion();

  String getAppName();

  String getAppVersionName();

  String getPackageName();

  String getInstallUuid();

  String getCarrier();

  String getNetworkOperator();

  int getConnectionType();

  String getAdvertisingId();

  boolean isLimitAdTrackingEnabled();

  String getUserAgent();

  String getDefaultUserAgent();

  String getLanguage();

  Location getLocation();

  /**
   * Null by default, which getDevice then leaves unset.
   */
  default String getDeviceName() {
    return null;
  }

  default String getDeviceId() {
    return null;
  }

  /**
   * Zero is still sent as the app version code, in getDevice and in NativeTagFetcher's request,
   * because numeric fields are set without a presence check.
   */
  default int getAppVersionCode() {
    return 0;
  }

  /**
   * The device part of an event; strings are set only when present, since proto setters reject
   * null.
   */
  default Models.Device getDevice() {
    // Numeric, enum and boolean values are set unconditionally; each call reads every getter
    // again, so the message reflects the values at that moment.
    Models.Device.Builder device = Models.Device.newBuilder()
        .setAppVersionCode(getAppVersionCode())
        .setScreenWidth(getScreenWidth())
        .setScreenHeight(getScreenHeight())
        .setScreenDensity(getScreenDensity())
        .setConnectionType(getConnectionType())
        .setDeviceFormat(getDeviceFormat())
        .setDeviceOrientation(getDeviceOrientation())
        .setLimitAdTracking(isLimitAdTrackingEnabled());
    Checks.ifPresent(device::setAppName, getAppName());
    Checks.ifPresent(device::setAppVersionName, getAppVersionName());
    Checks.ifPresent(device::setPackageName, getPackageName());
    Checks.ifPresent(device::setSdkVersion, getSdkVersion());
    Checks.ifPresent(device::setInstallUuid, getInstallUuid());
    Checks.ifPresent(device::setDeviceModel, getDeviceModel());
    Checks.ifPresent(device::setDeviceName, getDeviceName());
    Checks.ifPresent(device::setDeviceId, getDeviceId());
    Checks.ifPresent(device::setOsVersion, getOsVersion());
    Checks.ifPresent(device::setLanguage, getLanguage());
    Checks.ifPresent(device::setUserAgent, getUserAgent());
    Checks.ifPresent(device::setDefaultUserAgent, getDefaultUserAgent());
    Checks.ifPresent(device::setAdvertisingId, getAdvertisingId());
    Checks.ifPresent(device::setCarrier, getCarrier());
    Checks.ifPresent(device::setNetworkOperator, getNetworkOperator());
    return device.build();
  }
}
