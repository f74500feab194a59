// Stand-in for the AdColony SDK (no registry serves it): configure, banner and interstitial requests, rewards.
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
            // Fills every request once configure got an app id and the zone is non-empty, with no
            // ad fetched, unlike the real SDK, which can leave requests unfilled.
            if (configured && zoneId != null && !zoneId.isEmpty()) {
                listener.onRequestFilled(new AdColonyAdView(activity, size));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    static AdColonyRewardListener rewardListener;

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        HANDLER.post(() -> {
            if (configured && zoneId != null && !zoneId.isEmpty()) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean removeRewardListener() {
        rewardListener = null;
        return true;
    }
}
