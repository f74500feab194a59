/*
 * Abstract base of a creative renderer. It stores the context, ad, asset, id supplier and sinks
 * for errors, loading and playing state. The playback lifecycle is left to subclasses: prepare
 * with a generation token, then play, pause, stop and release, with the container, surface and
 * volume set from outside.
 */
package com.zalnenor.android.min;

import android.content.Context;

/**
 * Renders one creative for the shared player.
 */
public abstract class BaseAdPresenter {
    public final Context context;
    public final LoadedAd loadedAd;
    public final AdAsset asset;
    public final Provider<String> adIdSupplier;
    public final String creativeId;
    public final Callback<Exception> errorSink;
    public final Callback<Boolean> loadingSink;
    public final Callback<Boolean> playingSink;

    /**
     * Raw providers and callbacks go unchecked into typed fields, so callers must pass matching
     * types.
     */
    @SuppressWarnings("unchecked")
    public BaseAdPresenter(Context context, LoadedAd loadedAd, AdAsset asset, Provider adIdSupplier, String creativeId, Callback errorSink, Callback loadingSink, Callback playingSink) {
        this.context = context;
        this.loadedAd = loadedAd;
        this.asset = asset;
        this.adIdSupplier = adIdSupplier;
        this.creativeId = creativeId;
        this.errorSink = errorSink;
        this.loadingSink = loadingSink;
        this.playingSink = playingSink;
    }

    public abstract void prepare(CancelTokenFactory.GenerationToken token, Runnable onReady, Callback onError);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void setContainer(AdContainer container);

    public abstract void setSurface(SurfaceHolder surface);

    public abstract void setVolume(Volume.VolumeState state);

    public abstract int getDuration();

    public abstract int getPosition();
}
