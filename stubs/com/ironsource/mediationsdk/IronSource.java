// Stand-in for the ironSource SDK: init with an app key, one manually loaded rewarded video at a time.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static boolean available;
    private static RewardedVideoManualListener listener;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        initialized = appKey != null && !appKey.isEmpty();
    }

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener manualListener) {
        listener = manualListener;
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    /**
     * No network request is made: the listener is told ready once init got a non-empty app key. If
     * no manual listener is set, the call does nothing.
     */
    public static void loadRewardedVideo() {
        HANDLER.post(() -> {
            if (listener == null) {
                return;
            }
            if (initialized) {
                available = true;
                listener.onRewardedVideoAdReady();
            } else {
                listener.onRewardedVideoAdLoadFailed(new IronSourceError("SDK not initialised"));
            }
        });
    }

    /**
     * Capping depends only on the name: null or empty counts as capped and any other name never
     * does, whereas the SDK checks the placement's configured capping.
     */
    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return placementName == null || placementName.isEmpty();
    }

    public static void showRewardedVideo(String placementName) {
        HANDLER.post(() -> {
            if (listener == null) {
                return;
            }
            if (!available) {
                listener.onRewardedVideoAdShowFailed(new IronSourceError("No ad available"));
                return;
            }
            available = false;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdRewarded(new Placement(placementName, "coins", 1));
            listener.onRewardedVideoAdClosed();
        });
    }
}
