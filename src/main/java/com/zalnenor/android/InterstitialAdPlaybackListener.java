package com.zalnenor.android;

/**
 * Events of a shown interstitial ad.
 */
public interface InterstitialAdPlaybackListener {
    void onPlacementComplete();

    void onError(FeedAdError error);

    void onSkipped();

    void onOpened();

    /**
     * Called when the user backs out of the ad before it ends.
     */
    void onCanceled();
}
