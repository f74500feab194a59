// Stand-in for the Mintegral SDK's interstitial: loads for a unit id, show opens and closes it.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String unitId;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /**
     * This does nothing here, while in the Mintegral SDK it sets whether the video plays muted.
     */
    public void playVideoMute(int mute) {
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            MBridgeIds ids = MBridgeSDKFactory.ids(placementId, unitId);
            if (MBridgeSDKFactory.isReadyToLoad(unitId)) {
                ready = true;
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            } else {
                listener.onResourceLoadFail(ids, "No fill");
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Nothing is shown: onAdShow and onAdClose fire together in one main-looper pass.
     */
    public void show() {
        handler.post(() -> {
            MBridgeIds ids = MBridgeSDKFactory.ids(placementId, unitId);
            if (!ready) {
                listener.onShowFail(ids, "Not ready");
                return;
            }
            ready = false;
            listener.onAdShow(ids);
            listener.onAdClose(ids, new RewardInfo(false, null, null));
        });
    }
}
