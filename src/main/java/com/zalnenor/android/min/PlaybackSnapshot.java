/*
 * Immutable record of an asset's playback position, duration and volume, all captured at one
 * moment.
 */
package com.zalnenor.android.min;

/**
 * Where the playback of an asset stood.
 */
public final class PlaybackSnapshot {
    public final AdAsset asset;
    public final int position;
    public final int duration;
    public final float volume;

    public PlaybackSnapshot(AdAsset asset, int position, int duration, float volume) {
        this.asset = asset;
        this.position = position;
        this.duration = duration;
        this.volume = volume;
    }
}
