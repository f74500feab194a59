/*
 * Chooses and builds the presenter for a loaded ad's asset. VPAID or HTML assets go to a web view
 * presenter, image types go to an image presenter, and everything else goes to the media player. A
 * missing asset throws an error with code 403 instead.
 */
package com.zalnenor.android.min;

import android.content.Context;

import com.zalnenor.android.core.FeedAdManager;

/**
 * Picks the presenter for the chosen asset: images, HTML and VPAID pages, else video.
 */
public class PresenterFactory {

    public BaseAdPresenter create(LoadedAd loadedAd, Context context, Provider<String> adId, String key,
                                  Callback<Boolean> busy, Callback<BaseAdPresenter> onStart, Callback<NativeAdError> onError,
                                  Observable<AdContainer> container, Callback<TrackingEvent2> events, Runnable onComplete,
                                  Runnable onPlaybackStarted, Volume volume, Callback<Boolean> playing) throws NativeAdError {
        AdAsset asset = loadedAd.asset;
        if (asset == null) {
            throw new NativeAdError("no playable asset", null, adId.get(), key, loadedAd.getAd(), null, 403);
        }
        // loading false means the media reached its end
        Callback<Boolean> ended = loading -> {
            if (!loading) {
                onComplete.run();
            }
        };
        // String.valueOf turns a null mime type into "null", which matches neither branch, so such
        // an asset falls through to the video player.
        String mimeType = String.valueOf(asset.getMimeType());
        // The VPAID framework is matched ignoring case, but the HTML mime type must match exactly.
        if ("VPAID".equalsIgnoreCase(asset.getApiFramework()) || mimeType.equals("text/html")) {
            // The adId provider is read when the click happens, not when the presenter is built.
            Runnable clickOut = () -> FeedAdManager.getInstance().onOpened(adId.get());
            return new WebViewAdPresenter(context, asset, volume, loadedAd, container, onError, busy, playing, events,
                    muted -> { }, adId, clickOut, onComplete, onPlaybackStarted, key);
        }
        if (mimeType.startsWith("image/")) {
            // Image and video presenters get the ended wrapper, so their end of media triggers
            // onComplete. The web presenter receives onComplete directly.
            return new ImageAdapter(context, asset, loadedAd, container, (Callback) onError, ended, busy, events, adId,
                    onPlaybackStarted, key);
        }
        return new MediaPlayerAdapter(context, asset, loadedAd, (Callback) onError, ended, busy, events, adId,
                onPlaybackStarted, key);
    }
}
