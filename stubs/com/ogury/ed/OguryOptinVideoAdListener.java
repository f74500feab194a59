// Stand-in for the Ogury SDK's opt-in video listener.
package com.ogury.ed;

import com.ogury.core.OguryError;

public abstract class OguryOptinVideoAdListener {
    public void onAdLoaded() {
    }

    public void onAdDisplayed() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdError(OguryError error) {
    }

    public void onAdRewarded(OguryReward reward) {
    }
}
