// Stand-in for the Huawei ads SDK's rewarded load listener.
package com.huawei.hms.ads.reward;

public abstract class RewardAdLoadListener {
    public void onRewardAdFailedToLoad(int errorCode) {
    }

    public void onRewardedLoaded() {
    }
}
