// Stand-in for the Bluestack SDK's rewarded video listener.
package com.mngads.listener;

import com.mngads.models.MAdvertiseVideoReward;

public abstract class MAdvertiseRewardedVideoListener {
    public abstract void onRewardedVideoLoaded();

    public abstract void onRewardedVideoError(Exception exception);

    public abstract void onRewardedVideoAppeared();

    public abstract void onRewardedVideoClosed();

    public abstract void onRewardedVideoClicked();

    public abstract void onRewardedVideoCompleted(MAdvertiseVideoReward reward);
}
