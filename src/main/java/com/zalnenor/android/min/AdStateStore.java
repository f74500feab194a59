/*
 * Lazily created, process-wide observable ad configuration, starting from the value a default
 * ComponentStateValue builder builds.
 */
package com.zalnenor.android.min;

/**
 * The shared ad state.
 */
public final class AdStateStore extends ObservableValue<AdConfigProvider> {
    private static AdStateStore instance;

    public AdStateStore() {
        super(new ComponentStateValue.Builder().build());
    }

    public static synchronized AdStateStore getInstance() {
        if (instance == null) {
            instance = new AdStateStore();
        }
        return instance;
    }
}
