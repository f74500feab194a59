package com.zalnenor.android.min;

/**
 * Playback controls of a web creative.
 */
public interface VideoPlayer {
    void start();

    void pause();

    void stop();

    void release();

    /**
     * Receives the new state, audible or muted, not a volume level.
     */
    void onVolumeChanged(Volume.VolumeState state);

    int getCurrentPosition();

    int getDuration();
}
