/*
 * Supplies device details to the SDK from Android APIs, on top of DelegatingDeviceInfo given a
 * FallbackDeviceInfo. Format, user agents and device id come from reader methods wrapped in
 * LazyValue and reached only through its get. The location goes through a TimedCache with a 5000
 * ms lifetime, which getLocation checks and refreshes itself under the cache's lock. Screen size
 * is reported in density-independent units, while orientation and language are read again on every
 * call.
 */
package com.zalnenor.android.min;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import com.zalnenor.android.R;

import java.util.Arrays;
import java.util.Locale;

public final class DeviceInfo2 extends DelegatingDeviceInfo {
    public final Context appContext;
    public final TimedCache<Location> lastLocation;
    public final Mapper<Locale, String> localeName;
    public final LazyValue<DeviceFormat> deviceFormat;
    public final LazyValue<String> httpUserAgent;
    public final LazyValue<String> webViewUserAgent;
    public final LazyValue<String> deviceId;

    public DeviceInfo2(final FallbackDeviceInfo fallbackDeviceInfo,
                       final Context appContext,
                       Mapper<Locale, String> localeName) {
        super(fallbackDeviceInfo);
        // Keeping the application context rather than the caller's context avoids holding on to an
        // activity for as long as this object lives.
        this.appContext = appContext.getApplicationContext();
        this.localeName = localeName;
        this.deviceFormat = new LazyValue<>(this::detectDeviceFormat);
        this.httpUserAgent = new LazyValue<>(this::readHttpAgent);
        this.webViewUserAgent = new LazyValue<>(this::readWebViewUserAgent);
        this.deviceId = new LazyValue<>(this::readAndroidId);
        this.lastLocation = new TimedCache<>(
                this::findBestLocation,
                5000
        );
    }

    /**
     * Android picks the value of the boolean resource for the current configuration, and true
     * means tablet.
     */
    public final DeviceFormat detectDeviceFormat() {
        return appContext.getResources().getBoolean(R.bool.feedad_tablet)
                ? DeviceFormat.DeviceFormatTablet
                : DeviceFormat.DeviceFormatPhone;
    }

    @Override
    public final DeviceFormat getDeviceFormat() {
        return deviceFormat.get();
    }

    @Override
    public final String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public final String getDeviceName() {
        return Build.DEVICE;
    }

    @Override
    public final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public final String getDeviceId() {
        return deviceId.get();
    }

    public final String readAndroidId() {
        @SuppressLint("HardwareIds")
        String androidId = Settings.Secure.getString(
                this.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        return androidId;
    }

    @Override
    public final int getScreenWidth() {
        DisplayMetrics metrics = this.appContext.getResources().getDisplayMetrics();
        // Pixels are divided by density and floored to get dp, e.g. 1080 px at density 2.625 gives
        // 411.43, reported as 411.
        return (int) Math.floor(metrics.widthPixels / metrics.density);
    }

    @Override
    public final int getScreenHeight() {
        DisplayMetrics metrics = this.appContext.getResources().getDisplayMetrics();
        return (int) Math.floor(metrics.heightPixels / metrics.density);
    }

    @Override
    public final Location getLocation() {
        TimedCache<Location> lastLocation = this.lastLocation;
        Location value;
        // Check and refresh happen under the cache's lock, so concurrent callers run the supplier
        // at most once per expiry. With ttl 5000 and lastUpdate 10000, a call at 15001 refreshes,
        // while one at 15000 still returns the cached value.
        synchronized (lastLocation) {
            long now = System.currentTimeMillis();
            long lastUpdate = lastLocation.lastUpdate;
            // refresh when the cached location is too old or was never loaded
            if (lastLocation.ttl + lastUpdate < now || lastUpdate == 0L) {
                // A null result is stored and timestamped too, so no new lookup happens until the
                // lifetime runs out.
                lastLocation.value = lastLocation.supplier.get();
                lastLocation.lastUpdate = now;
            }
            value = lastLocation.value;
        }
        return value;
    }

    public final Location findBestLocation() {
        LocationManager locationManager = (LocationManager) this.appContext.getSystemService(Context.LOCATION_SERVICE);
        // Each row pairs a provider with the permission it needs; GPS comes first, so it wins when
        // both providers yield a usable location.
        String[][] providers = {
                {LocationManager.GPS_PROVIDER, Manifest.permission.ACCESS_FINE_LOCATION},
                {LocationManager.NETWORK_PROVIDER, Manifest.permission.ACCESS_COARSE_LOCATION}
        };
        return (Location) FilteredList.of(Arrays.asList(providers))
                .filter((Condition<String[]>) this::hasPermission)
                .map((Mapper<String[], String>) info -> info[0])
                .filter((Condition<String>) locationManager::isProviderEnabled)
                .map((Mapper<String, Location>) locationManager::getLastKnownLocation)
                // accept only locations from the last 5 minutes
                .filter((Condition<Location>) location -> location != null
                        && System.currentTimeMillis() - location.getTime() <= 5 * 60 * 1000)
                .reduce((BiMapper<Location, Location, Location>) (currentValue, newValue) -> {
                    if (currentValue == null) {
                        return newValue;
                    }
                    return currentValue;
                }, null);
    }

    /**
     * Index 1 of a provider row holds the permission name; index 0, the provider, is not looked at
     * here.
     */
    private boolean hasPermission(String permission[]) {
        return ContextCompat.checkSelfPermission(this.appContext, permission[1]) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final String getUserAgent() {
        return httpUserAgent.get();
    }

    public final String readHttpAgent() {
        String userAgent;
        try {
            // Reading a system property can throw SecurityException under a security manager; that
            // case yields an empty string, while a missing property passes through as null.
            userAgent = System.getProperty("http.agent");
        } catch (SecurityException ex) {
            userAgent = "";
        }
        return userAgent;
    }

    @Override
    public final String getDefaultUserAgent() {
        return webViewUserAgent.get();
    }

    public final String readWebViewUserAgent() {
        return WebSettings.getDefaultUserAgent(appContext);
    }

    @Override
    public final String getLanguage() {
        return this.localeName.apply(Locale.getDefault());
    }

    @Override
    public final DeviceOrientation getDeviceOrientation() {
        int orientation = this.appContext.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return DeviceOrientation.DeviceOrientationPortrait;
            case Configuration.ORIENTATION_LANDSCAPE:
                return DeviceOrientation.DeviceOrientationLandscape;
            // Any other configuration value, such as ORIENTATION_UNDEFINED, maps to unknown.
            default:
                return DeviceOrientation.DeviceOrientationUnknown;
        }
    }
}
