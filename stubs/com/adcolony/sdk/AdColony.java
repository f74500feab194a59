// Stand-in for the AdColony SDK (no registry serves it): configure, banner and interstitial requests.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());
    static Activity activity;
    static boolean configured;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        AdColony.activity = activity;
        configured = appId != null && !appId.isEmpty();
        return configured;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        HANDLER.post(() -> {
            if (configured && zoneId != null && !zoneId.isEmpty()) {
                listener.onRequestFilled(new AdColonyAdView(activity, size));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }
}
