// Stand-in for the AdColony SDK's reward: one "coins" per shown ad of a zone.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean success() {
        // Always true here; the real SDK reports whether the reward was granted.
        return true;
    }

    public String getRewardName() {
        return "coins";
    }

    public int getRewardAmount() {
        return 1;
    }
}
