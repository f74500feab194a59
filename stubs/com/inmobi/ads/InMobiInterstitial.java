// Stand-in for the InMobi SDK's interstitial: loads for a placement id, show displays it and unlocks the reward.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;
    public String contentUrl;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * No network request is made. The load fills only if InMobiSdk.init got a non-empty account id
     * and the placement id is non-zero.
     */
    public void load() {
        handler.post(() -> {
            if (InMobiSdk.initialized && placementId != 0) {
                ready = true;
                listener.onAdLoadSucceeded(this, new AdMetaInfo());
            } else {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        handler.post(() -> {
            if (!ready) {
                listener.onAdDisplayFailed(this);
                return;
            }
            ready = false;
            listener.onAdDisplayed(this, new AdMetaInfo());
            Map<Object, Object> rewards = new HashMap<>();
            rewards.put("name", "coins");
            rewards.put("value", "1");
            listener.onRewardsUnlocked(this, rewards);
        });
    }
}
