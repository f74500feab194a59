// Stand-in for the Mintegral SDK's rewarded video: loads for a unit id, show plays it to the end and closes.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * Ignores the mute flag, which in the Mintegral SDK sets whether the video plays muted.
     */
    public void playVideoMute(int mute) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        MBridgeSDKFactory.HANDLER.post(() -> {
            if (MBridgeSDKFactory.canLoad(ids.unitId)) {
                ready = true;
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            } else {
                listener.onVideoLoadFail(ids, "No fill");
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        MBridgeSDKFactory.HANDLER.post(() -> {
            if (!ready) {
                listener.onShowFail(ids, "Not ready");
                return;
            }
            ready = false;
            listener.onAdShow(ids);
            // No video is played; the full view and a fixed reward are reported at once.
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(true, "coins", "1"));
        });
    }
}
