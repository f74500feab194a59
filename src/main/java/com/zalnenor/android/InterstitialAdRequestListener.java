package com.zalnenor.android;

/**
 * Result of an interstitial request.
 */
public interface InterstitialAdRequestListener {
    void onAdLoaded(InterstitialAdPresenter presenter);

    /**
     * Before init this arrives posted on the main thread, after the request call returns.
     */
    void onError(FeedAdError error);
}
