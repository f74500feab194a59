package com.zalnenor.android.min;

/**
 * Supplies a value; the call may fail with a checked exception.
 */
public interface Supplier<T> {
    /**
     * Callers must handle any checked exception that get throws.
     */
    T get() throws Exception;
}
