package com.zalnenor.android.min;

/**
 * Whether the shared player is busy, so the ad views cover their renderer.
 */
public final class ShutterStateStore extends ObservableValue<Boolean> {
    private static ShutterStateStore instance;

    public ShutterStateStore() {
        // Starts busy, so views cover their renderer until told otherwise.
        super(Boolean.TRUE);
    }

    public static synchronized ShutterStateStore getInstance() {
        if (instance == null) {
            instance = new ShutterStateStore();
        }
        return instance;
    }
}
