// Stand-in for the Ogury SDK's opt-in video: loads for an ad unit id, show displays it, rewards and closes.
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;

public class OguryOptinVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private OguryOptinVideoAdListener listener;
    private boolean loaded;

    public OguryOptinVideoAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(OguryOptinVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (Ogury.isStarted() && adUnitId != null && !adUnitId.isEmpty()) {
                loaded = true;
                listener.onAdLoaded();
            } else {
                listener.onAdError(new OguryError("No fill"));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        handler.post(() -> {
            if (listener == null || !loaded) {
                return;
            }
            // Nothing is shown: display, a fixed reward and close follow at once, whereas Ogury
            // plays the video and reports close when the user dismisses it.
            loaded = false;
            listener.onAdDisplayed();
            listener.onAdRewarded(new OguryReward("coins", "1"));
            listener.onAdClosed();
        });
    }
}
