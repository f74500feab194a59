package com.zalnenor.android;

/**
 * A pending interstitial request.
 */
public interface InterstitialAd {
    /**
     * Before FeedAd.init the returned request ignores this, and its error still arrives.
     */
    void cancel();
}
