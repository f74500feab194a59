/*
 * Static facade for the app: init builds the shared FeedAdManager, and the other methods read its
 * state, so requests check that init has run. Interstitial requests are handed to
 * InterstitialAdRequest2 with the manager's cooldown checker and SDK options, and app listeners
 * are added to or removed from the manager's dispatcher.
 */
package com.zalnenor.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zalnenor.android.core.FeedAdManager;
import com.zalnenor.android.min.InterstitialAdRequest2;

/**
 * The SDK's entry points.
 */
public final class FeedAd {

    /**
     * Starts the SDK with the app's client token; a malformed token throws
     * IllegalArgumentException.
     */
    public static void init(Context context, String clientToken) {
        FeedAdManager.getInstance().init(context, clientToken);
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean canRequestAd(String placementId) {
        FeedAdManager manager = FeedAdManager.getInstance();
        // False before init, and false while the placement is in cooldown according to the
        // manager's CooldownChecker.
        return manager.initialized && !manager.cooldownChecker.isInCooldown(placementId);
    }

    public static InterstitialAd requestInterstitialAd(Context context, String placementId, InterstitialAdRequestListener listener, RequestOptions options) {
        FeedAdManager manager = FeedAdManager.getInstance();
        if (!manager.initialized) {
            // The error is posted to the main looper instead of called directly, so the listener
            // never runs inside this call; the returned request's cancel does nothing.
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(new FeedAdError("FeedAd.init was not called", null)));
            return () -> { };
        }
        // A null options becomes a fresh RequestOptions whose two values are both null.
        return new InterstitialAdRequest2(context, placementId, manager.cooldownChecker, listener,
                options != null ? options : new RequestOptions(), manager.options);
    }

    public static CustomParameters getCustomParameters() {
        return FeedAdManager.getInstance().customParameters;
    }

    public static void addListener(FeedAdListener listener) {
        FeedAdManager.getInstance().listener.listeners.add(listener);
    }

    public static void removeListener(FeedAdListener listener) {
        FeedAdManager.getInstance().listener.listeners.remove(listener);
    }
}
