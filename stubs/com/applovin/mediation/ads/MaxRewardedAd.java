// Stand-in for the AppLovin MAX rewarded ad: one per ad unit id; show plays it and grants the reward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private final AppLovinSdk sdk;
    private MaxRewardedAdListener listener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId, AppLovinSdk sdk) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd rewardedAd = INSTANCES.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId, sdk);
            INSTANCES.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.HANDLER.post(() -> {
            if (listener == null) {
                return;
            }
            // Loads whenever the SDK key and ad unit id are non-empty, with no request made,
            // unlike the real SDK, which may not fill.
            if (sdk.isInitialized() && !adUnitId.isEmpty()) {
                ad = new MaxAd(adUnitId);
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        MaxRewardedAdListener shownListener = listener;
        if (shown == null || shownListener == null) {
            return;
        }
        ad = null;
        // Fires every callback at once with nothing on screen, unlike the real full-screen ad.
        AppLovinSdk.HANDLER.post(() -> {
            shownListener.onAdDisplayed(shown);
            shownListener.onRewardedVideoStarted(shown);
            shownListener.onRewardedVideoCompleted(shown);
            shownListener.onUserRewarded(shown, new MaxReward("coins", 1));
            shownListener.onAdHidden(shown);
        });
    }

    public void destroy() {
        listener = null;
        ad = null;
        synchronized (MaxRewardedAd.class) {
            INSTANCES.remove(adUnitId);
        }
    }
}
