// Stand-in for the AppLovin SDK's rewarded interstitial: preloads for a zone (or the default), show grants the reward.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.HANDLER.post(() -> {
            if (sdk.isInitialized() && (zoneId == null || !zoneId.isEmpty())) {
                ad = new AppLovinAd();
                listener.adReceived(ad);
            } else {
                listener.failedToReceiveAd(204);
            }
        });
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        // Nothing is displayed and only the reward listener hears of the show, while the real SDK
        // shows the ad and can also call the display, playback and click listeners.
        AppLovinSdk.HANDLER.post(() -> {
            Map<String, String> response = new HashMap<>();
            response.put("currency", "coins");
            response.put("amount", "1");
            rewardListener.userRewardVerified(shown, response);
        });
    }
}
