package com.zalnenor.android.min;

/**
 * Progress binding that starts at position 0 with duration 0.
 */
public final class DefaultProgressState extends ValueBinding<ProgressTypes.PlaybackProgress> {

    public DefaultProgressState() {
        super(new ProgressTypes.PlaybackProgress(0,0));
    }

    public static DefaultProgressState sharedInstance;
}
