/*
 * Keeps one process-wide reference to the ad container that is playing, created on the first
 * getInstance call. The AtomicReference lets threads swap or clear the current view without
 * locking.
 */
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The ad view that plays at the moment.
 */
public final class ViewRegistry {
    private static ViewRegistry instance;
    public final AtomicReference<AdContainer> current = new AtomicReference<>();

    public static synchronized ViewRegistry getInstance() {
        if (instance == null) {
            instance = new ViewRegistry();
        }
        return instance;
    }
}
