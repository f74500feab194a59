/*
 * Drives playback of one loaded ad through a presenter from PresenterFactory and turns player
 * state changes into tracking events sent to eventSink. load moves to LOADING, creates a renderer
 * under a new generation token and arms a Watchdog with two actions: retry the preparation or
 * report a load failure. When preparation succeeds, onRendererPrepared adopts the renderer, moves
 * to READY, announces loaded and may start playback. While PLAYING, a scheduled ticker samples the
 * renderer's duration and position into ObservableProgress, which feeds the trackers. stop, reset,
 * finishPlayback and release tear this down by shutting the ticker, releasing the renderer and
 * clearing the ad fields.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.min.CancelTokenFactory.GenerationToken;
import com.zalnenor.android.min.ObservableProgress.PlaybackProgress;
import com.zalnenor.android.min.Volume.VolumeState;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FeedAdMediaPlayer {

    private static final String TAG = "FeedAdMediaPlayer";

    public final Context context;
    public final Observable<AdContainer> source;
    public final Callback<NativeAdError> errorListener;
    public final Callback<Boolean> busyListener;
    public final FeedAdSdkOptions settings;
    public final BiCallback<String, Boolean> playbackFinishedListener;

    public final Callback<TrackingEvent2> eventSink;

    /**
     * Tracking key set by load; every event carries it, and it is the key used for CachedAdStore
     * lookups and writes.
     */
    public String key;

    /**
     * The constructor and resetState set this to a supplier that returns null, so events built
     * outside a load carry a null ad id.
     */
    public Provider<String> adIdSupplier;

    public LoadedAd adItem;

    public final ObservableProgress progress;
    public SurfaceHolder surface;
    public final ObservableValue<PlayerState> state;

    /**
     * Once-per-load guard for sendStartEvent; reset clears it so the next load can send its
     * PlaybackEvent again.
     */
    public boolean finished;

    public BaseAdPresenter renderer;

    public final Volume volume;

    public final Callback<VolumeState> volumeCallback;

    /**
     * Makes start send the initial mute or unmute event only on the first start after construction
     * or reset, not on each resume.
     */
    public boolean audibilityApplied;

    /**
     * trackers and progressExecutor are created together on the first start and removed together
     * in cleanupTrackers; a non-null executor is what stops start from creating a second ticker.
     */
    public List<Tracker> trackers;
    public ScheduledExecutorService progressExecutor;

    public long pausedAt;

    public enum PlayerState {
        INITIALIZED,
        RELEASED,
        LOADING,
        READY,
        PLAYING,
        PAUSED,
        STOPPED,
        COMPLETED
    }

    public AdAsset creative;

    public Watchdog watchdog;

    public final Callback<AdContainer> sourceCallback;

    public final Callback<AdAsset> creativeSink;

    /**
     * Uses the last published progress, or duration 0 and position 0 when none has been set; it
     * calls adItem.getAd(), so it needs a loaded ad.
     */
    public final AdEventMessage buildEvent(AdEventType adEventType, boolean isEmpty) {
        final PlaybackProgress progress =
                this.progress.getOrDefault(new PlaybackProgress(0, 0));
        return new AdEventMessage(adIdSupplier.get(), key, adItem.getAd(),
                adEventType, adItem.info, creative, progress.duration, progress.position, isEmpty);
    }

    public final CancelTokenFactory generation;

    public final PresenterFactory factory;

    public final ObservableProgress getProgress() {
        return progress;
    }

    /**
     * Passes the new volume to the renderer if there is one, and sends unmute when the state is
     * audible or mute otherwise, but only while an ad is loaded.
     */
    public final void onVolumeChanged(final VolumeState volState) {
        final boolean audible = volState.isAudible();
        Checks.ifPresent(presenter -> presenter.setVolume(volState), renderer);

        if (adItem != null) {
            eventSink.accept(buildEvent(audible ? AdEventType.unmute : AdEventType.mute, false));
        }

        Log.d(TAG, "onVolumeChanged() called with: volState = ["
                + volState + "]");
    }

    /**
     * Registers with volume and source at once, so release must remove both listeners; the player
     * starts INITIALIZED with audibility not yet applied and no start event sent.
     */
    public FeedAdMediaPlayer(Context context, final Observable<AdContainer> source, Callback<NativeAdError> errorListener,
                      Callback<Boolean> busyListener, FeedAdSdkOptions settings, BiCallback<String, Boolean> playbackFinishedListener,
                      Callback<TrackingEvent2> eventSink, Volume volume, Callback<AdAsset> creativeSink, PresenterFactory factory) {
        this.context = context;
        this.source = source;
        this.errorListener = errorListener;
        this.busyListener = busyListener;
        this.settings = settings;
        this.playbackFinishedListener = playbackFinishedListener;

        this.eventSink = eventSink;
        this.volume = volume;
        this.creativeSink = creativeSink;
        this.factory = factory;
        this.volumeCallback = this::onVolumeChanged;

        volume.addListener(volumeCallback);

        audibilityApplied = false;

        progress = new ObservableProgress();

        state = new ObservableValue<>(PlayerState.INITIALIZED);

        sourceCallback = this::onSourceReady;
        source.addListener(sourceCallback);

        this.generation = new CancelTokenFactory();
        adIdSupplier = () -> null;

        finished = false;
    }

    /**
     * Used by load as the preparation error callback; the watchdog is cancelled before the error
     * is forwarded, so this relies on load having created it.
     */
    private void reportError(NativeAdError error) {
        watchdog.cancel();
        errorListener.accept(error);
    }

    /**
     * Hands the current surface to the adopted renderer so a surface registered before preparation
     * finished still reaches it; the loaded event carries duration 0 and the renderer's current
     * position.
     */
    public final void sendLoadedEvent() {

        if (surface != null) {
            Checks.ifPresent(presenter -> attachSurface(presenter), renderer);
        }

        eventSink.accept(new AdEventMessage(adIdSupplier.get(), key, adItem.getAd(),
                AdEventType.loaded, adItem.info, creative, 0, getRendererPosition(), false));

        // Start right away when a container is already available or autoplay is configured.
        if (source.getValue() != null
                || adItem != null && adItem.getAd().getTag().getConfig().getAutoplay()) {
            // start only acts in READY or PAUSED, and onRendererPrepared sets READY before calling
            // here, so this begins playback.
            start();
        }
    }

    /**
     * Reads the old state before overwriting it so the transition can be classified: READY to
     * PLAYING sends creativeView, PAUSED to PLAYING sends resume, PLAYING to PAUSED sends pause,
     * and every other change, including setting the same state again, only updates the value.
     */
    public final void setState(PlayerState state) {
        final PlayerState oldState = this.state.value.get();
        this.state.setValue(state);

        final AdEventMessage event;
        if (oldState == PlayerState.READY &&
                state == PlayerState.PLAYING) {
            event = buildEvent(AdEventType.creativeView, false);
        }
        else if (oldState == PlayerState.PAUSED &&
                state == PlayerState.PLAYING) {
            event = buildEvent(AdEventType.resume, false);
        }
        else if (oldState == PlayerState.PLAYING &&
                state == PlayerState.PAUSED) {
            event = buildEvent(AdEventType.pause, false);
        }
        else {
            event = null;
        }

        if (event != null) {
            eventSink.accept(event);
        }
    }

    /**
     * From READY, the first start moves to PLAYING (creativeView), makes the renderer play at the
     * current volume, sends the initial audibility event, creates trackers and starts the ticker;
     * a later start from PAUSED sends resume and keeps the running ticker.
     */
    public final void start() {
        DebugLogger.log(TAG, "start() called in state " +
                Checks.mapOrDefault(state.value.get(), Enum::name, "") );
        if (canStart()) {
            DebugLogger.log(TAG, "start() content executed");
            setState(PlayerState.PLAYING);
            Checks.ifPresent(presenter -> prepareRenderer(presenter), renderer);

            if (!audibilityApplied) {
                applyMuteState();
                audibilityApplied = true;
            }

            if (progressExecutor == null) {
                trackers = createTrackers();

                for (Tracker tracker : trackers) {
                    progress.addListener(tracker);
                }

                progressExecutor = Executors.newSingleThreadScheduledExecutor();
                // The first tick runs with no delay, and each later tick starts 110 ms after the
                // previous one ended.
                progressExecutor.scheduleWithFixedDelay(new ProgressTicker(), 0, 110, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Chooses mute or unmute and the empty flag from the ordinal of the tag's audibility tracking
     * mode: ordinal 1 uses the real volume, not empty; 2 forces unmute; 3 forces mute; any other
     * ordinal uses the real volume flagged empty. A missing volume counts as not audible. The mode
     * is read from adItem, so a loaded ad is required.
     */
    public final void applyMuteState() {
        final AudibilityTrackingMode audibilityTrackingMode =
                adItem.getAd().getTag().getConfig().getAudibilityTrackingMode();

        boolean audible = Checks.mapOrDefault(volume.value.get(), VolumeState::isAudible, Boolean.FALSE);
        boolean isEmpty = true;

        // Tracking modes are told apart by their declaration position.
        switch (audibilityTrackingMode.ordinal()) {
            case 1:
                isEmpty = false;
                break;
            case 2:
                audible = true;
                isEmpty = false;
                break;
            case 3:
                audible = false;
                isEmpty = false;
                break;
            default:
                break;
        }

        if (adItem != null) {
            eventSink.accept(buildEvent(audible ? AdEventType.unmute
                : AdEventType.mute, isEmpty));
        }
    }

    /**
     * A preparation that arrives when the state is no longer LOADING (after a reset, release or a
     * later adoption) has its renderer released instead of adopted. The container is set and READY
     * is entered before sendLoadedEvent, because that may call start, which needs READY.
     */
    public final void onRendererPrepared(BaseAdPresenter renderer) {
        DebugLogger.log(TAG, "renderer prepared");
        Checks.ifPresent(Watchdog::cancel, watchdog);

        if (state.value.get() == PlayerState.LOADING) {
            this.renderer = renderer;
            this.adItem = renderer.loadedAd;
            this.creative = renderer.asset;

            Checks.ifPresent(container -> renderer.setContainer(container), source.getValue());
            setState(PlayerState.READY);

            // Runs after creative is set, so currentSnapshot gives a real snapshot for the cached
            // entry instead of null.
            updateCachedAd();

            sendLoadedEvent();

            // creativeSink receives the creative here, and again in onSourceReady each time a new
            // container arrives.
            creativeSink.accept(creative);
        }
        else {
            renderer.release();
        }

    }

    /**
     * Runs on the executor thread and skips ticks with zero duration or non-positive position.
     * The cached snapshot and progress are published on the UI thread so listeners and trackers
     * run there.
     */
    public final class ProgressTicker implements Runnable {
        @Override
        public final void run() {
            if (state.value.get() != PlayerState.PLAYING) {
                return;
            }

            final int duration;
            final int position;

            // A renderer that throws while being queried is treated like one with no data;
            // catching here drops only that tick, because an exception escaping a
            // scheduleWithFixedDelay task cancels all later runs.
            try {
                duration = getRendererDuration();
                position = getRendererPosition();

                if (duration == 0 || position <= 0) {
                    return;
                }
            }
            catch (final Exception e) {
                return;
            }

            CallbackRunner.run(() -> publishProgress(duration, position));
        }

        private void publishProgress(int duration, int position) {
            updateCachedAd();
            getProgress().setValue(new PlaybackProgress(duration, position));
        }
    }

    /**
     * Returns 0 when there is no renderer, which the ticker treats as no data.
     */
    public final int getRendererDuration() {
        return Checks.mapOrDefault(renderer, BaseAdPresenter::getDuration, 0);
    }

    public final int getRendererPosition() {
        return Checks.mapOrDefault(renderer, BaseAdPresenter::getPosition, 0);
    }

    /**
     * One ProgressTracker over the ad's info, whose events come back through onTrackingEvent; it
     * needs adItem, which start can rely on because READY is only reached after adoption.
     */
    public final List<Tracker> createTrackers() {
        return Collections.singletonList(
                new ProgressTracker(adItem.info, this::onTrackingEvent));
    }

    public final ObservableValue getState() {
        return state;
    }

    /**
     * Presenter-facing callback that is ignored unless the player is PLAYING or PAUSED, so
     * presenter reports cannot start playback from READY or bring back STOPPED or COMPLETED.
     */
    public final void setPlayingState(boolean isPlaying) {
        final PlayerState current = state.value.get();

        if (current == PlayerState.PLAYING || current == PlayerState.PAUSED) {
            setState(isPlaying? PlayerState.PLAYING : PlayerState.PAUSED);
        }
    }

    /**
     * Watchdog failure action: drops any renderer, then reports an IOException naming
     * Watchdog.DELAY_MS together with the ad's error tracking URLs, or an empty list when the ad
     * has no error entry.
     */
    private void reportLoadFailure(Provider<String> adId, String trackingKey, LoadedAd loadedAd) {

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        errorListener.accept(
                new WrappedVastError(
                        new IOException(String.format(Locale.ENGLISH,
                                "media file did not load within %dms", Watchdog.DELAY_MS)),
                        null, adId.get(), trackingKey, loadedAd.getAd(),
                        Checks.mapOrDefault((List) loadedAd.info.getEventUrls().get(AdEventType.error),
                                FeedAdMediaPlayer::extractTrackingUrls,
                                Collections.emptyList()),
                        402));
    }

    /**
     * Maps each TrackingEvent in the list to its URL, keeping the order.
     */
    public static List extractTrackingUrls(List events) {
        return FilteredList.of(events).map((Mapper<TrackingEvent, String>) TrackingEvent::getUrl).items;
    }

    /**
     * Same mapping as extractTrackingUrls; endPlayback uses it for the failure report.
     */
    public static List extractErrorUrls(List events) {
        return FilteredList.of(events).map((Mapper<TrackingEvent, String>) TrackingEvent::getUrl).items;
    }

    /**
     * Given to the presenter as its start callback; the finished flag lets the PlaybackEvent go
     * out once per load with the renderer's current duration and position.
     */
    public final void sendStartEvent() {

        if (!finished) {
            finished = true;
            eventSink.accept(new PlaybackEvent(adIdSupplier.get(), key,
                    adItem.getAd(), adItem.info, creative, getRendererDuration(), getRendererPosition()));
        }
    }

    /**
     * Ignored after release; null detaches the surface, and anything else is registered.
     */
    public final void setSurface(SurfaceHolder surface) {
        if (state.value.get() != PlayerState.RELEASED) {
            if (surface == null ) {
                unregisterSurface();
            }
            else {
                onSurfaceRegistered(surface);
            }
        }
    }

    /**
     * Only acts while PLAYING; the pause event goes out through setState and the wall-clock time
     * is kept in pausedAt.
     */
    public void pause() {
        if (state.value.get() == PlayerState.PLAYING) {
            pausedAt = System.currentTimeMillis();
            setState(PlayerState.PAUSED);
            Checks.ifPresent(BaseAdPresenter::pause, renderer);
        }
    }

    /**
     * Compares with equals, so registering the same surface again leaves the renderer untouched.
     */
    public final void onSurfaceRegistered(SurfaceHolder surface) {

        DebugLogger.log(TAG, "registering a new SurfaceTexture");

        if (!surface.equals(this.surface)) {
            DebugLogger.log(TAG, "replacing player surface");
            this.surface = surface;
            Checks.ifPresent(presenter -> presenter.setSurface(surface), renderer);
        }
    }

    private void attachSurface(BaseAdPresenter renderer) {

        renderer.setSurface(surface);
    }

    public final void unregisterSurface() {

        DebugLogger.log(TAG, "unregister SurfaceTexture");
        Checks.ifPresent(presenter -> presenter.setSurface(null), renderer);
        surface = null;
    }

    /**
     * Ignores a null container and any container that arrives before a creative is adopted;
     * onRendererPrepared handles a container that is already present at adoption.
     */
    public final void onSourceReady(AdContainer container) {

        if (container == null) {
            return;
        }

        if (creative == null) {
            return;
        }

        creativeSink.accept(creative);
        Checks.ifPresent(presenter -> presenter.setContainer(container), renderer);
    }

    /**
     * Final teardown: RELEASED makes setSurface ignore new surfaces and onRendererPrepared discard
     * late renderers, and the generation bump marks pending tokens as old. cleanupTrackers reads
     * adItem's config, so it must run before resetState clears adItem.
     */
    public final void release() {

        source.removeListener(sourceCallback);
        clearRenderer();

        if (surface != null) {
            // The player releases the texture of its current surface here, so it must not be
            // reused afterwards.
            surface.texture.release();
        }
        surface = null;
        setState(PlayerState.RELEASED);
        generation.generation.incrementAndGet();
        Checks.ifPresent(Watchdog::cancel, watchdog);
        volume.removeListener(volumeCallback);
        cleanupTrackers(false);
        resetState();
    }

    /**
     * Releases the renderer if there is one and drops the reference, so later calls see no
     * renderer.
     */
    public final void clearRenderer() {
        Checks.ifPresent(BaseAdPresenter::release, renderer);
        renderer = null;
    }

    /**
     * Returns to a loadable state while keeping the source and volume listeners: stops playback,
     * re-arms the once-only flags, bumps the generation, cancels the watchdog, releases the
     * renderer and clears the ad fields. The state ends as STOPPED from PLAYING or PAUSED and is
     * otherwise left as it was.
     */
    public final void reset() {

        stop();
        audibilityApplied = false;
        finished = false;
        generation.generation.incrementAndGet();
        Checks.ifPresent(Watchdog::cancel, watchdog);
        clearRenderer();
        resetState();

    }

    /**
     * creative is cleared before updateCachedAd, so the cached entry under the still-current key
     * gets a null snapshot; progress then goes back to duration 0, position 0.
     */
    public final void resetState() {

        adIdSupplier = () -> null;
        creative = null;
        adItem = null;
        updateCachedAd();

        progress.setValue(new PlaybackProgress(0, 0));
    }

    /**
     * creative is cleared whatever the state; only PLAYING or PAUSED moves to STOPPED and stops
     * the renderer. Trackers are finished only if the tag config asks for it.
     */
    public final void stop() {

        creative = null;
        if (state.value.get() != null) {
            switch (state.value.get()) {
                case PLAYING:
                case PAUSED:
                    setState(PlayerState.STOPPED);
                    Checks.ifPresent(BaseAdPresenter::stop, renderer);
                    break;
            }
        }
        cleanupTrackers(false);
    }

    /**
     * A skip sends a skip event only when both an ad id and a loaded ad exist, using the last
     * progress. A natural finish from PLAYING marks COMPLETED and publishes the current position
     * as both duration and position, so at position 14200 listeners see 14200 of 14200. The finish
     * listener gets the ad id before reset clears it.
     */
    public final void finishPlayback(boolean skipped) {
        if (skipped) {
            final String adId = adIdSupplier.get();
            final AdAsset creative = this.creative;
            final PlaybackProgress progress = this.progress.getOrDefault(new PlaybackProgress(0, 0));
            if (adId != null) {
                final LoadedAd adItem = this.adItem;
                if (adItem != null) {
                    eventSink.accept(new AdEventMessage(adId, this.key, adItem.getAd(), AdEventType.skip,
                            this.adItem.info, creative, progress.duration, progress.position, false));
                }
            }
        }
        else if (state.value.get() == PlayerState.PLAYING) {
            setState(PlayerState.COMPLETED);
            progress.setValue(new PlaybackProgress(getRendererPosition(), getRendererPosition()));
        }
        cleanupTrackers(true);
        busyListener.accept(Boolean.TRUE);
        playbackFinishedListener.accept(adIdSupplier.get(), skipped);
        reset();
    }

    /**
     * With completion true every tracker is finished; otherwise trackers are finished only when
     * the tag config has finalize tracking set, which needs adItem whenever trackers exist.
     * shutdownNow stops the ticker, and nulling it lets a later start create a new one.
     */
    public final void cleanupTrackers(boolean completion) {

        if (trackers != null) {
            for (Tracker tracker : trackers) {
                progress.removeListener(tracker);

                if (completion || adItem.getAd().getTag().getConfig().getFinalizeTracking()) {
                    tracker.finish();
                }
            }
            trackers = null;
        }

        if (progressExecutor != null) {
            progressExecutor.shutdownNow();
            progressExecutor = null;
        }
    }

    /**
     * Each call takes a new generation token so callbacks from earlier renderers can be told
     * apart. LOADING is set before the renderer is created because onRendererPrepared only adopts
     * in that state. The watchdog posts its retry and failure actions on the main looper.
     */
    public final void load(final Provider<String> adId, LoadedAd loadedAd, final String trackingKey, final Runnable onComplete) {

        adIdSupplier = adId;
        key = trackingKey;
        final GenerationToken token = generation.newToken();

        busyListener.accept(true);

        setState(PlayerState.LOADING);

        clearRenderer();


        final Callback<NativeAdError> errorListener = this::reportError;

        watchdog = new Watchdog(
                () -> retryPrepare(loadedAd, errorListener, onComplete),
                () -> reportLoadFailure(adId, trackingKey, loadedAd),
                new Handler(Looper.getMainLooper())
        );

        startRenderer(loadedAd, token, errorListener, onComplete);

    }

    /**
     * Releases the renderer that did not prepare and sets the field to null, then starts a fresh
     * renderer under a new token.
     */
    private void retryPrepare(LoadedAd loadedAd, Callback<NativeAdError> errorListener, Runnable onComplete) {

        DebugLogger.log(TAG, "preparing renderer failed");

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        startRenderer(loadedAd, generation.newToken(), errorListener, onComplete);
    }

    /**
     * Factory or prepare failures are delivered through onError instead of being thrown to
     * the caller.
     */
    @SuppressWarnings("unchecked")
    public final void startRenderer(LoadedAd loadedAd, GenerationToken token, Callback<NativeAdError> onError, Runnable onComplete) {

        try {
            // The presenter receives the player's callbacks: prepareRenderer to begin playback,
            // onAdError, sendStartEvent for the start event, and setPlayingState for play or pause
            // reports.
            renderer = factory.create(loadedAd, context, adIdSupplier, key,
                    busyListener, presenter -> prepareRenderer(presenter),
                    this::onAdError,
                    source, eventSink, onComplete,
                    FeedAdMediaPlayer.this::sendStartEvent, volume, playing -> setPlayingState(playing));

            renderer.prepare(token,
                    this::onPrepared,
                    onError);

        } catch (NativeAdError nae) {
            onError.accept(nae);
        }
    }

    /**
     * Resets first, so the error listener sees a player already cleared and ready for another
     * load.
     */
    public final void onAdError(NativeAdError nae) {
        reset();
        errorListener.accept(nae);
    }

    /**
     * Starts play and then applies the current volume, which may be null if no volume state has
     * been set.
     */
    private void prepareRenderer(BaseAdPresenter renderer) {
        renderer.play();
        renderer.setVolume(volume.value.get());
    }

    private void onPrepared() {
        onRendererPrepared(renderer);
    }

    /**
     * Turns a tracker event into an AdEventMessage carrying its type, URLs, position and duration
     * together with the current ad id, creative and key.
     */
    public final void onTrackingEvent(ProgressTracker.ProgressEvent event) {
        eventSink.accept(new AdEventMessage(adIdSupplier.get(), adItem.getAd(),
                event.type, event.urls, creative, event.position, event.duration, key));
    }

    /**
     * True only in READY or PAUSED; every other state, or no state value, blocks start.
     */
    public boolean canStart() {
        return state.value.get() != null
                && ArrayUtils.contains(state.value.get(), new PlayerState[]{PlayerState.READY, PlayerState.PAUSED});
    }

    /**
     * With failed=true, a PlaybackFailedError carrying the error tracking URLs is sent; otherwise
     * the playback finished listener gets false (not skipped).
     */
    public final void endPlayback(boolean failed) {
        stop();
        // COMPLETED is set even when stop left the state unchanged, for example from READY. The
        // failure branch reads adItem, so a loaded ad is required.
        setState(PlayerState.COMPLETED);
        cleanupTrackers(false);
        busyListener.accept(Boolean.TRUE);
        if (!failed) {
            playbackFinishedListener.accept(adIdSupplier.get(), Boolean.FALSE);
        }
        else {
            this.errorListener.accept(new PlaybackFailedError(adIdSupplier.get(), this.key, adItem.getAd(),
                    Checks.mapOrDefault((List) adItem.info.getEventUrls().get(AdEventType.error),
                            FeedAdMediaPlayer::extractErrorUrls, Collections.emptyList())));
        }
        // Progress goes back to duration 0, position 0 after the listeners have been notified.
        progress.setValue(new PlaybackProgress(0, 0));
    }

    /**
     * Updates the cached entry of the current key with the current playback snapshot.
     */
    public final void updateCachedAd() {

        // Does nothing when the store has no entry for the current key.
        final CachedAd response = CachedAdStore.getInstance().get(key);

        Checks.ifPresent(cached -> cacheResponse(cached), response);
    }

    private void cacheResponse(CachedAd cached) {

        CachedAdStore.getInstance().setItem(key, new CachedAdBuilder(cached)
                .setPlaybackSnapshot(currentSnapshot()).build());
    }

    /**
     * Returns null with no creative. Otherwise the position comes live from the renderer, the
     * duration from the last published progress (0 if none), and the volume is reduced to 1 when
     * audible or 0 when muted or unknown; for example, progress of 30000, renderer at 12000 and
     * muted give a snapshot of 12000, 30000 and 0.
     */
    public final PlaybackSnapshot currentSnapshot() {

        if (creative == null) {
            return null;
        }

        final PlaybackProgress progress = this.progress.value.get();
        final int duration = Checks.mapOrDefault(progress,
                PlaybackProgress::getDuration, 0);

        final VolumeState volState = volume.value.get();
        final boolean isAudible = Checks.mapOrDefault(volState,
                VolumeState::isAudible, Boolean.FALSE);

        final float volume = isAudible? 1f : 0f;

        return new PlaybackSnapshot(creative, getRendererPosition(),
                duration, volume);
    }
}
