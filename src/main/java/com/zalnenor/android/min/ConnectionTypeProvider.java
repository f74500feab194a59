package com.zalnenor.android.min;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/**
 * Reports the connection type, querying the system at most about once per second.
 */
public final class ConnectionTypeProvider extends ConnectionStatus {
    public final Context appContext;
    public final TimedCache<Integer> connectionTypeCache;

    public ConnectionTypeProvider(Context context, DeviceInfo2 deviceInfo) {
        super(deviceInfo);
        appContext = context.getApplicationContext();
        // The cached value lives 1000 ms.
        connectionTypeCache = new TimedCache<>(this::queryConnectionType, 1000);
    }

    @Override
    public final int getConnectionType() {
        TimedCache<Integer> cache = this.connectionTypeCache;
        Integer value;
        // refresh the cached value once it is older than the cache's lifetime
        synchronized (cache) {
            long now = System.currentTimeMillis();
            long lastUpdate = cache.lastUpdate;
            // lastUpdate of 0 means the value was never loaded, so the first call always queries.
            if (cache.ttl + lastUpdate < now || lastUpdate == 0L) {
                cache.value = cache.supplier.get();
                cache.lastUpdate = now;
            }
            value = cache.value;
        }
        return value;
    }

    public final int queryConnectionType() {
        int i;
        // Without network-state permission, the type is reported as 0.
        if (ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_NETWORK_STATE") != 0) {
            return 0;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) appContext
                .getSystemService("connectivity"))
                .getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return 0;
        }
        // Any active network other than mobile (type 0) is reported as 1.
        if (activeNetworkInfo.getType() != 0) {
            return 1;
        }
        // Mobile network details need phone-state permission. Without it, the type falls back to
        // 0.
        if (ContextCompat.checkSelfPermission(appContext, "android.permission.READ_PHONE_STATE") != 0) {
            return 0;
        }
        // Groups the TelephonyManager network-type constants into the codes 2, 4 and 8. Unknown
        // types give 0.
        switch (((TelephonyManager) appContext.getSystemService("phone"))
                .getNetworkType()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
            case 16:
                i = 2;
                return i;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                i = 4;
                return i;
            case 13:
                i = 8;
                return i;
            default:
                i = 0;
                return i;
        }
    }
}
