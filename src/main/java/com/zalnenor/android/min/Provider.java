package com.zalnenor.android.min;

/**
 * Supplies a value on each call.
 */
public interface Provider<T> {
    /**
     * Unlike Supplier, this get cannot throw a checked exception.
     */
    T get();
}
