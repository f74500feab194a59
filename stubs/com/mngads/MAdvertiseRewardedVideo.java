// Stand-in for the Bluestack SDK's rewarded video: loads for a placement id, show plays it and grants the reward.
package com.mngads;

import android.content.Context;

import com.mngads.listener.MAdvertiseRewardedVideoListener;
import com.mngads.models.MAdvertiseVideoReward;
import com.mngads.util.MNGPreference;

public class MAdvertiseRewardedVideo {
    private String placementId;
    private MAdvertiseRewardedVideoListener listener;
    private boolean ready;

    public MAdvertiseRewardedVideo(Context context) {
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setRewardedVideoListener(MAdvertiseRewardedVideoListener listener) {
        this.listener = listener;
    }

    public void loadRewardedVideo(MNGPreference preference) {
        MNGAdsFactory.HANDLER.post(() -> {
            if (listener == null) {
                return;
            }
            // Fills whenever the SDK was initialised and a placement id is set, ignoring the
            // preference and making no request, unlike the Bluestack SDK, which asks its servers
            // for an ad.
            if (MNGAdsFactory.isInitialized() && placementId != null && !placementId.isEmpty()) {
                ready = true;
                listener.onRewardedVideoLoaded();
            } else {
                listener.onRewardedVideoError(new Exception("No fill for placement " + placementId));
            }
        });
    }

    public boolean isRewardedVideoReady() {
        return ready;
    }

    public boolean showRewardedVideo() {
        if (!ready || listener == null) {
            return false;
        }
        ready = false;
        MAdvertiseRewardedVideoListener shown = listener;
        MNGAdsFactory.HANDLER.post(() -> {
            shown.onRewardedVideoAppeared();
            shown.onRewardedVideoCompleted(new MAdvertiseVideoReward("coins", 1));
            shown.onRewardedVideoClosed();
        });
        return true;
    }

    public void releaseMemory() {
        listener = null;
        ready = false;
    }
}
