/*
 * Handed to InterstitialAdRequestListener.onAdLoaded; show plays the loaded ad and reports to the
 * playback listener.
 */
package com.zalnenor.android;

import android.content.Context;

/**
 * Shows a loaded interstitial ad.
 */
public interface InterstitialAdPresenter {
    void show(Context context, InterstitialAdPlaybackListener listener, boolean autoClose);

    void show(Context context, InterstitialAdPlaybackListener listener);
}
