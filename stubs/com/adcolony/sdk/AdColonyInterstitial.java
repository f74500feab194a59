// Stand-in for the AdColony SDK's interstitial: show opens it, grants the zone's reward and closes it.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean destroyed;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return destroyed;
    }

    public boolean show() {
        if (destroyed) {
            return false;
        }
        // Opens, rewards and closes at once with nothing shown, unlike the real full-screen ad.
        AdColony.HANDLER.post(() -> {
            listener.onOpened(this);
            if (AdColony.rewardListener != null) {
                AdColony.rewardListener.onReward(new AdColonyReward(zoneId));
            }
            listener.onClosed(this);
        });
        return true;
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }
}
