// Stand-in for the Google Mobile Ads SDK's rewarded ad: loads for an ad unit id; show reports shown, paid event, reward, dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    public static AdRequest lastRequest;

    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    /**
     * Unlike the SDK, which fetches an ad over the network, this load answers on the main looper
     * from local state alone: a fill when MobileAds was initialised with a context and the id is
     * non-empty, else a no-fill error. The request is only kept in lastRequest.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        lastRequest = request;
        HANDLER.post(() -> {
            if (MobileAds.isInitialized() && adUnitId != null && !adUnitId.isEmpty()) {
                callback.onAdLoaded(new RewardedAd());
            } else {
                callback.onAdFailedToLoad(new LoadAdError("No fill for " + adUnitId));
            }
        });
    }

    /**
     * No ad plays here. In one main-looper pass it fires shown, a fixed paid event of 1,500,000
     * micros (1.5 EUR), a reward of one coin and then dismissed. The SDK reports these as the user
     * watches.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        HANDLER.post(() -> {
            if (shown) {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(new com.google.android.gms.ads.AdError("Already shown"));
                }
                return;
            }
            shown = true;
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(1500000, "EUR", AdValue.PrecisionType.PRECISE));
            }
            listener.onUserEarnedReward(new RewardItem("coins", 1));
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }
}
