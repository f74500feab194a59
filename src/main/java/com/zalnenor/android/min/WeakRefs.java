package com.zalnenor.android.min;

import java.lang.ref.WeakReference;

/**
 * Weak reference helpers.
 */
public final class WeakRefs {

    /**
     * The referent, or null for a null reference.
     */
    public static <T> T get(WeakReference<T> reference) {
        // Also null once the referent has been collected.
        return reference == null ? null : reference.get();
    }
}
