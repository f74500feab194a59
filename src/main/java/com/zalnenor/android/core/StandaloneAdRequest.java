/*
 * Base of a standalone ad request: the constructor itself starts loading, and subclasses choose
 * the ad type through getAdType. Loading runs as a NativeAdLoaderFactory task on the manager's
 * executor; a loaded ad is cached in CachedAdStore and reported to the SDK dispatcher and then to
 * the request listener with a ViewFactory, while a failure goes to the event bus and then both
 * listeners. The cancelled flag guards each result path, and ViewFactory later binds the loaded ad
 * to the shared player.
 */
package com.zalnenor.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.android.StandaloneAdRequestListener;
import com.zalnenor.android.StandaloneAdViewFactory;
import com.zalnenor.android.min.AdOptions;
import com.zalnenor.android.min.AdRequestTask;
import com.zalnenor.android.min.AdStateStore;
import com.zalnenor.android.min.CachedAd;
import com.zalnenor.android.min.CachedAdStore;
import com.zalnenor.android.min.Callback;
import com.zalnenor.android.min.CooldownChecker;
import com.zalnenor.android.min.ErrorEvent2;
import com.zalnenor.android.min.FeedAdMediaPlayer;
import com.zalnenor.android.min.LoadedAd;
import com.zalnenor.android.min.NativeAdError;
import com.zalnenor.android.min.NativeAdLoaderFactory;
import com.zalnenor.android.min.PlayerStateStore;
import com.zalnenor.android.min.RequestClient;
import com.zalnenor.android.min.SharedVolume;
import com.zalnenor.android.min.ShutterStateStore;
import com.zalnenor.android.min.SurfaceHolder;
import com.zalnenor.android.min.VastResolver;
import com.zalnenor.android.min.VideoPlayerView;
import com.zalnenor.android.min.ViewRegistry;

import java.util.UUID;

/**
 * A request for one standalone ad; it starts when made, and its result arrives later on the main
 * thread. After cancel nothing arrives.
 */
public abstract class StandaloneAdRequest {
    public final Context context;
    public final String adUnitId;
    public final CooldownChecker cooldownChecker;
    public final StandaloneAdRequestListener listener;
    public final RequestOptions requestOptions;
    public final FeedAdSdkOptions sdkOptions;
    /**
     * Stays null when start finds the placement in cooldown.
     */
    public AdRequestTask task;
    public boolean cancelled;

    public StandaloneAdRequest(Context context, String adUnitId, CooldownChecker cooldownChecker, StandaloneAdRequestListener listener,
                               RequestOptions requestOptions, FeedAdSdkOptions sdkOptions) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.cooldownChecker = cooldownChecker;
        this.listener = listener;
        this.requestOptions = requestOptions;
        this.sdkOptions = sdkOptions;
        // start runs inside the constructor, so getAdType is called before a subclass's own fields
        // are set and must not rely on them.
        start();
    }

    public abstract RequestClient getAdType();

    private void start() {
        FeedAdManager manager = FeedAdManager.getInstance();
        manager.listener.reset();
        // A placement in cooldown gets no task; the error is posted, so it arrives after the
        // constructor returns, and not at all if cancel runs first.
        if (cooldownChecker.isInCooldown(adUnitId)) {
            new Handler(Looper.getMainLooper()).post(() -> deliverError(new FeedAdError("placement " + adUnitId + " is in cooldown", null)));
            return;
        }
        // The suppliers hand out this request's own options and SDK options.
        task = new NativeAdLoaderFactory(context, getAdType(), new VastResolver(manager.bus, manager.queryParser::parse),
                response -> response, () -> requestOptions, manager.bus, () -> sdkOptions)
                .createLoader(this::onLoaded, this::onFailed);
        task.executeOnExecutor(manager.executor, new AdRequestTask.RequestParams(adUnitId));
    }

    public void cancel() {
        cancelled = true;
        if (task != null) {
            // AsyncTask.cancel(false) does not interrupt a running task; the cancelled checks in
            // the callbacks keep any late result from being reported.
            task.cancel(false);
        }
    }

    private void onLoaded(LoadedAd ad) {
        if (cancelled) {
            return;
        }
        // The ad's tag request id keys the cache; an empty one is replaced by a random UUID so
        // such ads do not share a key.
        String key = ad.getAd().getTagRequestId().isEmpty() ? UUID.randomUUID().toString() : ad.getAd().getTagRequestId();
        CachedAdStore.getInstance().setItem(key, new CachedAd(key, ad.getAd(), ad.info, new AdOptions(), adUnitId, null, null));
        // The SDK dispatcher is told first, then the request's listener gets a factory for the
        // view.
        FeedAdManager.getInstance().listener.onAdLoaded(adUnitId);
        listener.onAdLoaded(new ViewFactory(adUnitId, ad, key));
    }

    private void onFailed(NativeAdError error) {
        if (cancelled) {
            return;
        }
        // Loader failures also go to the event bus; cooldown errors skip this step.
        FeedAdManager.getInstance().bus.accept(new ErrorEvent2(error, null, 0));
        deliverError(error);
    }

    private void deliverError(FeedAdError error) {
        if (!cancelled) {
            // Checked again because the cooldown error is posted and cancel may run in between.
            FeedAdManager.getInstance().listener.onError(adUnitId, error);
            listener.onError(error);
        }
    }

    /**
     * Makes the view of the loaded ad on the shared player and starts loading the ad into it.
     */
    public static final class ViewFactory implements StandaloneAdViewFactory<VideoPlayerView> {
        public final String placementId;
        public final LoadedAd ad;
        public final String key;

        public ViewFactory(String placementId, LoadedAd ad, String key) {
            this.placementId = placementId;
            this.ad = ad;
            this.key = key;
        }

        @Override
        public VideoPlayerView create(Context context, InterstitialAdPlaybackListener listener) {
            FeedAdManager manager = FeedAdManager.getInstance();
            FeedAdMediaPlayer player = manager.player;
            // The view's visible-area callback does nothing, and its surface goes straight to the
            // shared player.
            VideoPlayerView view = new VideoPlayerView(context, (v, area) -> { }, SharedVolume.getInstance(), player.getProgress(),
                    PlayerStateStore.getInstance(), AdStateStore.getInstance(), ShutterStateStore.getInstance(), placementId,
                    (Callback<SurfaceHolder>) player::setSurface);
            // Each create replaces the manager's playback listener and current view, so the
            // player's finish and error events now reach this listener; a later view from any
            // factory takes over the single player.
            manager.playbackListener = listener;
            ViewRegistry.getInstance().current.set(view);
            manager.currentView.setValue(view);
            // Loading starts as soon as the view is made, keyed by the same cache key.
            player.load(() -> placementId, ad, key, () -> player.finishPlayback(false));
            return view;
        }
    }
}
