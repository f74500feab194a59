// Stand-in for the PubNative HyBid SDK's rewarded ad: loads for a zone id, show opens it, rewards and closes.
package net.pubnative.lite.sdk.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.HyBid;

public class HyBidRewardedAd {
    public interface Listener {
        void onRewardedLoaded();

        void onRewardedLoadFailed(Throwable error);

        void onRewardedOpened();

        void onRewardedClosed();

        void onRewardedClick();

        void onReward();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private Listener listener;
    private boolean ready;

    public HyBidRewardedAd(Context context, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (HyBid.isInitialized() && zoneId != null && !zoneId.isEmpty()) {
                ready = true;
                listener.onRewardedLoaded();
            } else {
                listener.onRewardedLoadFailed(new Exception("No fill"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        handler.post(() -> {
            if (listener == null || !ready) {
                return;
            }
            ready = false;
            // Nothing is shown; opened, reward and closed follow at once, while HyBid displays the
            // ad and reports closed only when the user dismisses it.
            listener.onRewardedOpened();
            listener.onReward();
            listener.onRewardedClosed();
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
