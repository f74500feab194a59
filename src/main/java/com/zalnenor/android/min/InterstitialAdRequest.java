/*
 * Standalone ad request for interstitials. It passes every constructor argument unchanged to
 * StandaloneAdRequest and only overrides getAdType.
 */
package com.zalnenor.android.min;

import android.content.Context;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.android.StandaloneAdRequestListener;
import com.zalnenor.android.core.StandaloneAdRequest;

public final class InterstitialAdRequest extends StandaloneAdRequest {
    public InterstitialAdRequest(Context context, String adUnitId, CooldownChecker cooldownChecker, StandaloneAdRequestListener loadListener, RequestOptions requestOptions, FeedAdSdkOptions sdkOptions) {
        super(context, adUnitId, cooldownChecker, loadListener, requestOptions, sdkOptions);
    }

    /**
     * Fixed result, so every instance reports the interstitial client type.
     */
    @Override
    public final RequestClient getAdType() {
        return RequestClient.AdTypeInterstitial;
    }
}
