package com.zalnenor.android.min;

/**
 * Follows the playback progress; finish is called when playback ends.
 */
public interface Tracker extends Callback<ObservableProgress.PlaybackProgress> {
    /**
     * Marks the end of playback, separate from the progress updates.
     */
    void finish();
}
