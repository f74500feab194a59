package com.zalnenor.android;

/**
 * The app's listener of ad events per placement.
 */
public interface FeedAdListener {
    void onAdLoaded(String placementId);

    /**
     * The placement id is the one the failed request was made for.
     */
    void onError(String placementId, FeedAdError error);

    void onOpened(String placementId);

    void onPlacementComplete(String placementId);
}
