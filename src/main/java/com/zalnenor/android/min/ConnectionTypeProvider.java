/*
 * Reports the device's current connection type as a small integer code by overriding
 * getConnectionType of the delegating device info it extends. Lookups go through a cache that is
 * refreshed at most once per second, so repeated calls do not query the system services each time.
 * Codes are 0 for no or unknown connection or a missing permission, 1 for any non-mobile network,
 * and 2, 4 or 8 for groups of mobile network technologies.
 */
package com.zalnenor.android.min;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public final class ConnectionTypeProvider extends DelegatingDeviceInfo {
    public final Context appContext;
    public final TimedCache<Integer> connectionTypeCache;

    public ConnectionTypeProvider(Context context, DeviceInfo2 deviceInfo) {
        super(deviceInfo);
        // Keeps the application context rather than the given one, so an activity passed in is not
        // held for the provider's lifetime.
        appContext = context.getApplicationContext();
        // The cache lifetime is 1000 milliseconds, compared against System.currentTimeMillis in
        // getConnectionType.
        connectionTypeCache = new TimedCache<>(this::queryConnectionType, 1000);
    }

    @Override
    public final int getConnectionType() {
        TimedCache<Integer> cache = this.connectionTypeCache;
        Integer value;
        // refresh the cached value once it is older than the cache's lifetime
        synchronized (cache) {
            // Holding the cache's monitor keeps the check, the refresh and the read together, so
            // concurrent callers do not both query or read a half-updated value and timestamp.
            long now = System.currentTimeMillis();
            long lastUpdate = cache.lastUpdate;
            // A lastUpdate of 0 marks a cache that was never filled. Example: with ttl 1000 and
            // lastUpdate 5000, a call at 6000 reuses the value and a call at 6001 queries again.
            if (cache.ttl + lastUpdate < now || lastUpdate == 0L) {
                cache.value = cache.supplier.get();
                cache.lastUpdate = now;
            }
            value = cache.value;
        }
        return value;
    }

    public final int queryConnectionType() {
        // Without ACCESS_NETWORK_STATE the connectivity query cannot be made, so 0 is returned as
        // if offline.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A missing active network, or one that is neither connected nor connecting, also yields
        // 0.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return 0;
        }
        // Any active network other than mobile is reported as 1.
        if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        // Reading the mobile network type needs READ_PHONE_STATE; without it a mobile connection
        // is reported as 0, the same as no connection.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        switch (((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkType()) {
            // These mobile technologies are reported as 2.
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            // These mobile technologies are reported as 4.
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 4;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 8;
            // Any mobile network type not listed above gives 0.
            default:
                return 0;
        }
    }
}
