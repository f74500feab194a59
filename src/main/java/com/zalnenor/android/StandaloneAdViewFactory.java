package com.zalnenor.android;

import android.content.Context;
import android.view.View;

/**
 * Makes the view that plays a loaded standalone ad.
 */
public interface StandaloneAdViewFactory<T extends View & AdViewConfig> {
    /**
     * The listener gets this view's playback events; creating the view loads the ad into the
     * shared player.
     */
    T create(Context context, InterstitialAdPlaybackListener listener);
}
