/*
 * Keeps one lazily created playback progress observable for the process, with position and
 * duration both starting at 0.
 */
package com.zalnenor.android.min;

public final class DefaultProgressState extends ObservableValue<ObservableProgress.PlaybackProgress> {

    public DefaultProgressState() {
        super(new ObservableProgress.PlaybackProgress(0,0));
    }

    public static DefaultProgressState sharedInstance;

    /**
     * Synchronized so that threads calling it at the same time cannot create two instances.
     */
    public static synchronized DefaultProgressState getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new DefaultProgressState();
        }
        return sharedInstance;
    }
}
