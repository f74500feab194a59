// Stand-in for the AppLovin MAX native ad loader: loads for an ad unit id; render makes the view clickable.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.HANDLER.post(() -> {
            if (listener == null) {
                return;
            }
            if (sdk.isInitialized() && !adUnitId.isEmpty()) {
                listener.onNativeAdLoaded(null, new MaxAd(adUnitId));
            } else {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError("No fill"));
            }
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        // Only wires clicks to the listener; the real render fills the view with the ad's assets.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNativeAdClicked(ad);
            }
        });
        return true;
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
    }
}
