/*
 * Drives a VPAID ad running in a web player through a script bridge and exposes it as a
 * VideoPlayer. Position and duration come from a local ProgressTimer until a PlaybackState reports
 * a duration of zero or more; after that the reported state is used and the timer is cancelled.
 * applyState turns each reported state into volume and mute updates and, once playback ends, into
 * a playing flag or an error. A OneShotGate lets only the first of those end results through. The
 * constructor installs its listeners on the shared AdCallbacks, and release clears them.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class VpaidAdPlayer implements VideoPlayer {
    public final Volume volumeController;
    public final AdCallbacks callbacks;
    public final ScriptBridge controller;
    public final LoadedAd adInfo;
    public final Provider<String> idProvider;
    public final String sessionId;
    public final Callback<Exception> errorListener;
    public final Callback<Boolean> playingListener;
    public final Runnable clickListener;
    public final Context context;
    public final Callback<Boolean> muteListener;
    public final Callback<String> logListener;
    public final ProgressTimer timer;
    /**
     * postFlag and postError share this gate, so after one end result has been sent, neither a
     * later flag nor a later error gets through.
     */
    public final OneShotGate gate;
    public final OnceRunnable completeRunner;

    public PlaybackState currentState;
    /**
     * Starts true and is switched off for good by the first state whose duration is zero or more;
     * nothing sets it back.
     */
    public boolean useLocalState = true;

    public VpaidAdPlayer(Context context,
                  AdCallbacks callbacks,
                  ScriptBridge controller,
                  LoadedAd adInfo,
                  int stepMs,
                  Provider<String> idProvider,
                  String sessionId,
                  Callback<Exception> errorListener,
                  Callback<Boolean> playingListener,
                  Runnable clickListener,
                  Runnable completeListener,
                  Volume volumeController,
                  Callback<Boolean> muteListener,
                  Callback<String> logListener,
                  PlaybackState initialState) {
        this.context = context;
        this.callbacks = callbacks;
        this.controller = controller;
        this.adInfo = adInfo;
        this.idProvider = idProvider;
        this.sessionId = sessionId;
        this.errorListener = errorListener;
        this.playingListener = playingListener;
        this.clickListener = clickListener;
        this.completeRunner = new OnceRunnable(completeListener);
        this.volumeController = volumeController;
        this.muteListener = muteListener;
        this.logListener = logListener;

        // Set before applyState runs, so applyState sees this same object as its previous state.
        this.currentState = initialState;

        // local progress is used until the web player reports a duration
        timer = new ProgressTimer((int) adInfo.info.getDuration(), stepMs, this::onTimerFinished);

        // Created before applyState, which may use it on the first call.
        gate = new OneShotGate();

        // Errors go straight to errorListener, and playing flags go through notifyPlaying, which
        // bypasses the gate; all other player events reach handleEvent.
        callbacks.errorListener = errorListener;
        callbacks.playingListener = this::notifyPlaying;
        callbacks.eventListener = this::handleEvent;

        // prev equals initialState here, so the volume controller and mute listener are not
        // updated for the initial state. If the initial duration is zero or more, the timer is
        // cancelled at once.
        applyState(initialState);
    }

    @Override
    public void onVolumeChanged(Volume.VolumeState state) {
        // An audible state maps to 1, any other state to 0. The bridge is not called when the last
        // reported volume already equals that value, e.g. AUDIBLE while the state holds 1.
        int volume = state.isAudible() ? 1 : 0;
        if (currentState != null && currentState.volume == volume) {
            // web player already knows what the volume is. no need to try and change it.
            return;
        }
        controller.invoke(1, "setVolume", volume);
    }

    @Override
    public int getCurrentPosition() {
        // Falls back to the timer while in local mode or when no state has been recorded.
        if (useLocalState || currentState == null) {
            return timer.getProgress().position;
        }
        return currentState.position;
    }

    @Override
    public int getDuration() {
        if (useLocalState || currentState == null) {
            return timer.getProgress().duration;
        }
        return currentState.duration;
    }

    @Override
    public void start() {
        // The bridge command is always sent; the local timer resumes only while still in local
        // mode.
        controller.invoke(1, "start");
        if (useLocalState) {
            timer.paused = false;
        }
    }

    @Override
    public void pause() {
        controller.invoke(1, "pause");
        if (useLocalState) {
            timer.paused = true;
        }
    }

    @Override
    public void stop() {
        // Stopping sends the web player the same pause command as pause. In local mode it also
        // cancels the timer, which pause does not do.
        controller.invoke(1, "pause");
        if (useLocalState) {
            timer.cancel();
        }
    }

    @Override
    public void release() {
        // drop the listeners
        callbacks.eventListener = null;
        callbacks.playingListener = null;
        callbacks.errorListener = null;
        // The timer is cancelled whatever the mode; once the callbacks are cleared, later player
        // events no longer reach this object.
        timer.cancel();
    }

    public final void handleEvent(PlayerEvent event) {
        switch (event.type) {
            case "AdLog":
                DebugLogger.log("VPAID", "ad log: " + event.payload);
                break;
            // clickListener runs first. Then, unless the event says the web player handles the
            // click itself, the payload is opened as a URI with ACTION_VIEW.
            case "AdClickThru":
                if (clickListener != null) {
                    clickListener.run();
                }
                if (!event.handlesSelf) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is
                        // started from a context that is not an Activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.payload))
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Throwable e) {
                        // A failure such as no matching activity or an unparsable payload is only
                        // logged; playback is not affected.
                        DebugLogger.log("VPAID", "error opening click out " + event.payload);
                    }
                }
                break;
            default:
                // Every other event type is passed by name to logListener.
                logListener.accept(event.type);
        }
    }

    public final void onTimerFinished() {
        // A finished local timer reports playing as false, but only in local mode and without
        // passing through the gate.
        if (useLocalState && playingListener != null) {
            playingListener.accept(false);
        }
    }

    public final void applyState(PlaybackState state) {
        PlaybackState prev = this.currentState;
        this.currentState = state;
        // A duration of 0 also switches to the web player's state.
        if (state.duration >= 0) {
            // now we're using the web player's durations
            useLocalState = false;
            // cancel the local timer since it's not needed anymore
            timer.cancel();
        }
        // Runs whenever the state says completed, independent of the end checks below.
        if (state.completed) {
            completeRunner.run();
        }
        // Playback counts as ended when the position reaches a positive duration or the state is
        // stopped. With no error text the playing flag is posted; e.g. duration 30000 and position
        // 30000 post state.playing. A duration of 0 can only end through stopped.
        if (((state.duration > 0 && state.position >= state.duration) || state.stopped) && TextUtils.isEmpty(state.error)) {
            postFlag(state.playing);
        }
        // Same end condition but with error text, so for any ended state exactly one of the two
        // branches runs, and the gate drops later ones.
        if (((state.duration > 0 && state.position >= state.duration) || state.stopped) && !TextUtils.isEmpty(state.error)) {
            postError(state.error);
        }

        if (prev == null || prev.volume != state.volume) {
            // Any volume above 0 counts as audible.
            volumeController.setState(state.volume > 0 ? Volume.VolumeState.AUDIBLE : Volume.VolumeState.MUTED);
        }
        if (prev == null || prev.muted != state.muted) {
            // The listener receives the inverse of muted, so true means sound is on.
            muteListener.accept(!state.muted);
        }
    }

    private void postFlag(final Boolean completed) {
        // the gate lets only the first end result through
        gate.runIfAllowed(() -> notifyPlaying(completed));
    }

    private void postError(final String errorMessage) {
        // the gate lets only the first end result through
        gate.runIfAllowed(() -> reportError(errorMessage));
    }

    private void notifyPlaying(final Boolean data) {
        if (playingListener != null) {
            playingListener.accept(data);
        }
    }

    private void reportError(String errorMessage) {
        if (errorListener != null) {
            // idProvider is asked for an id when the error is reported, not when the player was
            // built.
            errorListener.accept(new VpaidError(errorMessage, idProvider.get(), sessionId, adInfo.getAd()));
        }
    }
}
