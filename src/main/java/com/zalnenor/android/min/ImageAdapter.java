/*
 * Shows an image as an ad. prepare loads the bitmap on the AsyncTask thread pool and guards both
 * outcomes with the generation token. On success, onBitmapReady stores the bitmap, listens for
 * container changes so it can draw them, and builds a ProgressTimer from the ad's duration. play,
 * pause, stop, getDuration and getPosition all work on that timer, so they need prepare to have
 * succeeded first. On failure, a WrappedVastError with the ad's error tracking URLs goes to the
 * caller's error callback.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ImageAdapter extends BaseAdPresenter {

    public final Observable<AdContainer>          viewState;
    public final Callback<TrackingEvent2>           reportSink;
    public       Bitmap                    bitmap;
    public       ProgressTimer             countdownTimer;
    public       Callback<AdContainer>           renderCallback;
    public       long                      durationMillis;
    public final Runnable                   onStarted;

    public ImageAdapter(Context context, AdAsset asset, LoadedAd loadedAd, Observable<AdContainer> viewState, Callback<PlaybackError> errorSink, Callback<Boolean> loadingSink, Callback<Boolean> playingSink, Callback<TrackingEvent2> reportSink, Provider adIdSupplier, Runnable onStarted, String creativeId) {
        super(context, loadedAd, asset, adIdSupplier, creativeId, errorSink, loadingSink, playingSink);

        this.viewState = viewState;
        this.reportSink = reportSink;
        this.onStarted = onStarted;

    }

    /**
     * Draws only when a bitmap has already loaded. Otherwise it does nothing.
     */
    private void renderBitmapWhenReady(AdContainer viewState) {
        Checks.ifPresent(bitmap -> renderBitmap(viewState, bitmap), bitmap);

    }

    /**
     * Passed to the ProgressTimer in onBitmapReady.
     */
    private void clearLoadingFlag() {
        loadingSink.accept(false);
    }

    /**
     * Draws into the current container if there is one, then resumes the timer and signals the
     * start. countdownTimer is set only in onBitmapReady.
     */
    @Override
    public final void play() {
        Checks.ifPresent(view -> renderBitmapWhenReady(view), viewState.getValue());
        countdownTimer.paused = false;
        onStarted.run();
    }

    @Override
    public final void pause() {
        countdownTimer.paused = true;
    }

    /**
     * Cancels the timer but keeps the bitmap and the container listener; release removes the
     * listener.
     */
    @Override
    public final void stop() {

        countdownTimer.cancel();
    }

    /**
     * Moves the image view above the other views and hides the volume control.
     */
    @Override
    public final void setContainer(AdContainer view) {
        view.getImageView().bringToFront();
        view.setForceHideVolumeControl(true);
    }

    /**
     * Removes the listener that onBitmapReady added, so later container changes no longer draw the
     * bitmap.
     */
    @Override
    public final void release() {

        viewState.removeListener(renderCallback);
    }

    @Override
    public final void setSurface(SurfaceHolder surfaceHolder) {
        // images are rendered using the renderBitmap method
    }

    @Override
    public final void setVolume(Volume.VolumeState state) {
        // Images don't play audio so setting the volume of the player has no effect.
    }


    /**
     * Both load outcomes go through the token's runIfActive, so a result from an older generation
     * is dropped. A load event is reported only when the ad's reporting is sampled, and the tag's
     * header overrides are passed to the loader.
     */
    @Override
    public final void prepare(CancelTokenFactory.GenerationToken token, Runnable onReadyCb, Callback onError) {
        CancelToken cancel = token;
        URI mediaUri = this.asset.getUri();

        final Map<String, String> headerOverridesMap = loadedAd.getAd().getTag().getConfig().getHeaderOverridesMap();

        if (loadedAd.getAd().getReportingShouldSample()) {
            reportSink.accept(new AdLoadEvent(adIdSupplier.get(), this.creativeId, loadedAd.getAd(), headerOverridesMap, asset));
        }

        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(bitmap -> onBitmapLoaded(cancel, onReadyCb, bitmap), ex -> onLoadFailed(cancel, mediaUri, onError, ex), headerOverridesMap);
        bitmapLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaUri);
    }

    private void onBitmapLoaded(CancelToken cancel, Runnable onReadyCb, Bitmap bitmap) {
        cancel.runIfActive(() -> onBitmapReady(bitmap, onReadyCb));
    }

    /**
     * The bitmap is stored before the listener is added so showBitmap can draw it at once. The
     * ready callback runs last, after the timer exists, because play depends on it.
     */
    private void onBitmapReady(Bitmap bitmap, Runnable readyCallback) {
        this.bitmap         = bitmap;
        this.durationMillis = loadedAd.info.getDuration();
        this.renderCallback = this::showBitmap;
        viewState.addListener(renderCallback);
        // The ad's duration in milliseconds is cast to int for the timer.
        countdownTimer     = new ProgressTimer((int) this.durationMillis, 77, this::clearLoadingFlag, null);
        readyCallback.run();
    }

    /**
     * Does nothing for a null container or before a bitmap has loaded. Otherwise it marks playing
     * false and draws the bitmap.
     */
    public final void showBitmap(AdContainer viewState) {
        if (viewState != null) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                playingSink.accept(false);
                viewState.getImageView().setImageDrawable(new BitmapDrawable(viewState.getResources(), bitmap));
            }
        }
    }

    private void onLoadFailed(CancelToken cancel, URI uri, Callback onError, Exception ex) {
        cancel.runIfActive(() -> reportLoadError(ex, uri, onError));
    }

    /**
     * Gets the error tracking URLs from the ad's error events, or an empty list if there are none.
     * Sends an error event only when reporting is sampled, but always calls onError.
     */
    private void reportLoadError(Exception ex, URI uri, Callback onError) {
        WrappedVastError error = new WrappedVastError(ex, uri.toString(), adIdSupplier.get(), creativeId, loadedAd.getAd(), Checks.mapOrDefault(loadedAd.info.getEventUrls().get(AdEventType.error), ImageAdapter::extractUrls, Collections.<String>emptyList()));
        if (loadedAd.getAd().getReportingShouldSample()) {
            reportSink.accept(new AdErrorEvent(adIdSupplier.get(), creativeId, loadedAd.getAd(), this.asset, error, ErrorReason.ErrorReasonMediaPlaybackFailed));
        }
        onError.accept(error);
    }


    /**
     * Maps each tracking event to its URL and keeps the events' order.
     */
    public static List extractUrls(List<TrackingEvent> events) {
        return FilteredList.of(events).map(TrackingEvent::getUrl).items;
    }

    private void renderBitmap(AdContainer viewData, Bitmap bitmap) {
        playingSink.accept(false);
        viewData.getImageView().setImageDrawable(new BitmapDrawable(viewData.getResources(), bitmap));
    }

    /**
     * Reads the duration from the timer, so it needs a completed prepare.
     */
    @Override
    public final int getDuration() {
        return this.countdownTimer.getProgress().duration;
    }

    @Override
    public final int getPosition() {
        return this.countdownTimer.getProgress().position;
    }
}
