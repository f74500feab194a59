/*
 * Plays video ads through an Android MediaPlayer. prepare sets listeners bound to the generation
 * token, sets the data source with the tag's header overrides, and prepares asynchronously. Errors
 * before the player is ready go to prepare's onError; once it is ready, the error listener is
 * replaced so later errors go to errorSink. Completion clears the loading flag, and the first
 * rendered video frame marks playing as false. stop resets the player, and release stops it and
 * then releases it, ignoring failures from the player's state.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MediaPlayerAdapter extends BaseAdPresenter {
    public final     MediaPlayer           player;
    public final     Callback<TrackingEvent2> reportSink;
    public final     Runnable              onPlaybackStarted;

    public MediaPlayerAdapter(Context context, AdAsset asset, LoadedAd loadedAd, Callback<PlaybackError> errorSink, Callback<Boolean> loadingSink, Callback<Boolean> playingSink, Callback<TrackingEvent2> reportSink, Provider adIdSupplier, Runnable onPlaybackStarted, String creativeId) {
        super(context, loadedAd, asset, adIdSupplier, creativeId, errorSink, loadingSink, playingSink);
        this.reportSink        = reportSink;
        this.onPlaybackStarted = onPlaybackStarted;
        this.player             = new MediaPlayer();
    }

    @Override
    public final void pause() {
        player.pause();
    }

    @Override
    public final void play() {
        player.start();
    }

    /**
     * Any exception, for example from a player that is not prepared, gives 0.
     */
    @Override
    public final int getDuration() {
        try {
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    public static List extractUrls(List<TrackingEvent> events) {
        return FilteredList.of(events).map(TrackingEvent::getUrl).items;
    }

    public static List extractAssetUrls(List<TrackingEvent> events) {
        return FilteredList.of(events).map(TrackingEvent::getUrl).items;
    }

    /**
     * stop and release each have their own try, so if stop fails the player is still released. The
     * player cannot be used afterwards.
     */
    @Override
    public final void release() {
        try {
            stop();
        } catch (IllegalStateException ignored) {
        }
        try {
            player.release();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * reset returns the player to idle after stop. Exceptions are ignored, so this can be called
     * from any state.
     */
    @Override
    public final void stop() {
        try {
            player.stop();
            player.reset();
        } catch (Exception ignored) {
        }
    }

    /**
     * The listeners are set before prepareAsync so the prepared and error callbacks cannot be
     * missed. If something fails synchronously, the player is released and a WrappedVastError goes
     * to onError.
     */
    @Override
    public final void prepare(CancelTokenFactory.GenerationToken token, Runnable onReadyCb, Callback onError) {
        CancelToken cancel = token;
        player.setOnPreparedListener(mp -> onPrepared(cancel, onReadyCb, mp));
        player.setOnErrorListener((mp, what, extra) -> onErrorWithCallback(cancel, onError, mp, what, extra));
        player.setOnCompletionListener(mp -> onCompletion(cancel, mp));
        player.setOnInfoListener((mp, what, extra) -> onInfo(mp, what, extra));

        // Computed outside the try so the catch can put the URI in the error.
        String mediaUri = this.asset.getUri().toString();
        try {
            final Map<String, String> headerOverridesMap = loadedAd.getAd().getTag().getConfig().getHeaderOverridesMap();
            if (loadedAd.getAd().getReportingShouldSample()) {
                reportSink.accept(new AdLoadEvent(adIdSupplier.get(), this.creativeId, loadedAd.getAd(), headerOverridesMap, asset));
            }

            setDataSourceWithHeaders(mediaUri, headerOverridesMap);
            player.prepareAsync();
        } catch (IOException | IllegalStateException | SecurityException e) {
            release();
            WrappedVastError error = new WrappedVastError(e, mediaUri, adIdSupplier.get(), creativeId, loadedAd.getAd(), Checks.mapOrDefault(loadedAd.info.getEventUrls().get(AdEventType.error), MediaPlayerAdapter::extractUrls, Collections.emptyList()));
            onError.accept(error);
        }
    }

    /**
     * runIfActive drops a prepared callback that belongs to an older generation.
     */
    private void onPrepared(CancelToken cancel, Runnable readyCallback, MediaPlayer mp) {
        cancel.runIfActive(() -> onReadyInternal(cancel, readyCallback));
    }

    /**
     * Replaces the error listener before signalling ready, so from now on errors go to errorSink
     * and not to prepare's onError.
     */
    private void onReadyInternal(CancelToken cancel, Runnable readyCallback) {
        player.setOnErrorListener((mp, what, extra) -> onErrorInternal(cancel, mp, what, extra));
        readyCallback.run();
    }

    private void reportPlaybackError(int what, int extra) {
        errorSink.accept(new PlaybackError(what, extra, adIdSupplier.get(), creativeId, loadedAd.getAd(), Checks.mapOrDefault(loadedAd.info.getEventUrls().get(AdEventType.error), MediaPlayerAdapter::extractUrlList, Collections.emptyList())));
    }

    /**
     * Returns true so MediaPlayer treats the error as handled and does not call the completion
     * listener.
     */
    private boolean onErrorInternal(CancelToken cancel, MediaPlayer mp, int what, int extra) {
        cancel.runIfActive(() -> reportPlaybackError(what, extra));
        return true;
    }

    public static List extractUrlList(List<TrackingEvent> events) {
        return FilteredList.of(events).map(TrackingEvent::getUrl).items;
    }

    /**
     * Used only while preparing. It also returns true, even when the token is no longer active.
     */
    private boolean onErrorWithCallback(CancelToken cancel, Callback onError, MediaPlayer mp, int what, int extra) {
        cancel.runIfActive(() -> reportErrorTo(what, extra, onError));
        return true;
    }

    /**
     * Sends an error event only when reporting is sampled, but always calls onError.
     */
    private void reportErrorTo(int what, int extra, Callback onError) {
        PlaybackError error = new PlaybackError(what, extra, adIdSupplier.get(), creativeId, loadedAd.getAd(), Checks.mapOrDefault(loadedAd.info.getEventUrls().get(AdEventType.error), MediaPlayerAdapter::extractAssetUrls, Collections.emptyList()));
        if (loadedAd.getAd().getReportingShouldSample()) {
            reportSink.accept(new AdErrorEvent(adIdSupplier.get(), creativeId, loadedAd.getAd(), this.asset, error, ErrorReason.ErrorReasonMediaPlaybackFailed));
        }
        onError.accept(error);
    }

    private void onCompletion(CancelToken cancel, MediaPlayer mp) {
        cancel.runIfActive(() -> clearLoadingFlag());
    }

    /**
     * Handles only the start of video rendering, marking playing as false and returning true.
     * Every other info code returns false.
     */
    private boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                playingSink.accept(false);
                return true;
        }
        return false;
    }

    private void clearLoadingFlag() {
        loadingSink.accept(false);
    }

    /**
     * Any exception, whether the method is missing or invoke fails, falls back to the Context and
     * Uri overload with the same headers.
     */
    public final void setDataSourceWithHeaders(String mediaUri, Map<String, String> headers) throws IOException {
        try {
            // prefer the String/Map overload, fall back to the Uri variant if it is not available
            //noinspection JavaReflectionMemberAccess
            Method method = player.getClass().getMethod("setDataSource",
                    String.class, Map.class);
            method.invoke(player, mediaUri, headers);
        } catch (Exception e) {
            this.player.setDataSource(this.context, Uri.parse(mediaUri), headers);
        }
    }

    @Override
    public final void setSurface(SurfaceHolder surfaceHolder) {
        // A null holder detaches the player from any surface.
        if (surfaceHolder == null) {
            player.setSurface(null);
        } else {
            Surface surface = new Surface(surfaceHolder.texture);
            player.setSurface(surface);
            surface.release();
        }
    }


    @Override
    public final void setVolume(Volume.VolumeState volumeState) {
        // Audible gives full volume on both channels and muted gives 0. A player in the wrong
        // state is ignored.
        float volume = volumeState.isAudible() ? 1f : 0f;
        try {
            player.setVolume(volume, volume);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Returns 0 when the player throws. onPlaybackStarted runs on every call that sees a positive
     * position, so it must tolerate being called many times.
     */
    @Override
    public final int getPosition() {
        int pos = 0;
        try {
            pos = player.getCurrentPosition();
        } catch (Exception ignored) {
        }
        if (pos > 0) {
            onPlaybackStarted.run();
        }
        return pos;
    }

    /**
     * Moves the texture view above the other views and lets the volume control show.
     */
    @Override
    public final void setContainer(AdContainer view) {
        view.getTextureView().bringToFront();
        view.setForceHideVolumeControl(false);
    }
}
