// Stand-in for the Huawei ads SDK's rewarded status listener.
package com.huawei.hms.ads.reward;

public abstract class RewardAdStatusListener {
    public void onRewardAdOpened() {
    }

    public void onRewarded(Reward reward) {
    }
}
