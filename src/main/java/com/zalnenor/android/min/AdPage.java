/*
 * Presents a loaded HTML ad as a VideoPlayer. A ProgressTimer runs over the ad's duration in steps
 * of stepMs and calls onComplete at the end. start and pause only flip the timer's paused flag,
 * while stop and release both cancel it. Position and duration are read from the timer's progress.
 */
package com.zalnenor.android.min;

/**
 * A loaded HTML ad "plays" for the ad's duration; onComplete runs at the end.
 */
public final class AdPage implements VideoPlayer {
    public final LoadedAd loadedAd;
    public final Callback<Exception> onError;
    public final ProgressTimer timer;

    @SuppressWarnings("unchecked")
    public AdPage(LoadedAd loadedAd, Callback onError, int stepMs, Runnable onComplete) {
        this.loadedAd = loadedAd;
        this.onError = onError;
        // The duration in milliseconds is narrowed from long to int.
        this.timer = new ProgressTimer((int) loadedAd.info.getDuration(), stepMs, onComplete);
    }

    @Override
    public final void start() {
        timer.paused = false;
    }

    @Override
    public final void pause() {
        timer.paused = true;
    }

    @Override
    public final void stop() {
        timer.cancel();
    }

    @Override
    public final void release() {
        timer.cancel();
    }

    @Override
    public final void onVolumeChanged(Volume.VolumeState state) {
    }

    @Override
    public final int getCurrentPosition() {
        return timer.getProgress().position;
    }

    @Override
    public final int getDuration() {
        return timer.getProgress().duration;
    }
}
