package com.zalnenor.android.min;

import android.location.Location;

/**
 * Device and app properties used in ad requests. Callers check getLocation and getCarrier for
 * null.
 */
public interface DeviceInfo {

  int getScreenWidth();

  String getDeviceModel();

  int getScreenHeight();

  String getManufacturer();

  String getBrand();

  DeviceFormat getDeviceType();

  String getCarrier();

  int getAppVersionCode();

  String getDeviceId();

  String getPackageName();

  int getApiLevel();

  String getAppVersionName();

  ConnectionType getConnectionType();

  String getAdvertisingId();

  String getUserAgent();

  String getLanguage();

  String getTimezone();

  String getCountry();

  Location getLocation();

  String getOsVersion();

  boolean isLimitAdTrackingEnabled();

}
