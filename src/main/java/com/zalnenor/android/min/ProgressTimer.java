/*
 * Counts playback time on the main looper. Each tick while not paused moves the position forward
 * by one step, capped at the duration, and reports it to onTick. Reaching the duration stops the
 * timer and calls onFinished. cancel stops it at any time.
 */
package com.zalnenor.android.min;

import android.os.Handler;
import android.os.Looper;

/**
 * A ticker on the main looper: each step while not paused moves the position on; at the end it
 * calls onFinished once. It starts paused.
 */
public final class ProgressTimer {
    public final int durationMs;
    public final int stepMs;
    public final Runnable onFinished;
    public final Callback<ObservableProgress.PlaybackProgress> onTick;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean paused = true;
    private int position;
    private boolean cancelled;
    /**
     * One Runnable instance is both posted and removed, so removeCallbacks in cancel can find it.
     */
    private final Runnable tick = this::tick;

    public ProgressTimer(int durationMs, int stepMs, Runnable onFinished) {
        this(durationMs, stepMs, onFinished, null);
    }

    public ProgressTimer(int durationMs, int stepMs, Runnable onFinished, Callback<ObservableProgress.PlaybackProgress> onTick) {
        this.durationMs = durationMs;
        this.stepMs = stepMs;
        this.onFinished = onFinished;
        this.onTick = onTick;
        // The first tick is scheduled here, so the timer runs from construction on. It only
        // advances once paused is cleared.
        handler.postDelayed(tick, stepMs);
    }

    private void tick() {
        if (cancelled) {
            return;
        }
        if (!paused) {
            // For example, duration 1000 and step 300 give 300, 600, 900 and then 1000, so the
            // fourth unpaused tick finishes.
            position = Math.min(durationMs, position + stepMs);
            if (onTick != null) {
                onTick.accept(getProgress());
            }
            if (position >= durationMs) {
                // cancelled is set before onFinished runs, so a late tick cannot call it a second
                // time.
                cancelled = true;
                if (onFinished != null) {
                    onFinished.run();
                }
                return;
            }
        }
        // A paused tick reschedules itself without moving, so the timer keeps polling until it is
        // resumed.
        handler.postDelayed(tick, stepMs);
    }

    public final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public final ObservableProgress.PlaybackProgress getProgress() {
        return new ObservableProgress.PlaybackProgress(durationMs, position);
    }
}
