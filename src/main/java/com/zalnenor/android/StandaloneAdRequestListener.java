package com.zalnenor.android;

import android.view.View;

/**
 * Result of a standalone ad request.
 */
public interface StandaloneAdRequestListener {
    <T extends View & AdViewConfig> void onAdLoaded(StandaloneAdViewFactory<T> viewFactory);

    /**
     * Never called after the request is cancelled.
     */
    void onError(FeedAdError error);
}
